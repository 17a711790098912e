/*
 * Base for serializers that turn a value into a short and back. setUp sets the output kind to
 * SHORT, and subclasses supply both conversions.
 */
package io.drareno.serializers;

import io.drareno.constants.Type;

import java.util.Map;

public abstract class DrarenoSerializeToShort<IN> extends DrarenoBaseSerialize {

    @Override
    protected void setUp() {
        super.setUp();
        setOutputType(Type.SHORT);
    }

    public abstract short serialize(IN src, Map<String, Object> metaData);

    public abstract IN deserialize(short src, Map<String, Object> metaData);

    /**
     * Records the runtime class first, then converts.
     */
    public final short serializeToValue(IN src, Map<String, Object> metaData) {
        addType(src, metaData);
        return serialize(src, metaData);
    }

    public final IN deserializeFromValue(short src, Map<String, Object> metaData) {
        // The output kind is also set to SHORT on every deserialize, so it holds even if setUp
        // never ran.
        setOutputType(Type.SHORT);
        return deserialize(src, metaData);
    }
}
