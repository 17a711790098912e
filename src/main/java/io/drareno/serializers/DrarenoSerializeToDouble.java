/*
 * Base for serializers that turn a value into a double and back. setUp sets the output kind to
 * DOUBLE, and subclasses supply both conversions.
 */
package io.drareno.serializers;

import io.drareno.constants.Type;

import java.util.Map;

public abstract class DrarenoSerializeToDouble<IN> extends DrarenoBaseSerialize {

    @Override
    protected void setUp() {
        super.setUp();
        setOutputType(Type.DOUBLE);
    }

    public abstract double serialize(IN src, Map<String, Object> metaData);

    public abstract IN deserialize(double src, Map<String, Object> metaData);

    /**
     * Writes the value's runtime class into metaData before converting; deserializeFromValue
     * passes straight through with no type lookup.
     */
    public final double serializeToValue(IN src, Map<String, Object> metaData) {
        addType(src, metaData);
        return serialize(src, metaData);
    }

    public final IN deserializeFromValue(double src, Map<String, Object> metaData) {
        return deserialize(src, metaData);
    }
}
