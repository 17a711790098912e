/*
 * Checked internal proxy failure; constructors pass straight to DrarenoInternalException, which
 * logs any given message.
 */
package io.drareno.exceptions.internaml;

public class DrarenoProxyException extends DrarenoInternalException {
    public DrarenoProxyException() {
        super();
    }
    public DrarenoProxyException(String message) {
        super(message);
    }
    public DrarenoProxyException(Throwable cause) {
        super(cause);
    }
    public DrarenoProxyException(String message, Throwable cause) {
        super(message, cause);
    }
}
