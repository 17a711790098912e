/*
 * Schema-lookup failure that extends Throwable directly and is tagged with IDrarenoException; it
 * is neither an Exception nor an Error.
 */
package io.drareno.exceptions;

import io.drareno.interfaces.IDrarenoException;

/**
 * Because it is a checked Throwable, methods must declare it, and a catch of Exception or
 * RuntimeException does not catch it.
 */
public class DrarenoClassesSchemaNotFoundException extends Throwable implements IDrarenoException {
    public DrarenoClassesSchemaNotFoundException() {
        super();
    }
    public DrarenoClassesSchemaNotFoundException(String message) {
        super(message);
    }
    public DrarenoClassesSchemaNotFoundException(Throwable cause) {
        super(cause);
    }
    public DrarenoClassesSchemaNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
