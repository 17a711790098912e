/*
 * Base for serializers that turn a value into an int and back. setUp sets the output kind to INT,
 * and subclasses supply both conversions.
 */
package io.drareno.serializers;

import io.drareno.constants.Type;

import java.util.Map;

public abstract class DrarenoSerializeToInt<IN> extends DrarenoBaseSerialize {

    @Override
    protected void setUp() {
        super.setUp();
        setOutputType(Type.INT);
    }

    public abstract int serialize(IN src, Map<String, Object> metaData);

    public abstract IN deserialize(int src, Map<String, Object> metaData);

    /**
     * Records the runtime class first, then converts.
     */
    public final int serializeToValue(IN src, Map<String, Object> metaData) {
        addType(src, metaData);
        // This also sets the output kind on every serialize, so it reads INT after this call even
        // if setUp never ran.
        setOutputType(Type.INT);
        return serialize(src, metaData);
    }

    public final IN deserializeFromValue(int src, Map<String, Object> metaData) {
        return deserialize(src, metaData);
    }
}
