/*
 * Implements LocaleSupports over JDBC. loadSupportLanguage reads the language table in display
 * order, and listItems returns every stored translation for one table and field.
 * setLocaleFieldItem writes one translation by updating first and inserting only when no row
 * changed.
 */
package com.belvefen.kcloud.core.locale.support;

import com.belvefen.kcloud.core.locale.LocaleFieldItem;
import com.belvefen.kcloud.core.locale.LocaleLanguage;
import com.belvefen.kcloud.core.locale.LocaleSupports;

import java.util.List;
import java.util.UUID;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 数据库存储: languages in LOCALE_LANGUAGE, translations in LOCALE_FIELD_ITEM.
 */
public class LocaleDatabaseSupports implements LocaleSupports {

    private final JdbcTemplate jdbcTemplate;

    public LocaleDatabaseSupports(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    @Override
    public List<LocaleLanguage> loadSupportLanguage() {
        // ORDER_NUM and IS_DEFAULT are read with getObject and cast, so SQL NULL stays null rather
        // than turning into 0 or false. The casts need the driver to return Integer and Boolean
        // for those columns.
        return jdbcTemplate.query("SELECT LANGUAGE_ID, LANGUAGE, COUNTRY, ORDER_NUM, IS_DEFAULT FROM LOCALE_LANGUAGE ORDER BY ORDER_NUM",
                (rs, rowNum) -> new LocaleLanguage(rs.getString("LANGUAGE_ID"), rs.getString("LANGUAGE"), rs.getString("COUNTRY"),
                        (Integer) rs.getObject("ORDER_NUM"), (Boolean) rs.getObject("IS_DEFAULT")));
    }

    @Override
    public void setLocaleFieldItem(String tableName, String primaryKey, String fieldName, String language, String country, String content) {
        // A null country is stored as "". A SQL condition COUNTRY = NULL never matches, so without
        // this the update would miss the row and every call would insert another one.
        String itemCountry = country == null ? "" : country;
        int updated = jdbcTemplate.update("UPDATE LOCALE_FIELD_ITEM SET CONTENT = ? WHERE TABLE_NAME = ? AND PRIMARY_KEY = ? AND FIELD_NAME = ? AND LANGUAGE = ? AND COUNTRY = ?",
                content, tableName, primaryKey, fieldName, language, itemCountry);
        // Zero updated rows means no translation exists yet for this table, key, field, language
        // and country, so a new row with a random UUID id is inserted.
        if (updated == 0) {
            jdbcTemplate.update("INSERT INTO LOCALE_FIELD_ITEM (LOCALE_FIELD_ITEM_ID, TABLE_NAME, PRIMARY_KEY, FIELD_NAME, LANGUAGE, COUNTRY, CONTENT) VALUES (?, ?, ?, ?, ?, ?, ?)",
                    UUID.randomUUID().toString(), tableName, primaryKey, fieldName, language, itemCountry, content);
        }
    }

    @Override
    public List<LocaleFieldItem> listItems(String tableName, String fieldName) {
        // JdbcTemplate.query returns an empty list, not null, when no row matches. Each item keeps
        // its language and country, so the caller can pick the translation for the current locale.
        return jdbcTemplate.query("SELECT LOCALE_FIELD_ITEM_ID, TABLE_NAME, PRIMARY_KEY, FIELD_NAME, LANGUAGE, COUNTRY, CONTENT FROM LOCALE_FIELD_ITEM WHERE TABLE_NAME = ? AND FIELD_NAME = ?",
                (rs, rowNum) -> new LocaleFieldItem(rs.getString("LOCALE_FIELD_ITEM_ID"), rs.getString("TABLE_NAME"), rs.getString("PRIMARY_KEY"),
                        rs.getString("FIELD_NAME"), rs.getString("LANGUAGE"), rs.getString("COUNTRY"), rs.getString("CONTENT")),
                tableName, fieldName);
    }
}
