/*
 * Property-schema lookup failure that extends Throwable directly and carries the IDrarenoException
 * tag.
 */
package io.drareno.exceptions;

import io.drareno.interfaces.IDrarenoException;

/**
 * Being a checked Throwable outside Exception, it must be declared, and catching Exception does
 * not catch it.
 */
public class DrarenoPropertySchemaNotFoundException extends Throwable implements IDrarenoException {
    public DrarenoPropertySchemaNotFoundException() {
        super();
    }
    public DrarenoPropertySchemaNotFoundException(String message) {
        super(message);
    }
    public DrarenoPropertySchemaNotFoundException(Throwable cause) {
        super(cause);
    }
    public DrarenoPropertySchemaNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
