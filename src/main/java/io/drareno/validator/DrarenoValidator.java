package io.drareno.validator;

import io.drareno.exceptions.DrarenoValidatorException;

import java.lang.annotation.Annotation;

/**
 *
 * @param <A> annotation
 * @param <T> object type
 */
public abstract class DrarenoValidator<A extends Annotation, T> {

    public abstract void initialize(A constraintAnnotation);

    public abstract boolean isValid(T object);

    public String errorMessage() {
        return "Validator exception";
    }

    // one cached instance serves every field: initialize and isValid must not interleave with another thread's
    public final synchronized void validate(A constraintAnnotation, T object) throws DrarenoValidatorException {
        // Runs again on every call, so isValid sees this call's annotation rather than one left
        // over from an earlier field.
        initialize(constraintAnnotation);
        if (!isValid(object)) {
            // Only a false result throws, and it carries errorMessage().
            throw new DrarenoValidatorException(errorMessage());
        }
    }

}
