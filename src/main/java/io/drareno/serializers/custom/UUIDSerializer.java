/*
 * Stores a UUID as its standard string form and parses it back.
 */
package io.drareno.serializers.custom;

import io.drareno.serializers.DrarenoSerializeToString;

import java.util.Map;
import java.util.UUID;

public class UUIDSerializer extends DrarenoSerializeToString<UUID> {

    @Override
    public String serialize(UUID src, Map<String, Object> metaData) {
        return src.toString();
    }

    @Override
    public UUID deserialize(String src, Map<String, Object> metaData) {
        // Malformed text is not caught here, so the IllegalArgumentException from UUID.fromString
        // reaches the caller.
        return UUID.fromString(src);
    }
}
