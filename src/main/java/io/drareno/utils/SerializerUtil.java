/*
 * Resolves which serializer class applies to a property or a type, and which stored type a
 * serializer class produces. A serializer declared in the property schema takes precedence over
 * one registered in DrarenoSerializerPool. Return types and class names are memoised in two static
 * HashMaps that all callers share; entries are added on first request and never removed.
 */
package io.drareno.utils;

import io.drareno.DrarenoSerializerPool;
import io.drareno.constants.Type;
import io.drareno.exceptions.internaml.DrarenoSerializerException;
import io.drareno.interfaces.IDrarenoSerializer;
import io.drareno.schemas.PropertySchema;
import io.drareno.serializers.DrarenoBaseSerialize;
import io.drareno.serializers.DrarenoSerializeToBoolean;
import io.drareno.serializers.DrarenoSerializeToByte;
import io.drareno.serializers.DrarenoSerializeToChar;
import io.drareno.serializers.DrarenoSerializeToDouble;
import io.drareno.serializers.DrarenoSerializeToFloat;
import io.drareno.serializers.DrarenoSerializeToInt;
import io.drareno.serializers.DrarenoSerializeToLong;
import io.drareno.serializers.DrarenoSerializeToShort;
import io.drareno.serializers.DrarenoSerializeToString;

import java.util.HashMap;
import java.util.Map;

public class SerializerUtil {
    /**
     * Returns the schema's serializer if it names one; otherwise asks the pool by field type, and
     * a pool failure propagates as DrarenoSerializerException.
     */
    public static Class<? extends IDrarenoSerializer> getSerializer(PropertySchema propertySchema, Class fieldType) throws DrarenoSerializerException {
        Class<? extends IDrarenoSerializer> serializerClass = propertySchema.getSerializerClass();
        if (serializerClass != null) {
            return serializerClass;
        }

        //fieldType should be the raw type of the field.
        return DrarenoSerializerPool.getSerializer(fieldType);
    }

    /**
     * Same pool lookup, but a DrarenoSerializerException becomes null, so callers test for null
     * instead of catching.
     */
    public static Class<? extends IDrarenoSerializer> getSerializer(Class clazz) {
        try {
            return DrarenoSerializerPool.getSerializer(clazz);
        } catch (DrarenoSerializerException e) {
            return null;
        }
    }

    private static Map<Class, Type> serializerReturnTypes = new HashMap<>();

    /**
     * Computes the type once per class. UNKNOWN results are cached too, because
     * getSerializerReturnType never returns null.
     */
    public static Type dataTypeOfSerializedObject(Class<? extends IDrarenoSerializer> clazz) {
        Type type = serializerReturnTypes.get(clazz);
        if (type == null) {
            type = getSerializerReturnType(clazz);
            serializerReturnTypes.put(clazz, type);
        }

        return type;
    }

    /**
     * Walks up the superclass chain until it reaches a direct subclass of DrarenoBaseSerialize,
     * which names the stored type. Example: a class extending DrarenoSerializeToLong recurses to
     * DrarenoSerializeToLong, whose superclass is DrarenoBaseSerialize, giving LONG. Any other
     * direct subclass, DrarenoBaseSerialize itself, or a chain that ends without it gives UNKNOWN.
     */
    private static Type getSerializerReturnType(Class clazz) {
        Class superClass = clazz.getSuperclass();
        if (clazz == DrarenoBaseSerialize.class) {
            return Type.UNKNOWN;
        } else if (superClass == DrarenoBaseSerialize.class) {
            if (clazz == DrarenoSerializeToChar.class) {
                return Type.CHAR;
            } else if (clazz == DrarenoSerializeToShort.class) {
                return Type.SHORT;
            } else if (clazz == DrarenoSerializeToInt.class) {
                return Type.INT;
            } else if (clazz == DrarenoSerializeToLong.class) {
                return Type.LONG;
            } else if (clazz == DrarenoSerializeToFloat.class) {
                return Type.FLOAT;
            } else if (clazz == DrarenoSerializeToDouble.class) {
                return Type.DOUBLE;
            } else if (clazz == DrarenoSerializeToString.class) {
                return Type.STRING;
            } else if (clazz == DrarenoSerializeToByte.class) {
                return Type.BYTE;
            } else if (clazz == DrarenoSerializeToBoolean.class) {
                return Type.BOOLEAN;
            } else {
                return Type.UNKNOWN;
            }
        } else if (superClass == null) {
            // a serializer that implements IDrarenoSerializer directly
            return Type.UNKNOWN;
        } else {
            return getSerializerReturnType(superClass);
        }
    }

    private static Map<Class<? extends IDrarenoSerializer>, String> serializerClassNames = new HashMap<>();

    /**
     * Returns serializerClass.getName(), which is stored after the first request and served from
     * the map afterwards.
     */
    public static String serializerClassName(Class<? extends IDrarenoSerializer> serializerClass) {
        String name = serializerClassNames.get(serializerClass);
        if (name != null) {
            return name;
        }

        name = serializerClass.getName();
        serializerClassNames.put(serializerClass, name);

        return name;
    }
}
