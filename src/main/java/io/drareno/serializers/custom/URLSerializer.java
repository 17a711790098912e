/*
 * Stores a URL as its string form and parses it back.
 */
package io.drareno.serializers.custom;

import io.drareno.serializers.DrarenoSerializeToString;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

public class URLSerializer extends DrarenoSerializeToString<URL> {

    @Override
    public String serialize(URL src, Map<String, Object> metaData) {
        // src is non-null here because serializeToValue filters null first.
        return src.toString();
    }

    @Override
    public URL deserialize(String src, Map<String, Object> metaData) {
        try {
            return new URL(src);
        } catch (MalformedURLException e) {
            // On malformed text the stack trace is printed and null is returned.
            e.printStackTrace();
        }

        return null;
    }
}
