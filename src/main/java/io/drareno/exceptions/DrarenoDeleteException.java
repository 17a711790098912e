package io.drareno.exceptions;

/*
 * This exception might be thrown when a object delete fails.
 *
 * @see DrarenoException
 */
public class DrarenoDeleteException extends DrarenoException {
    public DrarenoDeleteException() {
        super();
    }
    public DrarenoDeleteException(String message) {
        super("DrarenoDeleteException: " + message);
    }
    public DrarenoDeleteException(Throwable cause) {
        super(cause);
    }
    public DrarenoDeleteException(String message, Throwable cause) {
        super(message, cause);
    }
}
