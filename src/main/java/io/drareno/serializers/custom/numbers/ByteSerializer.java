/*
 * Converts a Byte wrapper to a primitive byte and back; serialize rejects null, and deserialize
 * simply boxes the primitive.
 */
package io.drareno.serializers.custom.numbers;

import io.drareno.exceptions.DrarenoRequiredException;
import io.drareno.serializers.DrarenoSerializeToByte;

import java.util.Map;

public class ByteSerializer extends DrarenoSerializeToByte<Byte> {

    @Override
    public byte serialize(Byte src, Map<String, Object> metaData) {
        // Without this check the unboxing return would throw a NullPointerException instead of the
        // required-value error.
        if (src == null) {
            throw new DrarenoRequiredException("The value of a primitive wrapper object can not be null.");
        }

        return src;
    }

    @Override
    public Byte deserialize(byte src, Map<String, Object> metaData) {
        return src;
    }
}
