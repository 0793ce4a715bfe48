/*
 * Wires locale handling into Spring MVC: it builds the properties bean, then uses those properties
 * to choose a locale resolver and a storage backend for languages. It also registers the
 * translating aspect and adds two interceptors to every request. Because the class is a
 * @Configuration, calls between its @Bean methods return the container's single instance, so the
 * resolver, storage and aspect all read the same LocaleProperties.
 */
package com.belvefen.kcloud.core.locale;

import com.belvefen.kcloud.core.locale.properties.LocaleProperties;
import com.belvefen.kcloud.core.locale.resolver.CustomLocaleResolver;
import com.belvefen.kcloud.core.locale.support.LocaleDatabaseSupports;
import com.belvefen.kcloud.core.locale.support.LocaleMemorySupports;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.web.servlet.LocaleResolver;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurerAdapter;
import org.springframework.web.servlet.i18n.CookieLocaleResolver;
import org.springframework.web.servlet.i18n.LocaleChangeInterceptor;

@Configuration
public class LocaleConfig extends WebMvcConfigurerAdapter {


    private final JdbcTemplate jdbcTemplate;

    public LocaleConfig(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    @Bean
    public LocaleProperties localeProperties() {
        return new LocaleProperties();
    }

    /**
     * Only the cookie resolver type selects CookieLocaleResolver, with the cookie named after the
     * request parameter name; any other value, including null, falls through to
     * CustomLocaleResolver.
     */
    @Bean
    public LocaleResolver localeResolver(LocaleProperties localeProperties) {

        LocaleProperties.ResolverType resolver = localeProperties.getResolver();
        if (LocaleProperties.ResolverType.cookie.equals(resolver)) {
            CookieLocaleResolver localeResolver = new CookieLocaleResolver();
            localeResolver.setCookieName(localeProperties.getParamName());
            return localeResolver;
        } else {
            return new CustomLocaleResolver(localeProperties.getParamName());
        }
    }

    @Bean
    public LocaleSupports localeSupports() {
        LocaleProperties localeProperties = localeProperties();
        // Putting the constant first means a null storage setting picks the in-memory backend
        // instead of throwing.
        if (LocaleProperties.SupportStorage.database.equals(localeProperties.getStorage())) {
            return new LocaleDatabaseSupports(jdbcTemplate);
        } else {
            return new LocaleMemorySupports(localeProperties);
        }
    }

    @Bean
    public LocaleWrapperAspect localeWrapperAspect() {
        return new LocaleWrapperAspect(localeProperties());
    }

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        // Spring runs preHandle in registration order, so a locale given in the request parameter
        // is applied before the default locale is refreshed from storage.
        registry.addInterceptor(localeChangeInterceptor());
        registry.addInterceptor(defaultLocaleSettingInterceptor());
    }

    /**
     * Builds a plain new instance, not a bean, reading the parameter name from the shared
     * properties.
     */
    private LocaleChangeInterceptor localeChangeInterceptor() {
        LocaleChangeInterceptor interceptor = new LocaleChangeInterceptor();
        interceptor.setParamName(localeProperties().getParamName());
        return interceptor;
    }

    /**
     * Passing localeSupports() gives the interceptor the same storage bean that the rest of the
     * application gets.
     */
    private DefaultLocaleSettingInterceptor defaultLocaleSettingInterceptor() {
        return new DefaultLocaleSettingInterceptor(localeSupports());
    }
}
