/*
 * Marks a field or parameter with the Past constraint. It is kept at run time so that
 * PastValidator, named in its Constraint annotation, can check it.
 */
package io.drareno.validator.custom;

import io.drareno.annotations.Constraint;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = PastValidator.class)
@Documented
public @interface Past {
}
