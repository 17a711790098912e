/*
 * Checked internal serializer failure; each constructor delegates to DrarenoInternalException,
 * which logs messages.
 */
package io.drareno.exceptions.internaml;

public class DrarenoSerializerException extends DrarenoInternalException {
    public DrarenoSerializerException() {
        super();
    }
    public DrarenoSerializerException(String message) {
        super(message);
    }
    public DrarenoSerializerException(Throwable cause) {
        super(cause);
    }
    public DrarenoSerializerException(String message, Throwable cause) {
        super(message, cause);
    }
}
