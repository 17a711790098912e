/*
 * Checks that an integer is non-null and strictly above a limit taken from the annotation;
 * initialize must run before isValid or errorMessage.
 */
package io.drareno.validator.custom;

import io.drareno.validator.DrarenoValidator;

public class MinValidator extends DrarenoValidator<Min, Integer> {

    private int min;

    @Override
    public void initialize(Min constraintAnnotation) {
        min = constraintAnnotation.value();
    }

    @Override
    public boolean isValid(Integer object) {
        // With a limit of 5, 6 passes and 5 fails.
        return object != null && object > min;
    }

    @Override
    public String errorMessage() {
        return "Value must be bigger then " + min + " value";
    }

}
