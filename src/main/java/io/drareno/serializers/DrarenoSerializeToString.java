/*
 * Base for serializers that store a value as text. Both directions check for null, so subclass
 * conversions only ever receive non-null input.
 */
package io.drareno.serializers;

import io.drareno.constants.Type;

import java.util.Map;

public abstract class DrarenoSerializeToString<IN> extends DrarenoBaseSerialize {

    @Override
    protected void setUp() {
        super.setUp();
        // Clears the flag that defaults to true in the base class, so text output is marked apart
        // from the primitive kinds.
        isValidJson = false;
        setOutputType(Type.STRING);
    }

    public abstract String serialize(IN src, Map<String, Object> metaData);

    public abstract IN deserialize(String src, Map<String, Object> metaData);

    public final String serializeToValue(IN src, Map<String, Object> metaData) {
        // A null value yields null without touching metaData or calling serialize.
        if (src != null) {
            addType(src, metaData);
            return serialize(src, metaData);
        }
        return null;
    }

    public final IN deserializeFromValue(String src, Map<String, Object> metaData) {
        // Both a null reference and the text "null" return null without calling deserialize.
        if (src != null && !src.equals("null")) {
            return deserialize(src, metaData);
        }
        return null;
    }
}
