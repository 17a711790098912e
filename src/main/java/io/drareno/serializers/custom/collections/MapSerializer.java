/*
 * Stores a Map as a JSON array of key/value string pairs, one MapEntry per entry in the map's
 * iteration order. Keys and values each get their own metadata map, kept in two lists,
 * "key_meta_data" and "value_meta_data", whose indexes match the entry array. Deserialization
 * builds the recorded map class through newCollection, with LinkedHashMap as the fallback, and
 * puts each pair back in stored order.
 */
package io.drareno.serializers.custom.collections;

import com.google.gson.reflect.TypeToken;

import io.drareno.converters.JsonConverter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MapSerializer<T extends Map> extends DrarenoBaseCollectionSerializer<T> {

    @Override
    public String serialize(T src, Map<String, Object> metaData) {
        isValidJson = true;

        List<MapEntry> result = new ArrayList<>();
        List<Map<String, Object>> valueMetaData = new ArrayList<>();
        List<Map<String, Object>> keyMetaData = new ArrayList<>();

        // The map is raw, so entries are cast; keys need not be strings, since each key goes
        // through getValue just as a value does.
        for (Map.Entry<Object, Object> entry : (Set<Map.Entry>) src.entrySet()) {
            Object key = entry.getKey();
            Object value = entry.getValue();
            Map<String, Object> newValueMetaData = new HashMap<>();
            Map<String, Object> newKeyMetaData = new HashMap<>();
            MapEntry mapEntry = new MapEntry();
            mapEntry.key = getValue(key, newKeyMetaData);
            mapEntry.value = getValue(value, newValueMetaData);
            result.add(mapEntry);
            // A key whose serializer wrote nothing gets its runtime class, so every key and value
            // has a "type".
            if (newKeyMetaData.isEmpty()) {
                newKeyMetaData.put("type", getTypeOfObject(key));
            }
            keyMetaData.add(newKeyMetaData);

            if (newValueMetaData.isEmpty()) {
                newValueMetaData.put("type", getTypeOfObject(value));
            }
            valueMetaData.add(newValueMetaData);
        }


        metaData.put("type", src.getClass().getName());
        metaData.put("key_meta_data", keyMetaData);
        metaData.put("value_meta_data", valueMetaData);
        return JsonConverter.toJson(result);
    }

    private static Type typeList = new TypeToken<ArrayList<MapEntry>>() {
    }.getType();

    @Override
    public T deserialize(String src, Map<String, Object> metaData) {
        try {
            if (metaData == null) {
                return null;
            }
            String clazzName = (String) metaData.get("type");
            // The LinkedHashMap fallback keeps the stored order, which matches the order the
            // entries were written in.
            T result = (T) newCollection(clazzName, LinkedHashMap.class);

            // Gson fills MapEntry objects from JSON objects by the field names key and value.
            List<MapEntry> values = JsonConverter.fromJson(src, typeList);

            List<Map<String, Object>> typesKeys = (List<Map<String, Object>>) metaData.get("key_meta_data");
            List<Map<String, Object>> typesValues = (List<Map<String, Object>>) metaData.get("value_meta_data");

            int i = 0;
            for (MapEntry value : values) {
                // Entry i uses key metadata i and value metadata i; if two stored keys read back
                // as equal, put keeps the later value.
                result.put(getDeserializedValue(value.key, typesKeys.get(i)), getDeserializedValue(value.value, typesValues.get(i)));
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

    /**
     * One map entry held as two strings, each made by getValue; Gson writes it as a JSON object
     * with the fields key and value.
     */
    private static class MapEntry {
        public String key = null;
        public String value = null;

        /**
         * Renders as MapEntry{key='k', value='v'}, with both strings quoted.
         */
        @Override
        public String toString() {
            return "MapEntry{" +
                    "key='" + key + '\'' +
                    ", value='" + value + '\'' +
                    '}';
        }

    }
}
