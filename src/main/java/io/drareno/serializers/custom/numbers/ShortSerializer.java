/*
 * Converts a Short wrapper to a primitive short and back without any range change; serialize
 * refuses null.
 */
package io.drareno.serializers.custom.numbers;

import io.drareno.exceptions.DrarenoRequiredException;
import io.drareno.serializers.DrarenoSerializeToShort;

import java.util.Map;

public class ShortSerializer extends DrarenoSerializeToShort<Short> {

    @Override
    public short serialize(Short src, Map<String, Object> metaData) {
        // Null has no short value, so it becomes a required-value error instead of an unboxing
        // NullPointerException.
        if (src == null) {
            throw new DrarenoRequiredException("The value of a primitive wrapper object can not be null.");
        }

        return src;
    }

    @Override
    public Short deserialize(short src, Map<String, Object> metaData) {
        return src;
    }
}
