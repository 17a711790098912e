/*
 * Defines an exception for a denied resource load, extending DrarenoException with the four usual
 * exception constructors.
 */
package io.drareno.exceptions;

/*
 * the user does not have the permission to load resource
 */
public class DrarenoNoPermissionException extends DrarenoException {
    public DrarenoNoPermissionException() {
        super();
    }
    /**
     * Only this constructor prefixes the message with the class name; the message-and-cause form
     * passes its message unchanged.
     */
    public DrarenoNoPermissionException(String message) {
        super("DrarenoNoPermissionException: " + message);
    }
    public DrarenoNoPermissionException(Throwable cause) {
        super(cause);
    }
    public DrarenoNoPermissionException(String message, Throwable cause) {
        super(message, cause);
    }
}
