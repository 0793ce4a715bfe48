/*
 * Holds the supported-language list in one static volatile field, so a list set by buildCache is
 * seen by readers on other threads. It is null until built.
 */
package com.belvefen.kcloud.core.locale.cache;

import com.belvefen.kcloud.core.locale.LocaleLanguage;

import java.util.List;

/**
 * 支持语言缓存
 */
public class SupportLanguageCache {

    private static volatile List<LocaleLanguage> supportLanguage;

    public static List<LocaleLanguage> getSupportLanguage() {
        return supportLanguage;
    }

    public static void buildCache(List<LocaleLanguage> languages) {
        supportLanguage = languages;
    }
}
