/*
 * Checked internal exception for a missing schema; constructors forward to
 * DrarenoInternalException, which logs message-bearing instances.
 */
package io.drareno.exceptions.internaml;

public class DrarenoSchemaNotFoundException extends DrarenoInternalException {
    public DrarenoSchemaNotFoundException() {
        super();
    }
    public DrarenoSchemaNotFoundException(String message) {
        super(message);
    }
    public DrarenoSchemaNotFoundException(Throwable cause) {
        super(cause);
    }
    public DrarenoSchemaNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
