/*
 * Base for serializers that turn a value into a char and back. setUp sets the output kind to CHAR,
 * and subclasses supply both conversions.
 */
package io.drareno.serializers;

import io.drareno.constants.Type;

import java.util.Map;

public abstract class DrarenoSerializeToChar<IN> extends DrarenoBaseSerialize {

    @Override
    protected void setUp() {
        super.setUp();
        setOutputType(Type.CHAR);
    }

    public abstract char serialize(IN src, Map<String, Object> metaData);

    public abstract IN deserialize(char src, Map<String, Object> metaData);

    /**
     * Writes the value's runtime class into metaData before converting; deserializeFromValue
     * passes straight through with no type lookup.
     */
    public final char serializeToValue(IN src, Map<String, Object> metaData) {
        addType(src, metaData);
        return serialize(src, metaData);
    }

    public final IN deserializeFromValue(char src, Map<String, Object> metaData) {
        return deserialize(src, metaData);
    }
}
