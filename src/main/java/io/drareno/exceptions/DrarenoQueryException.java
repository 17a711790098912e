/*
 * Unchecked query failure; the single-argument constructor prefixes "DrarenoQueryException: "
 * before the base class logs it.
 */
package io.drareno.exceptions;

public class DrarenoQueryException  extends DrarenoException {
    public DrarenoQueryException() {
        super();
    }
    public DrarenoQueryException(String message) {
        super("DrarenoQueryException: " + message);
    }
    public DrarenoQueryException(Throwable cause) {
        super(cause);
    }
    public DrarenoQueryException(String message, Throwable cause) {
        // The two-argument form keeps the message as given.
        super(message, cause);
    }
}
