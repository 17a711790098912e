/*
 * Maps an Integer wrapper to a primitive int and back by plain unboxing and boxing; only serialize
 * inspects its input.
 */
package io.drareno.serializers.custom.numbers;

import io.drareno.exceptions.DrarenoRequiredException;
import io.drareno.serializers.DrarenoSerializeToInt;

import java.util.Map;

public class IntegerSerializer extends DrarenoSerializeToInt<Integer> {

    @Override
    public int serialize(Integer src, Map<String, Object> metaData) {
        // Rejects null, the one Integer value that has no int counterpart.
        if (src == null) {
            throw new DrarenoRequiredException("The value of a primitive wrapper object can not be null.");
        }

        return src;
    }

    @Override
    public Integer deserialize(int src, Map<String, Object> metaData) {
        return src;
    }
}
