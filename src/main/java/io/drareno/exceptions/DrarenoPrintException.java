/*
 * Unchecked print failure. Every constructor forwards its arguments to the base class, adding no
 * prefix to the message.
 */
package io.drareno.exceptions;

public class DrarenoPrintException extends DrarenoException {
    public DrarenoPrintException() {
        super();
    }
    public DrarenoPrintException(String message) {
        super(message);
    }
    public DrarenoPrintException(Throwable cause) {
        super(cause);
    }
    public DrarenoPrintException(String message, Throwable cause) {
        super(message, cause);
    }
}
