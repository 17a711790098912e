/*
 * Unchecked update failure. Both message constructors prefix "DrarenoUpdateException: ".
 */
package io.drareno.exceptions;

import io.drareno.DrarenoLogger;

public class DrarenoUpdateException extends DrarenoException {
    public DrarenoUpdateException() {
        super();
    }
    public DrarenoUpdateException(String message) {
        super("DrarenoUpdateException: " + message);
    }
    public DrarenoUpdateException(Throwable cause) {
        super(cause);
    }
    public DrarenoUpdateException(String message, Throwable cause) {
        super("DrarenoUpdateException: " + message, cause);
        // The superclass constructor has already sent this same prefixed text to DrarenoLogger.e,
        // and this line sends it again.
        DrarenoLogger.e("DrarenoUpdateException: " + message);
    }
}
