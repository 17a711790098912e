/*
 * Generic fallback that stores any value as a JSON string and reads it back as inputClass, so
 * setInputType must be called before deserializing.
 */
package io.drareno.serializers.custom;

import io.drareno.converters.JsonConverter;
import io.drareno.serializers.DrarenoSerializeToString;

import java.util.Map;

public class JSONSerializer<T> extends DrarenoSerializeToString<T> {
    @Override
    public String serialize(T src, Map<String, Object> metaData) {
        return JsonConverter.toJson(src);
    }

    @Override
    public T deserialize(String src, Map<String, Object> metaData) {
        return (T) JsonConverter.fromJson(src, inputClass);
    }
}
