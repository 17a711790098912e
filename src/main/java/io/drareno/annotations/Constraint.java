/*
 * Marks annotation types, kept at runtime, with a validatedBy class that reflection can read from
 * them.
 */
package io.drareno.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.ANNOTATION_TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface Constraint {
   Class validatedBy();
}
