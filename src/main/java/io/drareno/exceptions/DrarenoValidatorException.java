/*
 * Unchecked validation failure; the single-argument constructor prefixes
 * "DrarenoValidatorException: " before the base class logs it.
 */
package io.drareno.exceptions;

public class DrarenoValidatorException extends DrarenoException {
    public DrarenoValidatorException() {
        super();
    }
    public DrarenoValidatorException(String message) {
        super("DrarenoValidatorException: " + message);
    }
    public DrarenoValidatorException(Throwable cause) {
        super(cause);
    }
    public DrarenoValidatorException(String message, Throwable cause) {
        // No prefix is added on this path.
        super(message, cause);
    }
}
