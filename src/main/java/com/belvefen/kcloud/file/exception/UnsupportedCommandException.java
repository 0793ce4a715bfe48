/*
 * Unchecked exception for a command that is not supported, a plain RuntimeException wrapper whose
 * constructors forward their arguments unchanged.
 */
package com.belvefen.kcloud.file.exception;

public class UnsupportedCommandException extends RuntimeException {

    private static final long serialVersionUID = 6055045655855891951L;

    public UnsupportedCommandException() {

    }

    /**
     * Passing false for enableSuppression and writableStackTrace gives a cheaper exception that
     * keeps no suppressed list and no stack trace.
     */
    public UnsupportedCommandException(String message, Throwable cause, boolean enableSuppression,
                                       boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

    public UnsupportedCommandException(String message, Throwable cause) {
        super(message, cause);
    }

    public UnsupportedCommandException(String message) {
        super(message);
    }

    public UnsupportedCommandException(Throwable cause) {
        super(cause);

    }
}
