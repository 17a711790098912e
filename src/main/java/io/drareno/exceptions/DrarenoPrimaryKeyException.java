package io.drareno.exceptions;

/**
 * The primary key could not be found in the object.
 */
public class DrarenoPrimaryKeyException extends DrarenoException {
    public DrarenoPrimaryKeyException() {
        super();
    }
    public DrarenoPrimaryKeyException(String message) {
        super("DrarenoPrimaryKeyException: " + message);
    }
    public DrarenoPrimaryKeyException(Throwable cause) {
        super(cause);
    }
    public DrarenoPrimaryKeyException(String message, Throwable cause) {
        super(message, cause);
    }
}
