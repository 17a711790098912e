/*
 * Unchecked exception for a user that already exists; the single-argument constructor prefixes
 * "DrarenoUserAlreadyExistsException: ".
 */
package io.drareno.exceptions;

public class DrarenoUserAlreadyExistsException extends DrarenoException {
    public DrarenoUserAlreadyExistsException() {
        super();
    }
    public DrarenoUserAlreadyExistsException(String message) {
        super("DrarenoUserAlreadyExistsException: " + message);
    }
    public DrarenoUserAlreadyExistsException(Throwable cause) {
        super(cause);
    }
    public DrarenoUserAlreadyExistsException(String message, Throwable cause) {
        // The two-argument form passes the message through without the prefix.
        super(message, cause);
    }
}
