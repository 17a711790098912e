/*
 * Shared machinery for the collection serializers, which turns one element into a string and back
 * using the metadata map that element carries. On the way out, getValue asks SerializerUtil for a
 * serializer registered for the element's runtime class. If one exists, it runs that serializer
 * from DrarenoSerializerFactory, which may fill the element's metadata; if none exists, it writes
 * the element as plain text. On the way in, getDeserializedValue reads the class name under
 * "type", finds the same serializer and parses the string into the value type that serializer's
 * kind expects. newCollection builds the container that the subclasses fill.
 */
package io.drareno.serializers.custom.collections;

import io.drareno.constants.Type;
import io.drareno.interfaces.IDrarenoSerializer;
import io.drareno.serializers.DrarenoBaseSerialize;
import io.drareno.serializers.DrarenoSerialize;
import io.drareno.serializers.DrarenoSerializeToBoolean;
import io.drareno.serializers.DrarenoSerializeToByte;
import io.drareno.serializers.DrarenoSerializeToChar;
import io.drareno.serializers.DrarenoSerializeToDouble;
import io.drareno.serializers.DrarenoSerializeToFloat;
import io.drareno.serializers.DrarenoSerializeToInt;
import io.drareno.serializers.DrarenoSerializeToLong;
import io.drareno.serializers.DrarenoSerializeToShort;
import io.drareno.serializers.DrarenoSerializeToString;
import io.drareno.serializers.DrarenoSerializerFactory;
import io.drareno.utils.SerializerUtil;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

public abstract class DrarenoBaseCollectionSerializer<IN> extends DrarenoSerializeToString<IN> {

    @Override
    protected void setUp() {
        // Runs after super.setUp(), so whatever the parent sets isValidJson to is replaced with
        // true.
        super.setUp();
        isValidJson = true;
    }


    @Override
    public abstract String serialize(IN src, Map<String, Object> metaData);

    @Override
    public abstract IN deserialize(String src, Map<String, Object> metaData);

    /**
     * A new instance of the recorded collection class. List.of, Map.of and the unmodifiable collections have no
     * public no-argument constructor, and a recorded class may be gone: then the standard class takes the
     * elements, where the field accepts it.
     */
    protected Object newCollection(String className, Class<?> standardClass) throws ClassNotFoundException,
            NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
        try {
            // Only a public no-argument constructor is used; the fallback covers just
            // ClassNotFoundException and NoSuchMethodException, so other reflective failures go to
            // the caller.
            return Class.forName(className).getConstructor().newInstance();
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            // Example: with inputClass List and standardClass ArrayList the fallback is built,
            // while with inputClass LinkedList the original exception is rethrown.
            if (!inputClass.isAssignableFrom(standardClass)) {
                throw e;
            }
            return standardClass.getConstructor().newInstance();
        }
    }

    /**
     * A null element gives the text "null"; getTypeOfObject records "null" as its type, and
     * getDeserializedValue maps both back to null.
     */
    public String getValue(Object obj, Map<String, Object> metaData) {
        if (obj != null) {
            Class clazz = obj.getClass();
            // A non-null result means a registered serializer handles this class and may write its
            // own entries into metaData; with none, metaData stays empty and the caller adds the
            // class name.
            Class<? extends IDrarenoSerializer> serializerClass = SerializerUtil.getSerializer(clazz);
            if (serializerClass != null) {
                return getSerializedValue(obj, metaData, serializerClass);
            } else {
                return getPrimitiveValue(obj);
            }
        }
        return "null";
    }

    /**
     * Runs the element's registered serializer and turns its output into a string. The serializer
     * gets this serializer's localOnly flag and, when a user is set, the same owner and
     * permission. Kinds are tested in the order listed, and the first match wins. A null
     * serializer, or one of no listed kind, gives null.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private String getSerializedValue(Object obj, Map<String, Object> metaData, Class<? extends IDrarenoSerializer> serializerClass) {
        if (obj != null) {

            DrarenoBaseSerialize serializer = DrarenoSerializerFactory.getSerializer(serializerClass);

            if (serializer != null) {
                serializer.setLocalOnly(localOnly);
                if (user != null) {
                    serializer.setOwner(user, permission);
                }
            }

            if (serializer instanceof DrarenoSerializeToInt) {
                DrarenoSerializeToInt ser = (DrarenoSerializeToInt) serializer;
                return String.valueOf(ser.serializeToValue(obj, metaData));
            } else if (serializer instanceof DrarenoSerializeToFloat) {
                DrarenoSerializeToFloat ser = (DrarenoSerializeToFloat) serializer;
                return String.valueOf(ser.serializeToValue(obj, metaData));
            } else if (serializer instanceof DrarenoSerializeToDouble) {
                DrarenoSerializeToDouble ser = (DrarenoSerializeToDouble) serializer;
                return String.valueOf(ser.serializeToValue(obj, metaData));
            } else if (serializer instanceof DrarenoSerializeToLong) {
                DrarenoSerializeToLong ser = (DrarenoSerializeToLong) serializer;
                return String.valueOf(ser.serializeToValue(obj, metaData));
            } else if (serializer instanceof DrarenoSerializeToShort) {
                DrarenoSerializeToShort ser = (DrarenoSerializeToShort) serializer;
                return String.valueOf(ser.serializeToValue(obj, metaData));
            } else if (serializer instanceof DrarenoSerializeToBoolean) {
                DrarenoSerializeToBoolean ser = (DrarenoSerializeToBoolean) serializer;
                return String.valueOf(ser.serializeToValue(obj, metaData));
            } else if (serializer instanceof DrarenoSerializeToChar) {
                DrarenoSerializeToChar ser = (DrarenoSerializeToChar) serializer;
                return String.valueOf(ser.serializeToValue(obj, metaData));
            } else if (serializer instanceof DrarenoSerializeToByte) {
                DrarenoSerializeToByte ser = (DrarenoSerializeToByte) serializer;
                return String.valueOf(ser.serializeToValue(obj, metaData));
            } else if (serializer instanceof DrarenoSerializeToString) {
                DrarenoSerializeToString ser = (DrarenoSerializeToString) serializer;
                // A null output from a string serializer becomes the text "null", which
                // getDeserializedValue reads back as null.
                return getStringOrNullString(ser.serializeToValue(obj, metaData));
            } else if (serializer instanceof DrarenoSerialize) {
                DrarenoSerialize ser = (DrarenoSerialize) serializer;
                return String.valueOf(ser.serializeToValue(obj, metaData));
            }
        }
        return null;
    }

    /**
     * A String goes out unchanged, except that the text "null" comes back as Java null; any other
     * type uses String.valueOf, e.g. Integer 42 gives "42" and Boolean true gives "true".
     */
    private String getPrimitiveValue(Object obj) {
        if (Type.classToType(obj.getClass()) == Type.STRING) {
            String value = getStringOrNullString((String) obj);
            if (value.equals("null")) {
                return null;
            }
            return value;
        } else {
            return String.valueOf(obj);
        }
    }

    private String getStringOrNullString(String value) {
        if (value == null) {
            value = "null";
        }
        return value;
    }


    /**
     * The runtime class name, e.g. "java.lang.Integer", lets getDeserializedValue load the class
     * again with Class.forName; "null" marks a null element.
     */
    public String getTypeOfObject(Object obj) {
        if (obj == null) {
            return "null";
        }
        return obj.getClass().getName();
    }

    /**
     * Inverse of getValue for one element; metaData must hold the "type" written during
     * serialization. A value or type of "null" gives null before any class is loaded. A class with
     * a registered serializer gets the string parsed into that serializer's value type; otherwise
     * boxed primitives are parsed and a String is returned as is. A class matching none of these
     * gives null. A number string that does not parse throws NumberFormatException to the caller.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Object getDeserializedValue(String value, Map<String, Object> metaData) {
        // The "null" value check comes before metaData is read.
        if (value.equals("null")) {
            return null;
        }
        try {
            String className = (String) metaData.get("type");
            if (className.equals("null")) {
                return null;
            }
            Class type = Class.forName(className);
            Class serializerClass = SerializerUtil.getSerializer(type);
            if (serializerClass != null) {
                // Using AnotherSerializer
                DrarenoBaseSerialize serializer = DrarenoSerializerFactory.getSerializer(serializerClass);
                if (serializer != null) {
                    // The serializer receives the element's class as its input type, along with
                    // this serializer's localOnly flag.
                    serializer.setInputType(type);
                    serializer.setLocalOnly(localOnly);
                    if (serializer instanceof DrarenoSerializeToInt) {
                        DrarenoSerializeToInt ser = (DrarenoSerializeToInt) serializer;
                        return ser.deserializeFromValue(Integer.parseInt(value), metaData);
                    } else if (serializer instanceof DrarenoSerializeToString) {
                        DrarenoSerializeToString ser = (DrarenoSerializeToString) serializer;
                        return ser.deserializeFromValue(value, metaData);
                    } else if (serializer instanceof DrarenoSerializeToChar) {
                        DrarenoSerializeToChar ser = (DrarenoSerializeToChar) serializer;
                        // A char kind takes only the first character, e.g. "ab" gives 'a'; an
                        // empty string throws StringIndexOutOfBoundsException.
                        return ser.deserializeFromValue(value.charAt(0), metaData);
                    } else if (serializer instanceof DrarenoSerializeToShort) {
                        DrarenoSerializeToShort ser = (DrarenoSerializeToShort) serializer;
                        return ser.deserializeFromValue(Short.parseShort(value), metaData);
                    } else if (serializer instanceof DrarenoSerializeToLong) {
                        DrarenoSerializeToLong ser = (DrarenoSerializeToLong) serializer;
                        return ser.deserializeFromValue(Long.parseLong(value), metaData);
                    } else if (serializer instanceof DrarenoSerializeToFloat) {
                        DrarenoSerializeToFloat ser = (DrarenoSerializeToFloat) serializer;
                        return ser.deserializeFromValue(Float.parseFloat(value), metaData);
                    } else if (serializer instanceof DrarenoSerializeToDouble) {
                        DrarenoSerializeToDouble ser = (DrarenoSerializeToDouble) serializer;
                        return ser.deserializeFromValue(Double.parseDouble(value), metaData);
                    } else if (serializer instanceof DrarenoSerializeToByte) {
                        DrarenoSerializeToByte ser = (DrarenoSerializeToByte) serializer;
                        return ser.deserializeFromValue(Byte.parseByte(value), metaData);
                    } else if (serializer instanceof DrarenoSerializeToBoolean) {
                        DrarenoSerializeToBoolean ser = (DrarenoSerializeToBoolean) serializer;
                        return ser.deserializeFromValue(Boolean.parseBoolean(value), metaData);
                    } else if (serializer instanceof DrarenoSerialize) {
                        DrarenoSerialize ser = (DrarenoSerialize) serializer;
                        // For the generic kind, the parse is chosen by this collection
                        // serializer's own inputClass, not by the element class in type; with no
                        // match the method falls through to null.
                        if (inputClass == Integer.class) {
                            return ser.deserializeFromValue(Integer.valueOf(value), metaData);
                        } else if (inputClass == Double.class) {
                            return ser.deserializeFromValue(Double.valueOf(value), metaData);
                        } else if (inputClass == String.class) {
                            return ser.deserializeFromValue(value, metaData);
                        } else if (inputClass == Float.class) {
                            return ser.deserializeFromValue(Float.valueOf(value), metaData);
                        } else if (inputClass == Long.class) {
                            return ser.deserializeFromValue(Long.valueOf(value), metaData);
                        } else if (inputClass == Short.class) {
                            return ser.deserializeFromValue(Short.valueOf(value), metaData);
                        } else if (inputClass == Boolean.class) {
                            return ser.deserializeFromValue(Boolean.valueOf(value), metaData);
                        } else if (inputClass == Character.class) {
                            return ser.deserializeFromValue(value.charAt(0), metaData);
                        } else if (inputClass == Byte.class) {
                            return ser.deserializeFromValue(Byte.valueOf(value), metaData);
                        }
                    }
                }
            } else {
                // With no serializer registered, boxed types are parsed from their text, e.g. "42"
                // with type java.lang.Integer gives 42, and Character takes the first character.
                if (type == Integer.class) {
                    return Integer.valueOf(value);
                } else if (type == String.class) {
                    return value;
                } else if (type == Character.class) {
                    return value.charAt(0);
                } else if (type == Short.class) {
                    return Short.valueOf(value);
                } else if (type == Long.class) {
                    return Long.valueOf(value);
                } else if (type == Float.class) {
                    return Float.valueOf(value);
                } else if (type == Double.class) {
                    return Double.valueOf(value);
                } else if (type == Byte.class) {
                    return Byte.valueOf(value);
                } else if (type == Boolean.class) {
                    return Boolean.valueOf(value);
                } else if (type == Double.class) {
                    return Double.valueOf(value);
                }
            }
        } catch (ClassNotFoundException e) {
            // A class that cannot be loaded is printed and gives a null element, while the rest of
            // the collection is still read.
            e.printStackTrace();
        }
        return null;
    }
}
