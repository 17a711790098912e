/*
 * Checked base exception for internal failures, tagged with IDrarenoException. Message
 * constructors pass the text to DrarenoLogger.e at construction, while cause-only and no-argument
 * constructors log nothing.
 */
package io.drareno.exceptions.internaml;

import io.drareno.DrarenoLogger;
import io.drareno.interfaces.IDrarenoException;

/**
 * It extends Exception, not RuntimeException, so callers must declare or catch it.
 */
public class DrarenoInternalException extends Exception implements IDrarenoException {
    public DrarenoInternalException() {
        super();
    }
    public DrarenoInternalException(String message) {
        super(message);
        DrarenoLogger.e(message);
    }
    public DrarenoInternalException(Throwable cause) {
        super(cause);
    }
    public DrarenoInternalException(String message, Throwable cause) {
        super(message, cause);
        DrarenoLogger.e(message);
    }
}
