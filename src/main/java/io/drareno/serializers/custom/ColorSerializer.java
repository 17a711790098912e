/*
 * Stores an android Color as a JSON string through JsonConverter and reads it back as a Color; the
 * null handling comes from the string base class.
 */
package io.drareno.serializers.custom;

import android.graphics.Color;

import io.drareno.converters.JsonConverter;
import io.drareno.serializers.DrarenoSerializeToString;

import java.util.Map;

public class ColorSerializer extends DrarenoSerializeToString<Color> {

    @Override
    public String serialize(Color src, Map<String, Object> metaData) {
        return JsonConverter.toJson(src);
    }

    @Override
    public Color deserialize(String src, Map<String, Object> metaData) {
        return JsonConverter.fromJson(src, Color.class);
    }
}
