package io.drareno.loaders;

import io.drareno.DrarenoObject;
import io.drareno.exceptions.internaml.DrarenoGeneratedClassesException;
import io.drareno.exceptions.internaml.DrarenoMediatorException;
import io.drareno.schemas.ClassSchema;

import java.util.List;
import java.util.Map;

public class DrarenoMediatorLoader {

    private static DrarenoLoader loader = new DrarenoLoader("io.drareno.generated.DrarenoMediator");

    @SuppressWarnings("unchecked")
    public static List<String> getStoreNames () throws DrarenoMediatorException{
        try {
            return (List<String>) loader.runMethod("getStoreNames");
        } catch (DrarenoGeneratedClassesException e) {
            throw new DrarenoMediatorException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public static Map<String, ClassSchema> getClassSchemas () throws DrarenoMediatorException {
        try {
            return (Map<String, ClassSchema>) loader.runMethod("getClassesSchemas");
        } catch (DrarenoGeneratedClassesException e) {
            throw new DrarenoMediatorException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public static List<String> listOfDrarenoClasses () throws DrarenoMediatorException {
        try {
            return (List<String>) loader.runMethod("getClassNames");
        } catch (DrarenoGeneratedClassesException e) {
            throw new DrarenoMediatorException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public static List<Class> listOfLazyLoadingClasses () throws DrarenoMediatorException {
        try {
            return (List<Class>) loader.runMethod("getLazyListClasses");
        } catch (DrarenoGeneratedClassesException e) {
            throw new DrarenoMediatorException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public static List<Class> listOfAutoSaveClasses () throws DrarenoMediatorException {
        try {
            return (List<Class>) loader.runMethod("getAutoSaveClasses");
        } catch (DrarenoGeneratedClassesException e) {
            throw new DrarenoMediatorException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public static List<Class<? extends DrarenoObject>> getDrarenoClassList () throws DrarenoMediatorException {
        try {
            return (List<Class<? extends DrarenoObject>>) loader.runMethod("getClassList");
        } catch (DrarenoGeneratedClassesException e) {
            throw new DrarenoMediatorException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public static Map<Class<? extends DrarenoObject>, List<String>> getIgnoredProperties ( ) throws DrarenoMediatorException {
        try {
            return (Map<Class<? extends DrarenoObject>, List<String>>)
                    loader.runMethod("getIgnoredProperties");
        } catch (DrarenoGeneratedClassesException e) {
            throw new DrarenoMediatorException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public static Map<Class, String> getSimpleClassNames ( ) throws DrarenoMediatorException {
        try {
            return (Map<Class, String>) loader.runMethod("getSimpleClassNames");
        } catch (DrarenoGeneratedClassesException e) {
            throw new DrarenoMediatorException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public static Map<Class, String> getCanonicalClassNames ( ) throws DrarenoMediatorException {
        try {
            return (Map<Class, String>) loader.runMethod("getCanonicalClassNames");
        } catch (DrarenoGeneratedClassesException e) {
            throw new DrarenoMediatorException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Class> getClassesForName ( ) throws DrarenoMediatorException {
        try {
            return (Map<String, Class>) loader.runMethod("getClassesForName");
        } catch (DrarenoGeneratedClassesException e) {
            throw new DrarenoMediatorException(e);
        }
    }
}
