/*
 * Stores a Calendar as a JSON string through JsonConverter and reads it back as a Calendar; the
 * null handling comes from the string base class.
 */
package io.drareno.serializers.custom;

import io.drareno.converters.JsonConverter;
import io.drareno.serializers.DrarenoSerializeToString;

import java.util.Calendar;
import java.util.Map;

public class CalendarSerializer extends DrarenoSerializeToString<Calendar> {

    @Override
    public String serialize(Calendar src, Map<String, Object> metaData) {
        return JsonConverter.toJson(src);
    }

    @Override
    public Calendar deserialize(String src, Map<String, Object> metaData) {
        return JsonConverter.fromJson(src, Calendar.class);
    }
}
