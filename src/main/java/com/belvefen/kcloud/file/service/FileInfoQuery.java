package com.belvefen.kcloud.file.service;

import com.belvefen.kcloud.core.service.Query;

/**
 * Query over FileInfo records that adds two search filters to the base Query, a group ID and a
 * service code. FileStorageDao.listFiles and countFiles receive it under the parameter name query.
 */
public class FileInfoQuery extends Query<FileInfo> {

    private String searchGroupID;

    private String searchServiceCode;

    public String getSearchServiceCode() {
        return searchServiceCode;
    }

    public void setSearchServiceCode(String searchServiceCode) {
        this.searchServiceCode = searchServiceCode;
    }

    public String getSearchGroupID() {
        return searchGroupID;
    }

    public void setSearchGroupID(String searchGroupID) {
        this.searchGroupID = searchGroupID;
    }
}
