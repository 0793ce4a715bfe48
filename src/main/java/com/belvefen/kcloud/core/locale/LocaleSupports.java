/*
 * Storage contract for supported languages and translated field values, backed by the database or
 * memory implementation that LocaleConfig chooses.
 */
package com.belvefen.kcloud.core.locale;

import java.util.List;

public interface LocaleSupports {

    public List<LocaleLanguage> loadSupportLanguage();

    public void setLocaleFieldItem(String tableName,String primaryKey,String fieldName,String language,String country,String content);

    public List<LocaleFieldItem> listItems(String tableName,String fieldName);

}
