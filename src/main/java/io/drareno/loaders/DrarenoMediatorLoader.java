/*
 * Exposes metadata that a class named by DrarenoMediatorConstants.CANONICAL_NAME supplies: store
 * names, class schemas, class lists and name maps. Each static method asks one shared
 * DrarenoLoader to run a method named by a constant, casts the returned Object to the expected
 * collection type, and rethrows DrarenoGeneratedClassesException as DrarenoMediatorException.
 * Callers therefore handle only one checked exception type. The methods hold no state of their
 * own, so they can be called in any order.
 */
package io.drareno.loaders;

import io.drareno.DrarenoObject;
import io.drareno.constants.DrarenoMediatorConstants;
import io.drareno.exceptions.internaml.DrarenoGeneratedClassesException;
import io.drareno.exceptions.internaml.DrarenoMediatorException;
import io.drareno.schemas.ClassSchema;

import java.util.List;
import java.util.Map;

public class DrarenoMediatorLoader {

    /**
     * Created once when the class initializes and shared by every method below; if the constructor
     * throws, the class fails to initialize and no method can be used.
     */
    private static DrarenoLoader loader = new DrarenoLoader(DrarenoMediatorConstants.CANONICAL_NAME);

    /**
     * The cast checks only that the result is a List; element types are erased, so a wrong element
     * type shows up as a ClassCastException where an element is read, not here.
     */
    @SuppressWarnings("unchecked")
    public static List<String> getStoreNames () throws DrarenoMediatorException{
        try {
            return (List<String>) loader.runMethod(DrarenoMediatorConstants.METHOD_GET_STORE_NAMES);
        } catch (DrarenoGeneratedClassesException e) {
            // The original exception is kept as the cause, so the reason the call failed is
            // preserved.
            throw new DrarenoMediatorException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public static Map<String, ClassSchema> getClassSchemas () throws DrarenoMediatorException {
        try {
            // Keys are Strings; what they hold depends on the method being run, because this code
            // does not check them.
            return (Map<String, ClassSchema>) loader.runMethod(DrarenoMediatorConstants.METHOD_GET_OBJECT_SCHEMAS);
        } catch (DrarenoGeneratedClassesException e) {
            throw new DrarenoMediatorException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public static List<String> listOfDrarenoClasses () throws DrarenoMediatorException {
        try {
            return (List<String>) loader.runMethod(DrarenoMediatorConstants.METHOD_GET_CLASS_NAMES);
        } catch (DrarenoGeneratedClassesException e) {
            throw new DrarenoMediatorException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public static List<Class> listOfLazyLoadingClasses () throws DrarenoMediatorException {
        try {
            return (List<Class>) loader.runMethod(DrarenoMediatorConstants.METHOD_GET_LAZY_LIST_CLASSES);
        } catch (DrarenoGeneratedClassesException e) {
            throw new DrarenoMediatorException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public static List<Class> listOfAutoSaveClasses () throws DrarenoMediatorException {
        try {
            return (List<Class>) loader.runMethod(DrarenoMediatorConstants.METHOD_GET_AUTO_SAVE_CLASSES);
        } catch (DrarenoGeneratedClassesException e) {
            throw new DrarenoMediatorException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public static List<Class<? extends DrarenoObject>> getDrarenoClassList () throws DrarenoMediatorException {
        try {
            return (List<Class<? extends DrarenoObject>>) loader.runMethod(DrarenoMediatorConstants.METHOD_GET_CLASS_LIST);
        } catch (DrarenoGeneratedClassesException e) {
            throw new DrarenoMediatorException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public static Map<Class<? extends DrarenoObject>, List<String>> getIgnoredProperties ( ) throws DrarenoMediatorException {
        try {
            return (Map<Class<? extends DrarenoObject>, List<String>>)
                    loader.runMethod(DrarenoMediatorConstants.METHOD_GET_IGNORED_PROPERTIES);
        } catch (DrarenoGeneratedClassesException e) {
            throw new DrarenoMediatorException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public static Map<Class, String> getSimpleClassNames ( ) throws DrarenoMediatorException {
        try {
            return (Map<Class, String>) loader.runMethod(DrarenoMediatorConstants.METHOD_GET_SIMPLE_CLASS_NAMES);
        } catch (DrarenoGeneratedClassesException e) {
            throw new DrarenoMediatorException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public static Map<Class, String> getCanonicalClassNames ( ) throws DrarenoMediatorException {
        try {
            return (Map<Class, String>) loader.runMethod(DrarenoMediatorConstants.METHOD_GET_CANONICAL_CLASS_NAMES);
        } catch (DrarenoGeneratedClassesException e) {
            throw new DrarenoMediatorException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Class> getClassesForName ( ) throws DrarenoMediatorException {
        try {
            return (Map<String, Class>) loader.runMethod(DrarenoMediatorConstants.METHOD_GET_CLASSES_FOR_NAME);
        } catch (DrarenoGeneratedClassesException e) {
            throw new DrarenoMediatorException(e);
        }
    }
}
