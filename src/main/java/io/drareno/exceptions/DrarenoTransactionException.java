/*
 * Unchecked transaction failure; the single-argument constructor adds the prefix
 * "DrarenoTransactionException: " before the base class logs it.
 */
package io.drareno.exceptions;

public class DrarenoTransactionException extends DrarenoException {
    public DrarenoTransactionException() {
        super();
    }
    public DrarenoTransactionException(String message) {
        super("DrarenoTransactionException: " + message);
    }
    public DrarenoTransactionException(Throwable cause) {
        super(cause);
    }
    public DrarenoTransactionException(String message, Throwable cause) {
        // Here the message is passed on unprefixed.
        super(message, cause);
    }
}
