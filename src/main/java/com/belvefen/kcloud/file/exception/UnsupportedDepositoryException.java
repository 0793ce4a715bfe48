/*
 * Signals that a FileDepository cannot handle a given FileInfo. Unlike the two command exceptions
 * it extends FileServiceException, so any handler for that type also catches it.
 */
package com.belvefen.kcloud.file.exception;

/**
 * 不支持该FileDepository的FileInfo操作
 */
public class UnsupportedDepositoryException extends FileServiceException {

    private static final long serialVersionUID = 636064332837097215L;

    public UnsupportedDepositoryException() {
        super();
    }

    public UnsupportedDepositoryException(String message, Throwable cause) {
        super(message, cause);
    }

    public UnsupportedDepositoryException(String message) {
        super(message);
    }

    public UnsupportedDepositoryException(Throwable cause) {
        super(cause);
    }
}
