/*
 * Base for serializers that turn a value into a byte and back. setUp sets the output kind to BYTE,
 * and subclasses supply both conversions.
 */
package io.drareno.serializers;

import io.drareno.constants.Type;

import java.util.Map;

public abstract class DrarenoSerializeToByte<IN> extends DrarenoBaseSerialize {

    @Override
    protected void setUp() {
        super.setUp();
        setOutputType(Type.BYTE);
    }

    public abstract byte serialize(IN src, Map<String, Object> metaData);

    public abstract IN deserialize(byte src, Map<String, Object> metaData);

    /**
     * Writes the value's runtime class into metaData before converting; deserializeFromValue
     * passes straight through with no type lookup.
     */
    public final byte serializeToValue(IN src, Map<String, Object> metaData) {
        addType(src, metaData);
        return serialize(src, metaData);
    }

    public final IN deserializeFromValue(byte src, Map<String, Object> metaData) {
        return deserialize(src, metaData);
    }
}
