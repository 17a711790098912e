/*
 * Stores a List as a JSON array of element strings. The list's class name goes under "type", and
 * one metadata map per element goes under "value_meta_data", index for index. Deserialization
 * rebuilds the list through newCollection, using ArrayList when the recorded class cannot be
 * built, and adds each element back in stored order.
 */
package io.drareno.serializers.custom.collections;

import com.google.gson.reflect.TypeToken;

import io.drareno.converters.JsonConverter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListSerializer<T extends List> extends DrarenoBaseCollectionSerializer<T> {

    @Override
    public String serialize(T src, Map<String, Object> metaData) {
        isValidJson = true;

        List<String> result = new ArrayList<>();
        List<Map<String, Object>> valueMetaData = new ArrayList<>();

        for (Object o : src) {
            Map<String, Object> newMetaData = new HashMap<>();
            result.add(getValue(o, newMetaData));
            // Each element ends up with a "type" entry, taken either from its own serializer or
            // from its runtime class.
            if (newMetaData.isEmpty()) {
                newMetaData.put("type", getTypeOfObject(o));
            }
            valueMetaData.add(newMetaData);
        }

        metaData.put("type", src.getClass().getName());
        // Put even for an empty list, so deserialize always finds the entry.
        metaData.put("value_meta_data", valueMetaData);
        return JsonConverter.toJson(result);
    }

    private static Type typeList = new TypeToken<Collection<String>>() {
    }.getType();

    @Override
    public T deserialize(String src, Map<String, Object> metaData) {
        try {
            if (metaData == null) {
                return null;
            }
            String clazzName = (String) metaData.get("type");
            // If newCollection cannot build the list, the exception is printed below and null is
            // returned.
            T result = (T) newCollection(clazzName, ArrayList.class);

            List<Map<String, Object>> types = (List<Map<String, Object>>) metaData.get("value_meta_data");
            List<String> values = JsonConverter.fromJson(src, typeList);
            int i = 0;
            for (String value : values) {
                // Values and metadata maps share indexes, so the i-th string is read with the i-th
                // map.
                result.add(getDeserializedValue(value, types.get(i)));
                i++;
            }
            return result;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }
}
