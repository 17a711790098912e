/*
 * Unchecked migration failure. Every constructor passes its arguments to the base class unchanged,
 * with no added prefix.
 */
package io.drareno.exceptions;

public class DrarenoMigrationException extends DrarenoException {
    public DrarenoMigrationException() {
        super();
    }
    public DrarenoMigrationException(String message) {
        super(message);
    }
    public DrarenoMigrationException(Throwable cause) {
        super(cause);
    }
    public DrarenoMigrationException(String message, Throwable cause) {
        super(message, cause);
    }
}
