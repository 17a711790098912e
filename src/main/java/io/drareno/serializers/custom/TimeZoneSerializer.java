/*
 * Stores a TimeZone as a JSON string through JsonConverter and reads it back as a TimeZone; the
 * null handling comes from the string base class.
 */
package io.drareno.serializers.custom;

import io.drareno.converters.JsonConverter;
import io.drareno.serializers.DrarenoSerializeToString;

import java.util.Map;
import java.util.TimeZone;

public class TimeZoneSerializer extends DrarenoSerializeToString<TimeZone> {

    @Override
    public String serialize(TimeZone src, Map<String, Object> metaData) {
        return JsonConverter.toJson(src);
    }

    @Override
    public TimeZone deserialize(String src, Map<String, Object> metaData) {
        return JsonConverter.fromJson(src, TimeZone.class);
    }
}
