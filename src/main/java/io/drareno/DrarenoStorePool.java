/*
 * Holds, in static maps, the store schemas and class schemas that the native core works with, and
 * passes every save, load, count and delete call on to SaveTask, LoadTask or DeleteTask. Class
 * schemas arrive in one batch through annotationProcessorPassedSchemas. Each store registered
 * after that gets its own copy of the class map, is stored on the Java side and is then sent to
 * NativeStorePool as JSON. The auto-save, lazy-loading and ignored-property settings are fetched
 * from the mediator on first use and cached in static fields. The schema methods are synchronized
 * on the class, so they share one lock.
 */
package io.drareno;

import io.drareno.converters.JsonConverter;
import io.drareno.core.NativeStorePool;
import io.drareno.core.exceptions.DrarenoNativeException;
import io.drareno.exceptions.DrarenoClassesSchemaNotFoundException;
import io.drareno.exceptions.internaml.DrarenoMediatorException;
import io.drareno.exceptions.internaml.DrarenoProxyException;
import io.drareno.exceptions.internaml.DrarenoSchemaNotFoundException;
import io.drareno.loaders.DrarenoMediatorLoader;
import io.drareno.query.DrarenoNativeQuery;
import io.drareno.schemas.ClassSchema;
import io.drareno.schemas.StoreSchema;
import io.drareno.tasks.DeleteTask;
import io.drareno.tasks.LoadTask;
import io.drareno.tasks.SaveTask;
import io.drareno.utils.DrarenoProxyFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registry of the stores and class schemas between the SDK and the native core.
 */
public class DrarenoStorePool {

    /**
     * Keyed by store name; registering the same name again replaces its schema. Filled only
     * through registerStoreSchema.
     */
    private static Map<String, StoreSchema> storeSchemas = new HashMap<>();

    /**
     * Keyed by class name; annotationProcessorPassedSchemas replaces it as a whole rather than
     * merging into it, and each store registered later copies it.
     */
    private static Map<String, ClassSchema> classSchemas = new HashMap<>();

    // settings of the annotation processor, read once from the mediator
    private static List<Class> autoSaveClasses;

    /**
     * Null until isLazyLoading first loads it; it stays null if loading throws, so the next call
     * tries again.
     */
    private static List<Class> lazyLoadingClasses;

    /**
     * Maps a class without its proxy to the names of its ignored properties; a class with no entry
     * has no ignored properties.
     */
    private static Map<Class<? extends DrarenoObject>, List<String>> ignoredProperties;

    // region Schemas

    /**
     * Keeps the class schemas of the annotation processor and registers a store schema for each store, as addStoreSchema does.
     */
    public synchronized static void annotationProcessorPassedSchemas(List<String> storeNames, Map<String, ClassSchema> schemas) {
        // Must happen before the loop, because addStoreSchema copies whatever classSchemas holds
        // at that moment; stores added earlier keep the older, possibly empty, map.
        classSchemas = schemas;

        for (String storeName : storeNames) {
            addStoreSchema(storeName);
        }
    }

    /**
     * Adds a store which is first named at run time, it can hold objects of every class.
     */
    public synchronized static void addStoreSchema(String storeName) {
        // The copy keeps this store's class map apart from classSchemas, so a later change or
        // replacement of the shared map does not alter stores already registered.
        registerStoreSchema(storeName, new HashMap<>(classSchemas));
    }

    private static void registerStoreSchema(String storeName, Map<String, ClassSchema> classes) {
        StoreSchema storeSchema = new StoreSchema();
        storeSchema.setName(storeName);
        // Path and remote URL are read from Drareno now, so the store keeps the values that were
        // current when it was registered.
        storeSchema.setLocal_path(Drareno.getPath());
        storeSchema.setRemote_url(Drareno.getRemoteUrl());
        storeSchema.setClasses(classes);
        // The entry goes in before the native calls, so it stays even if they throw, and
        // existsStoreSchema then still reports the store although the core may not have it.
        storeSchemas.put(storeName, storeSchema);

        try {
            NativeStorePool.addStore(storeName);
            // The core gets the store first and then its schema as JSON. Both calls share one try,
            // so the schema update is skipped when addStore throws.
            NativeStorePool.updateSchema(storeName, JsonConverter.toJson(storeSchema));
        } catch (DrarenoNativeException e) {
            DrarenoLogger.e("Store " + storeName + " could not be added.", e);
        }
    }

    public synchronized static boolean existsStoreSchema(String storeName) {
        return storeSchemas.containsKey(storeName);
    }

    public synchronized static StoreSchema getStoreSchemaByName(String storeName) throws DrarenoSchemaNotFoundException {
        StoreSchema storeSchema = storeSchemas.get(storeName);

        // Throws instead of returning null, so callers never receive a missing schema.
        if (storeSchema == null) {
            throw new DrarenoSchemaNotFoundException("StoreSchema " + storeName + " not found.");
        }
        return storeSchema;
    }

    public synchronized static Map<String, StoreSchema> getStoreSchemas() {
        // Returns the live map, not a copy, so changes made through it bypass the lock and never
        // reach the native core.
        return storeSchemas;
    }

    public synchronized static List<String> getStoreNames() {
        // Returns a copy, so the caller may change the list without touching the registry.
        return new ArrayList<>(storeSchemas.keySet());
    }

    public synchronized static ClassSchema getClassSchemaByName(String className) throws DrarenoClassesSchemaNotFoundException {
        ClassSchema classSchema = classSchemas.get(className);

        if (classSchema == null) {
            throw new DrarenoClassesSchemaNotFoundException("ClassSchema " + className + " not found.");
        }
        return classSchema;
    }

    public synchronized static Map<String, ClassSchema> getClassSchemas() {
        // Also the live map; after annotationProcessorPassedSchemas it is the very map that was
        // passed in.
        return classSchemas;
    }
    // endregion

    // region Class settings of the annotation processor

    public static boolean isAutoSave(Class<? extends DrarenoObject> clazz) {
        try {
            if (autoSaveClasses == null) {
                // If the mediator throws here, the field stays null and the method returns false,
                // so the next call retries the load.
                autoSaveClasses = DrarenoMediatorLoader.listOfAutoSaveClasses();
            }
            // Compared with the class stripped of its proxy, so a proxy subclass answers the same
            // as its base class.
            return autoSaveClasses.contains(DrarenoProxyFactory.getClassWithoutDrarenoProxy(clazz));
        } catch (DrarenoMediatorException | DrarenoProxyException e) {
            DrarenoLogger.e(e.getMessage());
        }
        return false;
    }

    public static boolean isLazyLoading(Class<? extends DrarenoObject> clazz) {
        try {
            if (lazyLoadingClasses == null) {
                lazyLoadingClasses = DrarenoMediatorLoader.listOfLazyLoadingClasses();
            }
            return lazyLoadingClasses.contains(DrarenoProxyFactory.getClassWithoutDrarenoProxy(clazz));
        } catch (DrarenoMediatorException | DrarenoProxyException e) {
            DrarenoLogger.e(e.getMessage());
        }
        return false;
    }

    public static boolean isPropertyIgnored(Class<? extends DrarenoObject> clazz, String propertyName) {
        try {
            if (ignoredProperties == null) {
                ignoredProperties = DrarenoMediatorLoader.getIgnoredProperties();
            }
            List<String> ignored = ignoredProperties.get(DrarenoProxyFactory.getClassWithoutDrarenoProxy(clazz));
            // False when the class has no entry. For example, a class whose ignored list is [a, b]
            // gives true for b and false for c.
            return ignored != null && ignored.contains(propertyName);
        } catch (DrarenoMediatorException | DrarenoProxyException e) {
            DrarenoLogger.e(e.getMessage());
        }
        return false;
    }
    // endregion

    // region Save

    public static void save(DrarenoObject object) {
        SaveTask.save(object);
    }

    public static void save(String storeName, DrarenoObject object) {
        SaveTask.save(storeName, object);
    }

    public static void saveLocal(DrarenoObject object) {
        // Saves into the store named on the object itself.
        SaveTask.saveLocal(object.getStoreName(), object);
    }

    public static void update(DrarenoObject object) {
        SaveTask.update(object);
    }

    public static void update(DrarenoObject object, String... properties) {
        // Like saveLocal, the target store is taken from the object, and only the listed
        // properties are passed on.
        SaveTask.update(object.getStoreName(), object, properties);
    }
    // endregion

    // region Load

    public static <E extends DrarenoObject> E load(E object) {
        return LoadTask.load(object);
    }

    public static <E extends DrarenoObject> E load(E object, String... properties) {
        // Passing property names switches to the lazy path, which loads only those properties.
        return LoadTask.loadLazy(object, properties);
    }

    public static <E extends DrarenoObject> E loadLocal(E object) {
        return LoadTask.loadLocal(object);
    }

    public static <E extends DrarenoObject> E load(String storeName, Class<E> clazz, String objectId) {
        return LoadTask.load(storeName, clazz, objectId);
    }

    public static <E extends DrarenoObject> E loadLocal(String storeName, Class<E> clazz, String objectId) {
        return LoadTask.loadLocal(storeName, clazz, objectId);
    }

    public static <E extends DrarenoObject> List<E> load(String storeName, Class<E> clazz, DrarenoNativeQuery nativeQuery) {
        return LoadTask.loadAll(storeName, clazz, nativeQuery);
    }

    public static <E extends DrarenoObject> List<E> loadLocal(String storeName, Class<E> clazz, DrarenoNativeQuery nativeQuery) {
        return LoadTask.loadAllLocal(storeName, clazz, nativeQuery);
    }

    public static <E extends DrarenoObject> boolean contains(String storeName, E object) {
        return LoadTask.contains(storeName, object);
    }

    public static <E extends DrarenoObject> boolean contains(E object, DrarenoNativeQuery nativeQuery) {
        return LoadTask.contains(object, nativeQuery);
    }

    public static <E extends DrarenoObject> boolean containsLocal(E object, DrarenoNativeQuery nativeQuery) {
        return LoadTask.containsLocal(object, nativeQuery);
    }

    public static <E extends DrarenoObject> boolean contains(Collection<E> objects, DrarenoNativeQuery nativeQuery) {
        return LoadTask.contains(objects, nativeQuery);
    }

    public static <E extends DrarenoObject> boolean containsLocal(Collection<E> objects, DrarenoNativeQuery nativeQuery) {
        return LoadTask.containsLocal(objects, nativeQuery);
    }

    public static int size(String storeName, DrarenoNativeQuery nativeQuery) {
        // The query is turned into JSON before it reaches the count.
        return LoadTask.count(storeName, nativeQuery.asJson());
    }

    public static int sizeLocal(String storeName, DrarenoNativeQuery nativeQuery) {
        return LoadTask.countLocal(storeName, nativeQuery.asJson());
    }
    // endregion

    // region Delete

    public static <E extends DrarenoObject> boolean delete(E object) {
        return DeleteTask.delete(object);
    }

    public static <E extends DrarenoObject> boolean deleteLocal(E object) {
        return DeleteTask.deleteLocal(object);
    }

    @SuppressWarnings("unchecked")
    public static boolean delete(Collection<?> objects) {
        // The cast is unchecked, so the elements are handed on as DrarenoObject without being
        // inspected here.
        return DeleteTask.delete((Collection<DrarenoObject>) objects);
    }

    public static boolean deleteAll(Class<? extends DrarenoObject> clazz, String storeName, String where) {
        return DeleteTask.deleteAll(clazz, storeName, where);
    }

    public static boolean deleteAllLocal(Class<? extends DrarenoObject> clazz, String storeName, String where) {
        return DeleteTask.deleteAllLocal(clazz, storeName, where);
    }
    // endregion
}
