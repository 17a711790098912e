/*
 * Checked exception for the native core running out of memory. It extends the native exception
 * base, not java.lang.Error, so catch blocks for Exception also catch it.
 */
package io.drareno.core.exceptions;

/**
 * @hide
 */
public class DrarenoNativeOutOfMemoryError extends DrarenoNativeException {
    public DrarenoNativeOutOfMemoryError() {
        super();
    }
    public DrarenoNativeOutOfMemoryError(String message) {
        // A message "alloc" becomes "Drareno native core runs out of memory. ( alloc )".
        super("Drareno native core runs out of memory. ( " + message + " )");
    }
    public DrarenoNativeOutOfMemoryError(Throwable cause) {
        super(cause);
    }
    public DrarenoNativeOutOfMemoryError(String message, Throwable cause) {
        super("Drareno native core runs out of memory. ( " + message + " )", cause);
    }
}
