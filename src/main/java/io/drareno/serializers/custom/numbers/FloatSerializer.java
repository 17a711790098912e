/*
 * Unboxes a Float on serialize and boxes the float on deserialize, with no rounding or conversion
 * in either direction.
 */
package io.drareno.serializers.custom.numbers;

import io.drareno.exceptions.DrarenoRequiredException;
import io.drareno.serializers.DrarenoSerializeToFloat;

import java.util.Map;

public class FloatSerializer extends DrarenoSerializeToFloat<Float> {

    @Override
    public float serialize(Float src, Map<String, Object> metaData) {
        // A null wrapper raises the required-value exception before unboxing could throw.
        if (src == null) {
            throw new DrarenoRequiredException("The value of a primitive wrapper object can not be null.");
        }

        return src;
    }

    @Override
    public Float deserialize(float src, Map<String, Object> metaData) {
        return src;
    }
}
