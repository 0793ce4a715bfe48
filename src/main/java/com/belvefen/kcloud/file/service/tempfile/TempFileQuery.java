/*
 * Paged query for temporary files that adds a prefix filter and a type filter to the paging fields
 * of Query; its result rows are TempFile objects.
 */
package com.belvefen.kcloud.file.service.tempfile;

import com.belvefen.kcloud.core.service.Query;

public class TempFileQuery extends Query<TempFile> {

    private String searchPrefix;

    private String searchType;

    public String getSearchPrefix() {
        return searchPrefix;
    }

    public void setSearchPrefix(String searchPrefix) {
        this.searchPrefix = searchPrefix;
    }

    public String getSearchType() {
        return searchType;
    }

    public void setSearchType(String searchType) {
        this.searchType = searchType;
    }
}
