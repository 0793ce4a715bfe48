package com.belvefen.kcloud.file.service;

public interface CheckPermission {

    /**
     * Separate write and read checks let a user read a file without being allowed to change it.
     */
    boolean canWrite(String userID,FileInfo fileInfo);

    boolean canRead(String userID,FileInfo fileInfo);
}
