/*
 * Accepts a date only when it is non-null and strictly earlier than the current time, which is
 * read again at each isValid call.
 */
package io.drareno.validator.custom;

import io.drareno.validator.DrarenoValidator;

import java.util.Date;

public class PastValidator extends DrarenoValidator<Past, Date> {

    @Override
    public void initialize(Past constraintAnnotation) {
        //nothing to do
    }

    @Override
    public boolean isValid(Date object) {
        return object != null && object.before(new Date());
    }

    @Override
    public String errorMessage() {
        return "date value must be in the past";
    }

}
