/*
 * Turns an array into a JSON string plus a metadata map, and back again. For an Object[] each
 * element becomes a string through the base class's getValue, and its metadata map is kept under
 * "value_meta_data" in the same order. Any other array, such as int[], goes whole through
 * JsonConverter. The array's own class name is stored under "type", and deserialize reads it to
 * choose both the array to build and the path to take.
 */
package io.drareno.serializers.custom.collections;

import com.google.gson.reflect.TypeToken;

import io.drareno.converters.JsonConverter;

import java.lang.reflect.Array;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArraySerializer<IN> extends DrarenoBaseCollectionSerializer<IN> {

    @Override
    public String serialize(IN src, Map<String, Object> metaData) {
        isValidJson = true;
        String returnString = "";
        List<String> result = new ArrayList<String>();
        List<Map<String, Object>> valueMetaData = new ArrayList<>();

        // An int[] or other primitive array is not an Object[], so it skips the per-element path
        // and leaves result empty.
        if (!(src instanceof Object[])) {
            returnString = JsonConverter.toJson(src);
        } else {
            for (Object o : (Object[]) src) {
                Map<String, Object> newMetaData = new HashMap<>();
                String value = getValue(o, newMetaData);
                result.add(value);
                if (newMetaData.isEmpty()) {
                    newMetaData.put("type", getTypeOfObject(o));
                }
                valueMetaData.add(newMetaData);
            }
        }


        metaData.put("type", src.getClass().getName());
        // An empty Object[] or a primitive array adds no "value_meta_data" entry.
        if (!(valueMetaData.size() == 0)) {
            metaData.put("value_meta_data", valueMetaData);
        }
        // With no element strings, the whole-array JSON is returned; for an empty Object[] this is
        // "".
        if (result.size() == 0) {
            return returnString;
        }
        return JsonConverter.toJson(result);
    }

    private static Type typeList = new TypeToken<Collection<String>>() {
    }.getType();

    @Override
    public IN deserialize(String src, Map<String, Object> metaData) {
        try {
            if (metaData == null) {
                return null;
            }
            String className = (String) metaData.get("type");
            // "[Ljava.lang.String;" is a one-level object array, and "[[I" or "[[L..." is nested;
            // anything else, such as "[I", takes the whole-array path below.
            if (className.contains("[L") || className.startsWith("[[")) {
                List<Map<String, Object>> types = (List<Map<String, Object>>) metaData.get("value_meta_data");
                // an empty object array is stored as an empty string
                List<String> values = src.isEmpty() ? new ArrayList<String>() : JsonConverter.fromJson(src, typeList);
                IN result;
                if (!className.startsWith("[[")) {
                    String elementClass = getElementTypeFromArrayClassName(className);
                    result = (IN) Array.newInstance(Class.forName(elementClass), values.size());
                } else {
                    // Dropping one "[" turns "[[Ljava.lang.String;" into "[Ljava.lang.String;", so
                    // Class.forName gives String[] and the new array holds String[] elements.
                    className = className.substring(1);
                    result = (IN) Array.newInstance(Class.forName(className), values.size());
                }
                // Each value is read with the metadata map at the same index; for an empty array
                // types is null, but the loop never runs.
                int i = 0;
                for (String value : values) {
                    ((Object[]) result)[i] = getDeserializedValue(value, types.get(i));
                    i++;
                }
                return result;
            } else {
                return (IN) JsonConverter.fromJson(src, Class.forName(className));
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Example: "[Ljava.lang.String;" loses its brackets to give "Ljava.lang.String;", then its ";"
     * to give "Ljava.lang.String", then its leading "L", giving "java.lang.String".
     */
    private String getElementTypeFromArrayClassName(String className) {
        className = className.replaceAll("\\[", "");
        className = className.replaceAll(";", "");
        className = className.substring(1);
        return className;
    }
}
