/*
 * Reflects over classes and caches, per class, every field not marked @Ignore, and, per field, the
 * constraint annotations with their validator classes. loadAll builds three parallel lists
 * (fields, names, types) in one pass, so one index names the same field in each; the lookups find
 * an index in one list and read another. Each public lookup loads the class on demand, so callers
 * need no setup call.
 */
package io.drareno.utils;

import io.drareno.DrarenoLogger;
import io.drareno.DrarenoObject;
import io.drareno.annotations.Constraint;
import io.drareno.annotations.Ignore;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class FieldUtils {

    /**
     * Subclass fields come first, then each superclass's in turn, stopping before Object.
     */
    private static Map<Class, List<Field>> cacheAllFields = new WeakHashMap<>();
    private static Map<Class, List<String>> cacheAllFieldNames = new WeakHashMap<>();
    private static Map<Class, List<Class>> cacheAllFieldTypes = new WeakHashMap<>();
    private static Map<Field, Map<Annotation, Class>> cacheConstraintsOfField = new WeakHashMap<>();

    /**
     * Only cacheAllFields is checked here, so the three maps must always be filled together, as
     * the puts at the end do.
     */
    private static void loadAll(Class clazz) {
        if (cacheAllFields.get(clazz) == null) {
            List<Field> fields = new ArrayList<>();
            List<String> names = new ArrayList<>();
            List<Class> types = new ArrayList<>();
            Class tmp = clazz;
            while (tmp != Object.class) {
                for (Field field : tmp.getDeclaredFields()) {
                    if (field.isAnnotationPresent(Ignore.class)) continue;
                    // Made accessible once here so callers can read or write private fields
                    // through the cached Field.
                    field.setAccessible(true);
                    fields.add(field);
                    names.add(field.getName());
                    types.add(field.getType());
                }
                tmp = tmp.getSuperclass();
            }
            cacheAllFields.put(clazz, fields);
            cacheAllFieldNames.put(clazz, names);
            cacheAllFieldTypes.put(clazz, types);
        }
    }

    public static <E extends DrarenoObject> List<Field> getAllFields(Class<E> clazz) {
        List<Field> fields = cacheAllFields.get(clazz);
        // A cache hit skips loadAll entirely.
        if (fields != null) return fields;
        loadAll(clazz);
        return cacheAllFields.get(clazz);
    }

    public static Field getFieldOfClass(Class clazz, String propertyName) {
        loadAll(clazz);
        // If a class and its superclass both declare a field named id, the subclass's is earlier
        // in the list, so indexOf picks that one.
        int i = cacheAllFieldNames.get(clazz).indexOf(propertyName);
        if (i == -1) DrarenoLogger.e("Could not find property " + propertyName + " within class " + clazz.getSimpleName());
        return cacheAllFields.get(clazz).get(i);
    }

    public static String getNameOfField(Class clazz, Field field) {
        loadAll(clazz);
        // The index found here reads the name at the same position of the parallel list.
        int i = cacheAllFields.get(clazz).indexOf(field);
        return cacheAllFieldNames.get(clazz).get(i);
    }

    public static Class getTypeOfField(Class clazz, Field field) {
        loadAll(clazz);
        int i = cacheAllFields.get(clazz).indexOf(field);
        return cacheAllFieldTypes.get(clazz).get(i);
    }

    public static Map<Annotation, Class> getValidatorsImpl(Field field) {
        // A null field gets a fresh empty map, which is not cached.
        if (field == null) return new HashMap<>();
        Map<Annotation, Class> validatorsImpl = cacheConstraintsOfField.get(field);
        if (validatorsImpl == null) {
            validatorsImpl = new HashMap<>();
            Annotation[] annotations = field.getDeclaredAnnotations();
            for (Annotation annotation : annotations) {
                Class<? extends Annotation> validatorClass = annotation.annotationType();
                // Only annotations whose own type carries @Constraint count; each maps to the
                // class named by its validatedBy.
                if (validatorClass.isAnnotationPresent(Constraint.class)) {
                    Constraint constraint = validatorClass.getAnnotation(Constraint.class);
                    Class validatorImpl = constraint.validatedBy();
                    validatorsImpl.put(annotation, validatorImpl);
                }
            }
            // Cached even when empty, so a field without constraints is scanned once; Field
            // equality compares declaring class, name and type, so distinct Field objects for one
            // field share the entry.
            cacheConstraintsOfField.put(field, validatorsImpl);
        }
        return validatorsImpl;
    }

}
