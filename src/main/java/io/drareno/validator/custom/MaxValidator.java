/*
 * Checks that an integer is non-null and strictly below a limit taken from the annotation;
 * initialize must run before isValid or errorMessage.
 */
package io.drareno.validator.custom;

import io.drareno.validator.DrarenoValidator;

public class MaxValidator extends DrarenoValidator<Max, Integer> {

    private int max;

    @Override
    public void initialize(Max constraintAnnotation) {
        max = constraintAnnotation.value();
    }

    @Override
    public boolean isValid(Integer object) {
        // With a limit of 10, 9 passes and 10 fails.
        return object != null && object < max;
    }

    @Override
    public String errorMessage() {
        return "Value must be smaller then " + max + " value";
    }

}
