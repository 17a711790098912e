/*
 * Stores a Locale as a JSON string through JsonConverter and reads it back as a Locale; the null
 * handling comes from the string base class.
 */
package io.drareno.serializers.custom;

import io.drareno.converters.JsonConverter;
import io.drareno.serializers.DrarenoSerializeToString;

import java.util.Locale;
import java.util.Map;

public class LocaleSerializer extends DrarenoSerializeToString<Locale> {

    @Override
    public String serialize(Locale src, Map<String, Object> metaData) {
        return JsonConverter.toJson(src);
    }

    @Override
    public Locale deserialize(String src, Map<String, Object> metaData) {
        return JsonConverter.fromJson(src, Locale.class);
    }
}
