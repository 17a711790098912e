/*
 * Checked exception for an IOException raised in the native core; the message constructors wrap
 * the text in a fixed sentence that the base class then logs.
 */
package io.drareno.core.exceptions;

/**
 * @hide
 */
public class DrarenoNativeIOException extends DrarenoNativeException {
    public DrarenoNativeIOException() {
        super();
    }
    public DrarenoNativeIOException(String message) {
        // A message "disk full" becomes "Drareno native core throws IOException. ( disk full )".
        super("Drareno native core throws IOException. ( " + message + " )");
    }
    public DrarenoNativeIOException(Throwable cause) {
        super(cause);
    }
    public DrarenoNativeIOException(String message, Throwable cause) {
        super("Drareno native core throws IOException. ( " + message + " )", cause);
    }
}
