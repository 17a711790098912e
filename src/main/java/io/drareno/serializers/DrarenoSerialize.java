package io.drareno.serializers;

import java.util.Map;

/**
 * This class should be extended when creating custom serializers.
 * Use {@link #addType(Object, Map)} to add the type to the meta data.
 *
 */
public abstract class DrarenoSerialize<IN, OUT> extends DrarenoBaseSerialize {

    @Override
    protected void setUp() {
        super.setUp();
    }

    public abstract OUT serialize(IN src, Map<String, Object> metaData);

    public abstract IN deserialize(OUT src, Map<String, Object> metaData);

    public final OUT serializeToValue(IN src, Map<String, Object> metaData) {
        if (src != null) {
            addType(src, metaData);
            return serialize(src, metaData);
        }

        return null;
    }

    public final IN deserializeFromValue(OUT src, Map<String, Object> metaData) {
        return deserialize(src, metaData);
    }
}
