/*
 * Implements LocaleSupports with the language list read from LocaleProperties and the translation
 * items kept in a list in memory, so items last only as long as this instance. loadSupportLanguage
 * builds one LocaleLanguage per configured language string, in configuration order.
 * setLocaleFieldItem inserts or updates one item, keyed by table, primary key, field, language and
 * country. listItems returns the items of one table field. Writes are synchronized so that a
 * lookup and the insert that follows it cannot interleave for the same key, while reads stream the
 * list without taking the lock.
 */
package com.belvefen.kcloud.core.locale.support;

import com.belvefen.kcloud.core.locale.LocaleFieldItem;
import com.belvefen.kcloud.core.locale.LocaleLanguage;
import com.belvefen.kcloud.core.locale.LocaleSupports;
import com.belvefen.kcloud.core.locale.properties.LocaleProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.springframework.util.StringUtils;

/**
 * 内存存储: the languages come from the properties, the translations live in this process.
 */
public class LocaleMemorySupports implements LocaleSupports {

    private final LocaleProperties localeProperties;

    /**
     * A copy-on-write list lets listItems iterate a snapshot while a synchronized writer adds an
     * item.
     */
    private final List<LocaleFieldItem> items = new CopyOnWriteArrayList<>();

    public LocaleMemorySupports(LocaleProperties localeProperties) {
        this.localeProperties = localeProperties;
    }

    @Override
    public List<LocaleLanguage> loadSupportLanguage() {
        List<LocaleLanguage> languages = new ArrayList<>();
        for (String language : localeProperties.getLanguages()) {
            // The position is the list size before the add, so languages are numbered 0, 1, 2 in
            // configuration order; for example "zh_CN" then "en" get 0 and 1.
            languages.add(new LocaleLanguage(language, StringUtils.parseLocaleString(language), languages.size(), null));
        }
        return languages;
    }

    @Override
    public synchronized void setLocaleFieldItem(String tableName, String primaryKey, String fieldName, String language, String country, String content) {
        // A null country is stored as "", so a null and an empty country address the same item,
        // and items stored here never hold a null country for the equals call in the filter.
        String itemCountry = country == null ? "" : country;
        Optional<LocaleFieldItem> optional = items.stream()
                .filter(item -> item.getTableName().equals(tableName) && item.getPrimaryKey().equals(primaryKey)
                        && item.getFieldName().equals(fieldName) && item.getLanguage().equals(language)
                        && item.getCountry().equals(itemCountry))
                .findFirst();
        // A match keeps its id and only its content is replaced; otherwise a new item with a
        // random UUID id is appended.
        if (optional.isPresent()) {
            optional.get().setContent(content);
        } else {
            items.add(new LocaleFieldItem(UUID.randomUUID().toString(), tableName, primaryKey, fieldName, language, itemCountry, content));
        }
    }

    @Override
    public List<LocaleFieldItem> listItems(String tableName, String fieldName) {
        return items.stream()
                .filter(item -> item.getTableName().equals(tableName) && item.getFieldName().equals(fieldName))
                .collect(Collectors.toList());
    }
}
