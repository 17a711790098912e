package io.drareno.exceptions;

/**
 * This exception will be fired, when the developer omits values for reference of properties with {@value required=true}.
 */
public class DrarenoRequiredException extends DrarenoException {
    public DrarenoRequiredException() {
        super();
    }
    public DrarenoRequiredException(String message) {
        super("DrarenoRequiredException: " + message);
    }
    public DrarenoRequiredException(Throwable cause) {
        super(cause);
    }
    public DrarenoRequiredException(String message, Throwable cause) {
        super("DrarenoRequiredException: " + message, cause);
    }
}
