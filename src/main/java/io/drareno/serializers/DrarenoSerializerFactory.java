/*
 * Hands out one cached instance per serializer class. On the first request it builds the instance
 * with the no-argument constructor, runs setUp once and stores it. The method is synchronized, so
 * concurrent first calls do not build two instances. Every caller of a given class shares that
 * instance's fields, such as inputClass.
 */
package io.drareno.serializers;

import io.drareno.interfaces.IDrarenoSerializer;

import java.util.HashMap;
import java.util.Map;

/**
 * This is for internal Drareno use only.
 *
 */
public class DrarenoSerializerFactory {

    private static Map<Class<? extends IDrarenoSerializer>, DrarenoBaseSerialize> serializers = new HashMap<>();

    public static synchronized DrarenoBaseSerialize getSerializer(Class<? extends IDrarenoSerializer> serializer) {
        try {
            DrarenoBaseSerialize ser = serializers.get(serializer);

            if (ser != null) {
                return ser;
            }

            // On an instantiation or access failure, the stack trace is printed, nothing is cached
            // and null is returned, so a later call tries again.
            ser = (DrarenoBaseSerialize) serializer.newInstance();
            ser.setUp();
            serializers.put(serializer, ser);

            return ser;
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return null;
    }
}
