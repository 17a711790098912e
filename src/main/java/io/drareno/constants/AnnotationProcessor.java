/*
 * Two-state switch whose constants are declared as DISABLED first, then ENABLED.
 */
package io.drareno.constants;

public enum AnnotationProcessor {
    DISABLED, ENABLED
}
