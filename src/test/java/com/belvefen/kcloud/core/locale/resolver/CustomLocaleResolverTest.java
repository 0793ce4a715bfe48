/*
 * Checks the order CustomLocaleResolver follows for the name "lang": the lang header first, then
 * the lang parameter, then the default locale cached under DEFAULT_LOCALE.
 */
package com.belvefen.kcloud.core.locale.resolver;

import static org.junit.Assert.assertEquals;

import com.belvefen.kcloud.core.cache.CacheHolder;
import com.belvefen.kcloud.core.locale.DefaultLocaleSettingInterceptor;

import java.util.Locale;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class CustomLocaleResolverTest {

    private final CustomLocaleResolver resolver = new CustomLocaleResolver("lang");

    @Test
    public void headerThenParameterThenDefault() {
        MockHttpServletRequest request = new MockHttpServletRequest();
        CacheHolder.put(DefaultLocaleSettingInterceptor.DEFAULT_LOCALE, Locale.ITALY);
        // Neither header nor parameter is present, so the cached ITALY is answered.
        assertEquals(Locale.ITALY, resolver.resolveLocale(request));

        request.addParameter("lang", "zh_CN");
        assertEquals(Locale.CHINA, resolver.resolveLocale(request));

        // The header now wins over the zh_CN parameter still on the request.
        request.addHeader("lang", "en");
        assertEquals(Locale.ENGLISH, resolver.resolveLocale(request));
    }
}
