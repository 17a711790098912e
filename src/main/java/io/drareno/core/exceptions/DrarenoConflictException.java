/*
 * Checked exception for a conflict while saving an object; both message constructors wrap the text
 * in a fixed sentence before the base class logs it.
 */
package io.drareno.core.exceptions;

/**
 * @hide
 */
public class DrarenoConflictException extends DrarenoNativeException {
    public DrarenoConflictException() {
        super();
    }
    public DrarenoConflictException(String message) {
        // For message "dup" the result is "Drareno conflict saving object. ( dup )", which never
        // equals "Error", so it is always logged.
        super("Drareno conflict saving object. ( " + message + " )");
    }
    public DrarenoConflictException(Throwable cause) {
        super(cause);
    }
    public DrarenoConflictException(String message, Throwable cause) {
        super("Drareno conflict saving object. ( " + message + " )", cause);
    }
}
