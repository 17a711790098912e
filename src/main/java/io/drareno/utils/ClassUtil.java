/*
 * Maps DrarenoObject classes to simple and canonical names, and class names back to classes, using
 * lookup maps from DrarenoMediatorLoader. Each getter fetches its map on first use and keeps it in
 * a static field, and a loader failure becomes an unchecked DrarenoInitializationException.
 */
package io.drareno.utils;

import io.drareno.DrarenoObject;
import io.drareno.exceptions.DrarenoInitializationException;
import io.drareno.exceptions.internaml.DrarenoMediatorException;
import io.drareno.loaders.DrarenoMediatorLoader;

import java.util.Map;

public class ClassUtil {
    /**
     * Stays null until the first getSimpleName call; the three caches fill independently of each
     * other.
     */
    private static Map<Class, String> simpleClassNames;
    private static Map<Class, String> canonicalClassNames;
    private static Map<String, Class> classesForName;

    public static String getSimpleName(Class<? extends DrarenoObject> clazz) {
        if (clazz == null) return null;
        if (simpleClassNames == null) {
            try {
                simpleClassNames = DrarenoMediatorLoader.getSimpleClassNames();
            } catch (DrarenoMediatorException e) {
                throw new DrarenoInitializationException(e);
            }
        }
        return simpleClassNames.get(clazz);
    }

    public static String getCanonicalName(Class<? extends DrarenoObject> clazz) {
        if (canonicalClassNames == null) {
            try {
                canonicalClassNames = DrarenoMediatorLoader.getCanonicalClassNames();
            } catch (DrarenoMediatorException e) {
                throw new DrarenoInitializationException(e);
            }
        }
        return canonicalClassNames.get(clazz);
    }

    public static Class getClassForName(String className) throws ClassNotFoundException {
        if (classesForName == null) {
            try {
                classesForName = DrarenoMediatorLoader.getClassesForName();
            } catch (DrarenoMediatorException e) {
                throw new DrarenoInitializationException(e);
            }
        }
        Class aClass = classesForName.get(className);
        if (aClass != null) return aClass;
        // A name absent from the map is reported as ClassNotFoundException rather than null, so
        // callers must catch it.
        throw new ClassNotFoundException("With this function only DrarenoObject classes or DrarenoObjectProxy classes can be loaded.");
    }

    public static Class<? extends DrarenoObject> getClassWithSimpleName(String className) {
        try {
            for (Map.Entry<String, Class> entry : DrarenoMediatorLoader.getClassesForName().entrySet()) {
                // The leading dot limits matches to the last name segment: "User" matches
                // "com.app.User" but not "com.app.AppUser". If several keys match, the first in
                // the map's iteration order wins.
                if (entry.getKey().endsWith(".".concat(className))) {
                    return entry.getValue();
                }
            }
        } catch (DrarenoMediatorException e) {
            // Loader errors are printed and fall through to a null return, the same result as when
            // nothing matches.
            e.printStackTrace();
        }
        return null;
    }

}
