/*
 * Checked internal mediator failure; every constructor forwards to DrarenoInternalException, so
 * messages are logged there.
 */
package io.drareno.exceptions.internaml;

public class DrarenoMediatorException extends DrarenoInternalException {
    public DrarenoMediatorException() {
        super();
    }
    public DrarenoMediatorException(String message) {
        super(message);
    }
    public DrarenoMediatorException(Throwable cause) {
        super(cause);
    }
    public DrarenoMediatorException(String message, Throwable cause) {
        super(message, cause);
    }
}
