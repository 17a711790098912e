/*
 * Checked internal serialization failure; all constructors delegate to DrarenoInternalException,
 * where any message is logged.
 */
package io.drareno.exceptions.internaml;

public class DrarenoSerializationException extends DrarenoInternalException {
    public DrarenoSerializationException() {
        super();
    }
    public DrarenoSerializationException(String message) {
        super(message);
    }
    public DrarenoSerializationException(Throwable cause) {
        super(cause);
    }
    public DrarenoSerializationException(String message, Throwable cause) {
        super(message, cause);
    }
}
