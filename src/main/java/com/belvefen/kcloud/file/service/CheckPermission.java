package com.belvefen.kcloud.file.service;

public interface CheckPermission {

    /**
     * Separate write and read checks let a caller read a file without being allowed to change it.
     */
    boolean canWrite(String serviceCode,FileInfo fileInfo);

    boolean canRead(String serviceCode,FileInfo fileInfo);
}
