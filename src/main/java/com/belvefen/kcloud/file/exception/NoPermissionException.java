/*
 * Raised when the caller may not operate on a file; as a FileServiceException it is caught along
 * with the other file service errors.
 */
package com.belvefen.kcloud.file.exception;

/**
 * 没有操作该文件的权限
 */
public class NoPermissionException extends FileServiceException {

    private static final long serialVersionUID = 4185137766417326262L;

    public NoPermissionException(String message) {
        super(message);
    }
}
