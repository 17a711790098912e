/*
 * Unchecked base exception that library subclasses extend. Message constructors pass the text to
 * DrarenoLogger.e; cause-only and no-argument constructors log nothing.
 */
package io.drareno.exceptions;

import io.drareno.DrarenoLogger;
import io.drareno.interfaces.IDrarenoException;

/**
 * The DrarenoException is the base runtime exception for Drareno-Android.
 */
public class DrarenoException extends RuntimeException implements IDrarenoException {
    public DrarenoException() {
        super();
    }
    public DrarenoException(String message) {
        super(message);
        // The logging runs at construction, so an instance that is created but never thrown still
        // writes its message.
        DrarenoLogger.e(message);
    }
    public DrarenoException(Throwable cause) {
        super(cause);
    }
    public DrarenoException(String message, Throwable cause) {
        super(message, cause);
        DrarenoLogger.e(message);
    }
}
