/*
 * Checked internal exception about generated classes; all constructors forward to
 * DrarenoInternalException, which logs any message passed in.
 */
package io.drareno.exceptions.internaml;

public class DrarenoGeneratedClassesException extends DrarenoInternalException {
    public DrarenoGeneratedClassesException() {
        super();
    }
    public DrarenoGeneratedClassesException(String message) {
        super(message);
    }
    public DrarenoGeneratedClassesException(Throwable cause) {
        super(cause);
    }
    public DrarenoGeneratedClassesException(String message, Throwable cause) {
        super(message, cause);
    }
}
