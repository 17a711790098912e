/*
 * Base for serializers that turn a value into a boolean and back. setUp sets the output kind to
 * BOOLEAN, and subclasses supply both conversions.
 */
package io.drareno.serializers;

import io.drareno.constants.Type;

import java.util.Map;

public abstract class DrarenoSerializeToBoolean<IN> extends DrarenoBaseSerialize {

    @Override
    protected void setUp() {
        super.setUp();
        setOutputType(Type.BOOLEAN);
    }

    public abstract boolean serialize(IN src, Map<String, Object> metaData);

    public abstract IN deserialize(boolean src, Map<String, Object> metaData);

    /**
     * Writes the value's runtime class into metaData before converting; deserializeFromValue
     * passes straight through with no type lookup.
     */
    public final boolean serializeToValue(IN src, Map<String, Object> metaData) {
        addType(src, metaData);
        return serialize(src, metaData);
    }

    public final IN deserializeFromValue(boolean src, Map<String, Object> metaData) {
        return deserialize(src, metaData);
    }
}
