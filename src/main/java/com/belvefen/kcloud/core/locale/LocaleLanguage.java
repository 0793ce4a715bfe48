/*
 * Describes one supported language, with its order number and default flag, and converts it to a
 * java.util.Locale. The default-setting interceptor picks the entry flagged as default, or the
 * first entry when none is flagged.
 */
package com.belvefen.kcloud.core.locale;

import java.util.Locale;

/**
 * 国际化语言代码表
 */
public class LocaleLanguage {

    private String languageId;    //主键
    private String language;      //语言
    private String country;       //国家
    private Integer orderNum;     //顺序号
    private Boolean isDefault;    //是否是默认语言

    public LocaleLanguage() {

    }

    public LocaleLanguage(String languageId, String language, String country, Integer orderNum, Boolean isDefault) {
        this.languageId = languageId;
        this.language = language;
        this.country = country;
        this.orderNum = orderNum;
        this.isDefault = isDefault;
    }

    /**
     * Copies the locale's language and country codes; a locale without a country gives country "".
     */
    public LocaleLanguage(String languageId, Locale locale, Integer orderNum, Boolean isDefault) {
        this(languageId, locale.getLanguage(), locale.getCountry(), orderNum, isDefault);
    }

    /**
     * A null country becomes "" because the Locale constructor throws NullPointerException on a
     * null argument, so language must be set before this is called.
     */
    public Locale toLocale() {
        return new Locale(language, country == null ? "" : country);
    }

    public String getLanguageId() {
        return languageId;
    }

    public LocaleLanguage setLanguageId(String languageId) {
        this.languageId = languageId;
        return this;
    }

    public String getLanguage() {
        return language;
    }

    public LocaleLanguage setLanguage(String language) {
        this.language = language;
        return this;
    }

    public String getCountry() {
        return country == null ? "" : country;
    }

    public LocaleLanguage setCountry(String country) {
        this.country = country;
        return this;
    }

    public Integer getOrderNum() {
        return orderNum;
    }

    public LocaleLanguage setOrderNum(Integer orderNum) {
        this.orderNum = orderNum;
        return this;
    }

    /**
     * May return null; the interceptor compares it with Boolean.TRUE.equals, so null counts as not
     * default.
     */
    public Boolean getDefault() {
        return isDefault;
    }

    public LocaleLanguage setDefault(Boolean aDefault) {
        isDefault = aDefault;
        return this;
    }
}
