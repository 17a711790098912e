/*
 * Unchecked load failure. Both message constructors prefix "DrarenoLoadException: ", so a message
 * "x" is stored and logged as "DrarenoLoadException: x".
 */
package io.drareno.exceptions;

public class DrarenoLoadException extends DrarenoException {
    public DrarenoLoadException() {
        super();
    }
    public DrarenoLoadException(String message) {
        super("DrarenoLoadException: " + message);
    }
    public DrarenoLoadException(Throwable cause) {
        super(cause);
    }
    public DrarenoLoadException(String message, Throwable cause) {
        super("DrarenoLoadException: " + message, cause);
    }
}
