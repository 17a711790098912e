/*
 * Base for serializers that turn a value into a float and back. setUp sets the output kind to
 * FLOAT, and subclasses supply both conversions.
 */
package io.drareno.serializers;

import io.drareno.constants.Type;

import java.util.Map;

public abstract class DrarenoSerializeToFloat<IN> extends DrarenoBaseSerialize {

    @Override
    protected void setUp() {
        super.setUp();
        setOutputType(Type.FLOAT);
    }

    public abstract float serialize(IN src, Map<String, Object> metaData);

    public abstract IN deserialize(float src, Map<String, Object> metaData);

    /**
     * Writes the value's runtime class into metaData before converting; deserializeFromValue
     * passes straight through with no type lookup.
     */
    public final float serializeToValue(IN src, Map<String, Object> metaData) {
        addType(src, metaData);
        return serialize(src, metaData);
    }

    public final IN deserializeFromValue(float src, Map<String, Object> metaData) {
        return deserialize(src, metaData);
    }
}
