/*
 * Unchecked base exception of the file service, with the usual four constructors; as a
 * RuntimeException it needs no throws clauses along the call path.
 */
package com.belvefen.kcloud.file.exception;

/**
 * 文件服务异常
 */
public class FileServiceException extends RuntimeException {

    private static final long serialVersionUID = -2204505166359402355L;

    public FileServiceException() {
    }

    public FileServiceException(String message, Throwable cause) {
        super(message, cause);
    }

    public FileServiceException(String message) {
        super(message);
    }

    public FileServiceException(Throwable cause) {
        super(cause);
    }
}
