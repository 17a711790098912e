/*
 * Turns a Double into a primitive double and back; values pass through unchanged, so NaN and
 * infinities survive the round trip.
 */
package io.drareno.serializers.custom.numbers;

import io.drareno.exceptions.DrarenoRequiredException;
import io.drareno.serializers.DrarenoSerializeToDouble;

import java.util.Map;

public class DoubleSerializer extends DrarenoSerializeToDouble<Double> {

    @Override
    public double serialize(Double src, Map<String, Object> metaData) {
        // Null cannot unbox, so it is reported as a missing required value.
        if (src == null) {
            throw new DrarenoRequiredException("The value of a primitive wrapper object can not be null.");
        }

        return src;
    }

    @Override
    public Double deserialize(double src, Map<String, Object> metaData) {
        return src;
    }
}
