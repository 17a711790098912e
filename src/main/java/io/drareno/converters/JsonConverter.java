/*
 * Converts objects to and from JSON through one shared Gson with HTML escaping off, so characters
 * such as < and & are written literally.
 */
package io.drareno.converters;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

public class JsonConverter {
    private static Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    public static <E> String toJson(E obj) {
        return gson.toJson(obj);
    }

    public static <T> T fromJson(String jsonString, Class<T> classToConvert) {
        return gson.fromJson(jsonString, classToConvert);
    }

    /**
     * A Type, unlike a Class, can carry generic arguments.
     */
    public static <T> T fromJson(String json, Type typeOfT) {
        return gson.fromJson(json,typeOfT);
    }
}
