/*
 * Checked internal exception for a serializer that cannot be found; constructors delegate to
 * DrarenoInternalException, which logs any message.
 */
package io.drareno.exceptions.internaml;

public class DrarenoSerializerNotFoundException extends DrarenoInternalException {
    public DrarenoSerializerNotFoundException() {
        super();
    }
    public DrarenoSerializerNotFoundException(String message) {
        super(message);
    }
    public DrarenoSerializerNotFoundException(Throwable cause) {
        super(cause);
    }
    public DrarenoSerializerNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
