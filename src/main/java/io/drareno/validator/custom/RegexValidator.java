/*
 * Accepts a string only when it is non-null and matches the pattern read from the annotation in
 * initialize.
 */
package io.drareno.validator.custom;

import io.drareno.validator.DrarenoValidator;

public class RegexValidator extends DrarenoValidator<Regex, String> {

    private String regularExpression;

    @Override
    public void initialize(Regex constraintAnnotation) {
        regularExpression = constraintAnnotation.value();
    }

    @Override
    public boolean isValid(String object) {
        // String.matches needs the whole string to match, so pattern "a+" rejects "baa".
        return object != null && object.matches(regularExpression);
    }

    @Override
    public String errorMessage() {
        return "String does not match the regular expression";
    }

}
