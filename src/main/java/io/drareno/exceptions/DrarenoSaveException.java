/*
 * Unchecked save failure. Both message constructors prefix "DrarenoSaveException: ", so "x" is
 * stored and logged as "DrarenoSaveException: x".
 */
package io.drareno.exceptions;

public class DrarenoSaveException extends DrarenoException {
    public DrarenoSaveException() {
        super();
    }
    public DrarenoSaveException(String message) {
        super("DrarenoSaveException: " + message);
    }
    public DrarenoSaveException(Throwable cause) {
        super(cause);
    }
    public DrarenoSaveException(String message, Throwable cause) {
        super("DrarenoSaveException: " + message, cause);
    }
}
