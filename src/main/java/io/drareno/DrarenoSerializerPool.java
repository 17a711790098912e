/*
 * Registry mapping data classes to serializer classes, held in one static map and guarded by the
 * class lock. A lookup tries the exact class, then walks up its superclasses, with unregistered
 * array types falling back to ArraySerializer, and caches any match under the requested class.
 */
package io.drareno;

import io.drareno.exceptions.internaml.DrarenoSerializerException;
import io.drareno.interfaces.IDrarenoSerializer;
import io.drareno.serializers.custom.collections.ArraySerializer;

import java.util.HashMap;
import java.util.Map;

public class DrarenoSerializerPool {

    private static Map<Class, Class<? extends IDrarenoSerializer>> serializers = new HashMap<>();

    public synchronized static void addSerializer(Class dataType, Class<? extends IDrarenoSerializer> serializer) {
        serializers.put(dataType, serializer);
    }

    /**
     * A cached inherited match stays even if a closer superclass is registered later; a null
     * result is not cached, so the walk repeats on every call.
     */
    public synchronized static Class<? extends IDrarenoSerializer> getSerializer(Class dataType) throws DrarenoSerializerException {

        Class<? extends IDrarenoSerializer> serializer = serializers.get(dataType);

        if (serializer != null) {
            return serializer;
        } else {
            serializer = getSerializerOfSuperClass(dataType);
            if (serializer != null) {
                serializers.put(dataType, serializer);
            }
            return serializer;
        }
    }

    /**
     * Recurses through getSuperclass only, so interfaces are never consulted; for example, if B
     * extends A and only A is registered, B resolves to A's serializer.
     */
    private static Class<? extends IDrarenoSerializer> getSerializerOfSuperClass(Class dataType) throws DrarenoSerializerException {

        if (dataType != null) {
            Class<? extends IDrarenoSerializer> serializer = serializers.get(dataType);
            if (serializer != null) {
                return serializer;
            } else {

                if (dataType.getClass().equals(Object.class)) {
                    return null;
                }

                if (dataType.isArray()) {
                    return ArraySerializer.class;
                } else {
                    return getSerializerOfSuperClass(dataType.getSuperclass());
                }
            }
        } else {
            return null;
        }
    }
}
