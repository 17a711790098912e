/*
 * Stores a Class by its fully qualified name and loads it back with Class.forName.
 */
package io.drareno.serializers.custom;

import io.drareno.serializers.DrarenoSerializeToString;

import java.util.Map;

public class ClassSerializer extends DrarenoSerializeToString<Class> {

    @Override
    public String serialize(Class src, Map<String, Object> metaData) {
        return src.getName();
    }

    @Override
    public Class deserialize(String src, Map<String, Object> metaData) {
        try {
            // If no class of that name can be loaded, the stack trace is printed and null is
            // returned.
            return Class.forName(src);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
}
