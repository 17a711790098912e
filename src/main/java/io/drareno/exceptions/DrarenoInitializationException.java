/*
 * Unchecked initialization failure; the single-argument constructor prefixes
 * "DrarenoInitializationException: ", which the base class then logs.
 */
package io.drareno.exceptions;

public class DrarenoInitializationException extends DrarenoException {
    public DrarenoInitializationException() {
        super();
    }
    public DrarenoInitializationException(String message) {
        super("DrarenoInitializationException: " + message);
    }
    public DrarenoInitializationException(Throwable cause) {
        super(cause);
    }
    public DrarenoInitializationException(String message, Throwable cause) {
        // Unlike the single-argument form, this passes the message without the prefix.
        super(message, cause);
    }
}
