/*
 * Exercises locale support in the running file service: resolving a request's locale and caching
 * the default locale in CacheHolder. It also covers translated results of I18nTestService and the
 * cache of LocaleSupportsHolder and its database storage. Translations are registered by type,
 * key, field, language and country, and each test sets the thread's locale through
 * LocaleContextHolder before reading a value. Changes to the shared LocaleProperties are undone in
 * finally blocks because the Spring context is shared between tests.
 */
package com.belvefen.kcloud.core.locale;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.belvefen.kcloud.core.cache.CacheHolder;
import com.belvefen.kcloud.core.locale.properties.LocaleProperties;
import com.belvefen.kcloud.core.locale.service.I18nTestService;
import com.belvefen.kcloud.core.locale.support.LocaleDatabaseSupports;
import com.belvefen.kcloud.file.FileServiceTestBase;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.web.servlet.support.RequestContextUtils;

public class LocaleTest extends FileServiceTestBase {

    @Autowired
    private LocaleProperties properties;

    @Autowired
    private I18nTestService service;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * Resets the thread's locale so a locale set by one test does not decide the translations seen
     * by the next.
     */
    @After
    public void reset() {
        LocaleContextHolder.resetLocaleContext();
    }

    @Test
    public void requestLocaleDefaultLocaleAndTranslatedResult() throws Exception {
        List<String> languages = properties.getLanguages();
        // The earlier list is kept for the finally block; otherwise the shared context would carry
        // these languages into later tests.
        properties.setLanguages(Arrays.asList("de_DE", "fr_FR"));
        try {
            // The request sends fr_FR in the lang header and "it" as the lang parameter; the
            // header wins, giving Locale.FRANCE.
            Locale locale = RequestContextUtils.getLocale(mvc.perform(token(get("/file/percent")
                    .header("lang", "fr_FR").param("lang", "it"))).andExpect(status().isOk()).andReturn().getRequest());
            assertEquals(Locale.FRANCE, locale);
            // The default locale cached during the request is GERMANY, the first entry of the
            // configured languages.
            assertEquals(Locale.GERMANY, CacheHolder.get(DefaultLocaleSettingInterceptor.DEFAULT_LOCALE));

            // Registers a French name for the Item with id "job", which getItem returns once the
            // thread's locale is France.
            LocaleSupportsHolder.setLocaleFieldItem("Item", "job", "name", "fr", "FR", "Pomme");
            LocaleContextHolder.setLocale(locale);
            assertEquals("Pomme", service.getItem("job").getName());
        } finally {
            properties.setLanguages(languages);
        }
    }

    @Test
    public void languageAndCountryMustBothMatch() {
        // Same key and field twice: one entry without a country, one for en_US.
        LocaleSupportsHolder.setLocaleFieldItem("Item", "m", "name", "en", null, "colour");
        LocaleSupportsHolder.setLocaleFieldItem("Item", "m", "name", "en", "US", "color");

        LocaleContextHolder.setLocale(Locale.US);
        assertEquals("color", service.getItem("m").getName());
        // listItems translates each element on its own: "m" has a match, while "x" has none and
        // keeps "original".
        assertEquals("color", service.listItems("x", "m").get(1).getName());
        assertEquals("original", service.listItems("x", "m").get(0).getName());
        assertEquals("color", service.getArray("m")[0].getName());
        LocaleContextHolder.setLocale(Locale.ENGLISH);
        // ENGLISH has no country and matches the entry stored with a null country.
        assertEquals("colour", service.getItem("m").getName());
        LocaleContextHolder.setLocale(Locale.UK);
        // UK shares the language but matches the country of neither entry, so the name stays
        // untranslated.
        assertEquals("original", service.getItem("m").getName());

        // With locale support disabled, the US entry is ignored.
        properties.setEnabled(false);
        try {
            LocaleContextHolder.setLocale(Locale.US);
            assertEquals("original", service.getItem("m").getName());
        } finally {
            properties.setEnabled(true);
        }
    }

    @Test
    public void setEvictsTheCachedItems() {
        LocaleSupportsHolder.setLocaleFieldItem("Evict", "1", "name", "en", "", "one");
        // The second listing finds two items, so each set evicts the cached list instead of
        // leaving the earlier one in place.
        assertEquals(1, LocaleSupportsHolder.listItems("Evict", "name").size());
        LocaleSupportsHolder.setLocaleFieldItem("Evict", "2", "name", "en", "", "two");
        assertEquals(2, LocaleSupportsHolder.listItems("Evict", "name").size());
        assertEquals("two", LocaleSupportsHolder.listItems("Evict", "2", "name").get(0).getContent());
    }

    @Test
    public void keyStringQuotesTheKeys() {
        LocaleSupportsHolder.setLocaleFieldItem("Keys", "o'k", "name", "en", "", "apple");
        LocaleSupportsHolder.setLocaleFieldItem("Keys", "b", "name", "en", "", "pineapple");
        LocaleSupportsHolder.setLocaleFieldItem("Keys", "c", "name", "de", "", "apple");
        LocaleContextHolder.setLocale(Locale.ENGLISH);
        // With locale ENGLISH, "apple" matches both "apple" and "pineapple" in en but not the de
        // entry. Keys are quoted and the quote in o'k is doubled, giving ('o''k','b'); no match
        // gives the empty string, not "()".
        assertEquals("('o''k','b')", LocaleSupportsHolder.getKeyString("Keys", "name", "apple"));
        assertEquals("", LocaleSupportsHolder.getKeyString("Keys", "name", "pear"));
    }

    @Test
    public void databaseStorageAndFlaggedDefault() throws Exception {
        LocaleDatabaseSupports supports = new LocaleDatabaseSupports(jdbcTemplate);
        // A null and an empty country are stored as the same entry, so the second write replaces
        // "first" and one item remains; the title field is kept apart from name.
        supports.setLocaleFieldItem("Db", "1", "name", "en", null, "first");
        supports.setLocaleFieldItem("Db", "1", "name", "en", "", "second");
        supports.setLocaleFieldItem("Db", "1", "title", "en", "", "other");
        List<LocaleFieldItem> items = supports.listItems("Db", "name");
        assertEquals(1, items.size());
        assertEquals("second", items.get(0).getContent());

        jdbcTemplate.update("DELETE FROM LOCALE_LANGUAGE");
        // Two languages: zh_CN flagged TRUE, and en_US with a null flag.
        jdbcTemplate.update("INSERT INTO LOCALE_LANGUAGE VALUES ('b', 'zh', 'CN', 2, TRUE), ('a', 'en', 'US', 1, NULL)");
        DefaultLocaleSettingInterceptor interceptor = new DefaultLocaleSettingInterceptor(supports);
        // The interceptor reads the language table without a request; all three arguments are
        // null.
        interceptor.preHandle(null, null, null);
        assertEquals(Locale.CHINA, CacheHolder.get(DefaultLocaleSettingInterceptor.DEFAULT_LOCALE));
        // With no row flagged, the default becomes en_US, the row with the lower value in the
        // fourth column. preHandle also puts that default on the thread through
        // LocaleContextHolder.
        jdbcTemplate.update("UPDATE LOCALE_LANGUAGE SET IS_DEFAULT = FALSE");
        interceptor.preHandle(null, null, null);
        assertEquals(Locale.US, CacheHolder.get(DefaultLocaleSettingInterceptor.DEFAULT_LOCALE));
        assertEquals(Locale.US, LocaleContextHolder.getLocale());
    }
}
