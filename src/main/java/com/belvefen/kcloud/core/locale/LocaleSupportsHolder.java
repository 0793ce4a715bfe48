/*
 * Static entry point to locale storage that puts caches in front of the LocaleSupports bean, which
 * it looks up from the Spring context on first use. Reads try SupportLanguageCache or
 * LocaleFieldCache first. When the cache returns an empty list they read storage and fill the
 * cache. Writes go to storage and then evict the matching table and column entry, so the next read
 * reloads it. getKeys skips the cache.
 */
package com.belvefen.kcloud.core.locale;

import com.belvefen.kcloud.core.locale.cache.LocaleFieldCache;
import com.belvefen.kcloud.core.locale.cache.SupportLanguageCache;
import com.belvefen.kcloud.core.utils.SpringBeanUtils;

import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.util.CollectionUtils;

public class LocaleSupportsHolder {

    private static LocaleSupports localeSupports;

    public static List<LocaleLanguage> getSupportLanguage(){

        List<LocaleLanguage> supportLanguage = SupportLanguageCache.getSupportLanguage();
        // An empty list also counts as a miss, so while storage holds no languages every call
        // queries it again.
        if(CollectionUtils.isEmpty(supportLanguage)){

            List<LocaleLanguage> languages = getLocaleSupports().loadSupportLanguage();
            SupportLanguageCache.buildCache(languages);
            return languages;
        }
        return supportLanguage;
    }

    public static void setLocaleFieldItem(String tableName, String primaryKey, String fieldName, String language, String country, String content){
        getLocaleSupports().setLocaleFieldItem(tableName,primaryKey,fieldName,language,country,content);

        //移除缓存
        LocaleFieldCache.evict(tableName,fieldName);
    }

public static List<LocaleFieldItem> listItems(String tableName, String fieldName){

        List<LocaleFieldItem> items = LocaleFieldCache.getItems(tableName, fieldName);
        if(CollectionUtils.isEmpty(items)){

            List<LocaleFieldItem> localeFieldItems = getLocaleSupports().listItems(tableName, fieldName);
            LocaleFieldCache.buildCache(tableName,fieldName,localeFieldItems);

            return localeFieldItems;
        }
        return items;

    }
    public static List<LocaleFieldItem> listItems(String tableName, String primaryKey, String fieldName){

        // Filters the cached list for the table and column by record key; for items with keys "1",
        // "2", "1" and primaryKey "1", the two items of key "1" remain.
        return listItems(tableName, fieldName).stream().filter(item -> item.getPrimaryKey().equals(primaryKey)).collect(Collectors.toList());
    }

    /**
     * Builds an SQL IN list from the matching keys: keys 7 and o'k give "('7','o''k')". No match
     * gives "", so a caller must not append it blindly to a query.
     */
    public static String getKeyString(String tableName, String fieldName,String queryContent){

        List<String> keys = getKeys(tableName, fieldName, queryContent);
        if(CollectionUtils.isEmpty(keys)){
            return "";
        }

        //单引号转义,防止拼接SQL时注入
        return String.format("(%s)", keys.stream().map(str -> String.format("'%s'", str == null ? null : str.replace("'", "''"))).collect(Collectors.joining(",")));
    }

    public static List<String> getKeys(String tableName, String fieldName,String queryContent){
        // The locale belongs to the current thread, falling back to LocaleContextHolder's default
        // when none is set.
        Locale locale = LocaleContextHolder.getLocale();

        // Reads storage directly rather than LocaleFieldCache; the content test is a
        // case-sensitive substring match, so query "an" matches "banana" but not "Anna".
        return getLocaleSupports().listItems(tableName, fieldName).stream()
                .filter(item->item.getLanguage().equals(locale.getLanguage()))
                .filter(item->item.getCountry().equals(locale.getCountry()))
                .filter(item->item.getContent().contains(queryContent))
                .map(item->item.getPrimaryKey())
                .collect(Collectors.toList());
    }

    /**
     * Resolved from the Spring context on the first call and kept in the static field for later
     * calls.
     */
    private static LocaleSupports getLocaleSupports(){
        if(localeSupports == null){
            localeSupports = SpringBeanUtils.getBean(LocaleSupports.class);
        }
        return localeSupports;
    }

}
