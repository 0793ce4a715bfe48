package com.belvefen.kcloud.core.locale;

import com.belvefen.kcloud.core.cache.CacheHolder;

import java.util.List;
import java.util.Optional;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.util.CollectionUtils;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

/**
 * 该拦截器只是用于在业务请求中加载 Support Language 并设置默认语言
 * Runs on every request and re-reads the supported languages each time, so the default locale
 * follows the current storage contents.
 */
public class DefaultLocaleSettingInterceptor extends HandlerInterceptorAdapter {

    private final LocaleSupports localeSupports;

    public DefaultLocaleSettingInterceptor(LocaleSupports localeSupports) {
        this.localeSupports = localeSupports;
    }

    public final static String DEFAULT_LOCALE = "DEFAULT_LOCALE";

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        //设置默认的国际化语言
        List<LocaleLanguage> languages = localeSupports.loadSupportLanguage();
        // With no supported languages nothing is set and the previous default is kept.
        if(!CollectionUtils.isEmpty(languages)){

            // Only Boolean.TRUE counts as default; a null flag is treated as not default. With
            // several flagged, the first in list order wins.
            Optional<LocaleLanguage> optional = languages.stream().filter(language->Boolean.TRUE.equals(language.getDefault())).findFirst();

            if(optional.isPresent()){
                //有默认语言
                // This sets the JVM-wide default on LocaleContextHolder, so every request rewrites
                // it for all threads.
                LocaleContextHolder.setDefaultLocale(optional.get().toLocale());
                CacheHolder.put(DEFAULT_LOCALE,optional.get().toLocale());
            }else{
                //没有默认语言时,使用第一种作为默认语言
                LocaleContextHolder.setDefaultLocale(languages.get(0).toLocale());
                CacheHolder.put(DEFAULT_LOCALE,languages.get(0).toLocale());
            }
        }

        // Never blocks the request.
        return true;
    }
}
