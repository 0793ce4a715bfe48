/*
 * Holds one translated value. The table name, record primary key and column name pick the cell
 * being translated, and language plus country pick the locale it is written in. Setters return the
 * instance so calls can be chained, and the holder and aspect match these objects against the
 * current locale.
 */
package com.belvefen.kcloud.core.locale;

/**
 * 多语言--多语言对应的属性值
 */
public class LocaleFieldItem {

    private String localeFieldItemId;    //主键
    private String tableName;            //对应的表名
    /**
     * Stored as a string; LocaleSupportsHolder.listItems compares it with equals against the key
     * value read from the annotated object.
     */
    private String primaryKey;           //表名中对应本条记录的主键值
    private String fieldName;            //对应数据库列
    private String language;             //语言
    private String country;              //国家
    private String content;              //对应的值

    public LocaleFieldItem() {

    }

    public LocaleFieldItem(String localeFieldItemId, String tableName, String primaryKey, String fieldName, String language, String country, String content) {
        this.localeFieldItemId = localeFieldItemId;
        this.tableName = tableName;
        this.primaryKey = primaryKey;
        this.fieldName = fieldName;
        this.language = language;
        this.country = country;
        this.content = content;
    }

    public String getLocaleFieldItemId() {
        return localeFieldItemId;
    }

    public LocaleFieldItem setLocaleFieldItemId(String localeFieldItemId) {
        this.localeFieldItemId = localeFieldItemId;
        return this;
    }

    public String getTableName() {
        return tableName;
    }

    public LocaleFieldItem setTableName(String tableName) {
        this.tableName = tableName;
        return this;
    }

    public String getPrimaryKey() {
        return primaryKey;
    }

    public LocaleFieldItem setPrimaryKey(String primaryKey) {
        this.primaryKey = primaryKey;
        return this;
    }

    public String getFieldName() {
        return fieldName;
    }

    public LocaleFieldItem setFieldName(String fieldName) {
        this.fieldName = fieldName;
        return this;
    }

    public String getLanguage() {
        return language;
    }

    public LocaleFieldItem setLanguage(String language) {
        this.language = language;
        return this;
    }

    public String getCountry() {
        // A missing country reads as "", the same value Locale.getCountry() gives for a
        // language-only locale, so an item stored with a null country still matches a locale such
        // as "en".
        return country == null ? "" : country;
    }

    public LocaleFieldItem setCountry(String country) {
        this.country = country;
        return this;
    }

    public String getContent() {
        return content;
    }

    public LocaleFieldItem setContent(String content) {
        this.content = content;
        return this;
    }
}
