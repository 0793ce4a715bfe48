/*
 * Translates service results in place after they return. The result of any get or list method on a
 * class in a service package under com is checked. The advice accepts one object, a List or an
 * array, and only the first element's class decides whether the elements are processed. For each
 * field marked @Text, it reads the record key through a getter named after the annotation's key
 * and fetches translations through LocaleSupportsHolder. It then writes the content of the first
 * entry whose language and country match the current locale; with no match the field keeps its
 * value.
 */
package com.belvefen.kcloud.core.locale;

import com.belvefen.kcloud.core.locale.annotation.Config;
import com.belvefen.kcloud.core.locale.annotation.I18n;
import com.belvefen.kcloud.core.locale.annotation.Text;
import com.belvefen.kcloud.core.locale.properties.LocaleProperties;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;

@Aspect
public class LocaleWrapperAspect {

    private Log logger = LogFactory.getLog(getClass());

    private final LocaleProperties properties;

    public LocaleWrapperAspect(LocaleProperties properties) {
        this.properties = properties;
    }

    /**
     * Matches methods whose names start with get or list on any type directly inside a package
     * named service below com, e.g. com.a.service.UserService.getUser.
     */
    @Pointcut("execution(* com..service.*.get*(..))  || execution(* com..service.*.list*(..))")
    public void pointCut() {

    }

    @AfterReturning(pointcut = "pointCut()", returning = "result")
    public void resultWrapper(JoinPoint joinPoint, Object result) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {

        if (support(result)) {
            if (result instanceof List) {
                ((List) result).forEach(obj -> objectWrapper(obj));
            } else if (result.getClass().isArray()) {
                Arrays.stream(ObjectUtils.toObjectArray(result)).forEach(obj -> objectWrapper(obj));
            } else {
                objectWrapper(result);
            }
        }
    }

    private boolean support(Object result) {
        if (properties.getEnabled() && result != null) {
            if (result instanceof List) {
                List resultList = (List) result;
                if (CollectionUtils.isEmpty(resultList)) {
                    return false;
                }
                return resultList.get(0).getClass().isAnnotationPresent(I18n.class);
            } else if (result.getClass().isArray()) {
                Object[] resultList = ObjectUtils.toObjectArray(result);
                if (ArrayUtils.isEmpty(resultList)) {
                    return false;
                }
                return resultList[0].getClass().isAnnotationPresent(I18n.class);
            }
            return result.getClass().isAnnotationPresent(I18n.class);
        }
        return false;
    }

    private void objectWrapper(Object object) {

        Class<?> cls = object.getClass();

        // Only fields declared on the object's own class are scanned, not inherited ones.
        Arrays.stream(cls.getDeclaredFields()).filter(field -> field.getAnnotation(Text.class) != null).forEach(field -> {
            try {
                Text text = field.getAnnotation(Text.class);
                Config configs = text.configs();

                String value = getLocaleValue(configs, field, cls, object);
                if (!StringUtils.isEmpty(value)) {
                    // Needed for non-public fields. The write happens only when a translation was
                    // found, so a missing translation leaves the original value.
                    field.setAccessible(true);
                    field.set(object, value);
                }
            } catch (Exception e) {
                // A failure is logged per field, and the loop goes on with the remaining fields.
                logger.error("国际化内容设置失败", e);
            }

        });

    }

    private Field getKeyField(Config config, Class<?> cls) {

        Optional<Field> optional = Arrays.stream(cls.getDeclaredFields()).filter(field -> field.getName().equals(config.key())).findFirst();
        if (optional.isPresent()) {
            return optional.get();
        } else {
            logger.error(String.format("对象[%s]不存在属性[%s]", cls.getName(), config.key()));
            return null;
        }

    }

    private String getLocaleValue(Config config, Field field, Class<?> cls, Object object) throws IllegalAccessException {

        // The thread's locale; when the request sets none, this is the default that
        // DefaultLocaleSettingInterceptor loads from storage.
        Locale locale = LocaleContextHolder.getLocale();

        String table = config.table();
        String key = config.key();
        String column = config.column();
        if (StringUtils.isEmpty(key)) {
            logger.error(String.format("对象[%s]的属性[%s]注解中的key不能为空", cls.getName(), field.getName()));
            return null;
        }

        String keyValue = "";
          try {
            // The getter name comes from key, e.g. key "userId" gives getUserId, and the getter
            // must be declared on the class itself. A null return throws NullPointerException,
            // which is not caught here and reaches the per-field handler in objectWrapper.
            keyValue =cls.getDeclaredMethod("get"+key.substring(0, 1).toUpperCase() + key.substring(1)).invoke(object).toString();
            } catch (IllegalArgumentException e) {
              e.printStackTrace();
          } catch (InvocationTargetException e) {
              e.printStackTrace();
          } catch (NoSuchMethodException e) {
              e.printStackTrace();
          } catch (SecurityException e) {
              e.printStackTrace();
          }
        // The reflection failures caught above leave keyValue as "", so the field is skipped.
        if (StringUtils.isEmpty(keyValue)) {
            logger.error(String.format("对象[%s]的属性[%s]没有值", cls.getName(), key));
            return null;
        }

        //未指定表名或列名时,使用类名和属性名
        if(StringUtils.isEmpty(table)){
            // Defaults: a field named name on class com.a.User is looked up in table "User",
            // column "name".
            table = object.getClass().getSimpleName();
        }

        if(StringUtils.isEmpty(column)){
            column = field.getName();
        }

        // Goes through the cached listing, so a value written with setLocaleFieldItem is seen once
        // its cache entry is evicted.
        List<LocaleFieldItem> fieldItems = LocaleSupportsHolder.listItems(table, keyValue,column);
        if(!CollectionUtils.isEmpty(fieldItems)){
            // Language and country must both match exactly, so an en_US locale does not pick an
            // item stored as "en" with no country.
            Optional<LocaleFieldItem> optional = fieldItems.stream()
                    .filter(item->item.getLanguage().equals(locale.getLanguage()))
                    .filter(item->item.getCountry().equals(locale.getCountry()))
                    .findFirst();

            if(optional.isPresent()){
                return optional.get().getContent();
            }
        }
        return null;
    }

}
