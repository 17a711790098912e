/*
 * Passes a Long through as a primitive long and back, keeping the full 64-bit range; the metadata
 * map is ignored in both directions.
 */
package io.drareno.serializers.custom.numbers;

import io.drareno.exceptions.DrarenoRequiredException;
import io.drareno.serializers.DrarenoSerializeToLong;

import java.util.Map;

public class LongSerializer extends DrarenoSerializeToLong<Long> {

    @Override
    public long serialize(Long src, Map<String, Object> metaData) {
        // Unboxing null would throw a NullPointerException, so a required-value error is raised
        // instead.
        if (src == null) {
            throw new DrarenoRequiredException("The value of a primitive wrapper object can not be null.");
        }

        return src;
    }

    @Override
    public Long deserialize(long src, Map<String, Object> metaData) {
        return src;
    }
}
