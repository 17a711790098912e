/*
 * Stores a Timestamp as its milliseconds since the epoch and rebuilds it from that long.
 */
package io.drareno.serializers.custom;

import io.drareno.serializers.DrarenoSerializeToLong;

import java.sql.Timestamp;
import java.util.Map;

public class TimestampSerializer extends DrarenoSerializeToLong<Timestamp> {

    @Override
    public long serialize(Timestamp src, Map<String, Object> metaData) {
        if (src != null) {
            return src.getTime();
        }
        // A null Timestamp becomes 0, which deserializes to a Timestamp at the epoch rather than
        // null.
        return 0;
    }

    @Override
    public Timestamp deserialize(long src, Map<String, Object> metaData) {
        return new Timestamp(src);
    }
}
