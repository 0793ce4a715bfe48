/*
 * Unchecked exception for a command that fails while running; it adds nothing to RuntimeException
 * beyond passing each constructor's arguments through.
 */
package com.belvefen.kcloud.file.exception;

public class CommandExecuteException extends RuntimeException {

    private static final long serialVersionUID = 766623400024395248L;

    /**
     * Leaves message and cause null, since the implicit super() call sets neither.
     */
    public CommandExecuteException() {

    }

    public CommandExecuteException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

    public CommandExecuteException(String message, Throwable cause) {
        super(message, cause);
    }

    public CommandExecuteException(String message) {
        super(message);
    }

    public CommandExecuteException(Throwable cause) {
        super(cause);

    }
}
