/*
 * Stores a URI as its string form and parses it back.
 */
package io.drareno.serializers.custom;

import io.drareno.serializers.DrarenoSerializeToString;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

public class URISerializer extends DrarenoSerializeToString<URI> {

    @Override
    public String serialize(URI src, Map<String, Object> metaData) {
        // src is non-null here because serializeToValue filters null first.
        return src.toString();
    }

    @Override
    public URI deserialize(String src, Map<String, Object> metaData) {
        try {
            return new URI(src);
        } catch (URISyntaxException e) {
            // On invalid syntax the stack trace is printed and null is returned.
            e.printStackTrace();
        }

        return null;
    }
}
