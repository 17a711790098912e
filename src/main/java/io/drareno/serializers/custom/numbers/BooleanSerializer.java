/*
 * Converts a Boolean wrapper to a primitive boolean and back, rejecting a null wrapper because a
 * primitive cannot hold it.
 */
package io.drareno.serializers.custom.numbers;

import io.drareno.exceptions.DrarenoRequiredException;
import io.drareno.serializers.DrarenoSerializeToBoolean;

import java.util.Map;

public class BooleanSerializer extends DrarenoSerializeToBoolean<Boolean> {

    @Override
    public boolean serialize(Boolean src, Map<String, Object> metaData) {
        // Checked before returning because unboxing a null Boolean would otherwise throw a
        // NullPointerException.
        if (src == null) {
            throw new DrarenoRequiredException("The value of a primitive wrapper object can not be null.");
        }

        return src;
    }

    @Override
    public Boolean deserialize(boolean src, Map<String, Object> metaData) {
        return src;
    }
}
