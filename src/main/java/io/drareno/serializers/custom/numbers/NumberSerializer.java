/*
 * Serializes any Number subtype to JSON text through JsonConverter and parses it back into
 * inputClass, so inputClass must name the concrete number type.
 */
package io.drareno.serializers.custom.numbers;

import io.drareno.converters.JsonConverter;
import io.drareno.exceptions.DrarenoRequiredException;
import io.drareno.serializers.DrarenoSerializeToString;

import java.util.Map;

public class NumberSerializer<E extends Number> extends DrarenoSerializeToString<E> {

    @Override
    protected void setUp() {
        super.setUp();

        // Assigned after super.setUp() so that this flag, marking the output as valid JSON, is the
        // value left in place.
        isValidJson = true;
    }

    @Override
    public String serialize(E src, Map<String, Object> metaData) {
        if (src == null) {
            throw new DrarenoRequiredException("The value of object can not be null.");
        }

        return JsonConverter.toJson(src);
    }

    @Override
    public E deserialize(String src, Map<String, Object> metaData) {
        // The cast is unchecked, so the result matches E only when inputClass does.
        return (E) JsonConverter.fromJson(src, inputClass);
    }
}
