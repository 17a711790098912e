/*
 * Rejects only null values; the annotation carries no settings, so initialize leaves the validator
 * unchanged.
 */
package io.drareno.validator.custom;

import io.drareno.validator.DrarenoValidator;

public class NotNullValidator extends DrarenoValidator<NotNull, Object> {

    @Override
    public void initialize(NotNull constraintAnnotation) {
        //nothing to do here
    }

    @Override
    public boolean isValid(Object object) {
        return object != null;
    }

    @Override
    public String errorMessage() {
        return "value can not be null";
    }

}
