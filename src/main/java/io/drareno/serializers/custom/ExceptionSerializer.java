/*
 * Stores an exception as a JSON string through JsonConverter and reads it back as the class in
 * inputClass.
 */
package io.drareno.serializers.custom;

import io.drareno.converters.JsonConverter;
import io.drareno.serializers.DrarenoSerializeToString;

import java.util.Map;

public class ExceptionSerializer extends DrarenoSerializeToString<Exception> {

    @Override
    public String serialize(Exception src, Map<String, Object> metaData) {
        return JsonConverter.toJson(src);
    }

    @Override
    public Exception deserialize(String src, Map<String, Object> metaData) {
        // setInputType must already hold the concrete exception type, since that class decides
        // what JsonConverter builds.
        return (Exception) JsonConverter.fromJson(src, inputClass);
    }
}
