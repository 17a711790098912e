/*
 * Reads stored records through NativeLoad and turns them into DrarenoObject instances, or answers
 * existence and count questions about them. Public entry points build a DrarenoNativeQuery from
 * the class name without its proxy suffix, an objectId where clause and the store. They pass its
 * JSON to either the plain or the Local native loader and get back an array of native record
 * pointers. Each pointer goes through toDrarenoObject or toLazyDrarenoObject, which pick the
 * target instance, set id, owner and permission, run the pre- and post-load aspects and fill
 * fields through writeToField. writeToField reads the property schema and then either deserializes
 * through the schema's serializer or copies primitive and string values directly, decrypting
 * strings marked as encrypted.
 */
package io.drareno.tasks;

import io.drareno.DrarenoCache;
import io.drareno.DrarenoObject;
import io.drareno.DrarenoStorePool;
import io.drareno.aspects.DrarenoAspectPool;
import io.drareno.constants.Type;
import io.drareno.converters.JsonConverter;
import io.drareno.core.DrarenoObjectArray;
import io.drareno.core.NativeLoad;
import io.drareno.core.exceptions.DrarenoNativeException;
import io.drareno.exceptions.DrarenoClassesSchemaNotFoundException;
import io.drareno.exceptions.DrarenoLoadException;
import io.drareno.exceptions.DrarenoPropertySchemaNotFoundException;
import io.drareno.exceptions.internaml.DrarenoProxyException;
import io.drareno.exceptions.internaml.DrarenoSerializationException;
import io.drareno.exceptions.internaml.DrarenoSerializerException;
import io.drareno.interfaces.IDrarenoSerializer;
import io.drareno.query.DrarenoNativeQuery;
import io.drareno.schemas.PropertySchema;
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
import io.drareno.utils.ClassUtil;
import io.drareno.utils.EncryptUtils;
import io.drareno.utils.FieldUtils;
import io.drareno.utils.DrarenoProxyFactory;
import io.drareno.utils.SerializerUtil;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Has no fields of its own; state shared across calls is read from DrarenoStorePool (schemas, lazy
 * and ignore flags) and DrarenoCache, whose entries may also be removed during loading.
 */
public class LoadTask {

    /**
     * Loads one object of clazz by id. The class is stripped of its proxy first, so the query
     * names the stored class and the instance is built for the real type. Returns null when the
     * native array is null or empty; if several records match, only the first pointer is
     * converted.
     */
    public static <E extends DrarenoObject> E load(String storeName, Class<E> clazz, String objectId) throws DrarenoLoadException {
        try {
            clazz = DrarenoProxyFactory.getClassWithoutDrarenoProxy(clazz);
            DrarenoNativeQuery nativeQuery = new DrarenoNativeQuery(
                    DrarenoProxyFactory.getSimpleNameWithoutDrarenoProxy(clazz), whereObjectId(objectId), storeName);
            // Native failures arrive as DrarenoNativeException, caught by the outer handler,
            // printed and rethrown as DrarenoLoadException with the same message.
            DrarenoObjectArray drarenoObjects = NativeLoad.loadDrarenoObjectArray(
                    storeName, nativeQuery.asJson()
            );

            try {
                long[] ptrs = drarenoObjects.getDrarenoObjects();

                if (ptrs == null || ptrs.length <= 0) {
                    return null;
                }
                // A null object makes getDrarenoObjectInstance reuse a cached instance or create
                // one; false puts every serializer in non-local mode.
                return toDrarenoObject(ptrs[0], clazz, null, false);
            } catch (DrarenoLoadException e) {
                // Any DrarenoLoadException from conversion, such as a missing schema or a failed
                // field write, is replaced here by a message naming store, class and id, and the
                // original message is not kept.
                throw new DrarenoLoadException("DrarenoObject from store = " + storeName +
                        " from class = " + ClassUtil.getSimpleName(clazz) + " with objectId = " + objectId
                        + " not found in database.");
            }
        } catch (DrarenoProxyException e) {
            // clazz holds the proxy-stripped class only if the first call in the try completed
            // before the failure.
            throw new DrarenoLoadException("Proxy class for class: " + clazz.getCanonicalName() + " could not be created.");
        } catch (DrarenoNativeException e) {
            e.printStackTrace();
            throw new DrarenoLoadException(e.getMessage());
        }
    }


    /**
     * Same flow and null rules as load(storeName, clazz, objectId), but queries through
     * loadLocalDrarenoObjectArray and passes localOnly true, which reaches each serializer through
     * setLocalOnly.
     */
    public static <E extends DrarenoObject> E loadLocal(String storeName, Class<E> clazz, String objectId) throws DrarenoLoadException {
        try {
            clazz = DrarenoProxyFactory.getClassWithoutDrarenoProxy(clazz);
            DrarenoNativeQuery nativeQuery = new DrarenoNativeQuery(
                    DrarenoProxyFactory.getSimpleNameWithoutDrarenoProxy(clazz), whereObjectId(objectId), storeName);
            DrarenoObjectArray drarenoObjects = NativeLoad.loadLocalDrarenoObjectArray(
                    storeName, nativeQuery.asJson()
            );

            try {
                long[] ptrs = drarenoObjects.getDrarenoObjects();

                if (ptrs == null || ptrs.length <= 0) {
                    return null;
                }
                return toDrarenoObject(ptrs[0], clazz, null, true);
            } catch (DrarenoLoadException e) {
                throw new DrarenoLoadException("DrarenoObject from store= " + storeName +
                        " from class = " + ClassUtil.getSimpleName(clazz) + " with objectId = " + objectId
                        + " not found in database.");
            }
        } catch (DrarenoProxyException e) {
            throw new DrarenoLoadException("Proxy class for class: " + clazz.getCanonicalName() + " could not be created.");
        } catch (DrarenoNativeException e) {
            e.printStackTrace();
            throw new DrarenoLoadException(e.getMessage());
        }
    }

    /*
    * Loads all columns of the object's class and fills the given object
    */
    public static <E extends DrarenoObject> E load(E object) throws DrarenoLoadException {
        // The given object supplies store name and id and is filled in place and returned. A null
        // return means zero or more than one record matched; the object is then left unchanged,
        // since nothing is written before that check.
        String storeName = object.getStoreName();

        try {
            String className = DrarenoProxyFactory.getSimpleNameWithoutDrarenoProxy(object.getClass());
            DrarenoNativeQuery nativeQuery = new DrarenoNativeQuery(className,
                    whereObjectId(object.getObjectId()),
                    storeName);
            DrarenoObjectArray drarenoObjects = NativeLoad.loadDrarenoObjectArray(
                    storeName, nativeQuery.asJson()
            );

            int size = drarenoObjects.size();
            if (size != 1) {
                // More than one or no object found.
                return null;
            }
            // Exactly one pointer exists at this point, so index 0 is always present.
            long ptr = drarenoObjects.getDrarenoObject(0);

            Class clazz = DrarenoProxyFactory.getClassWithoutDrarenoProxy(object.getClass());
            // Passing the object makes getObjectId keep its id when it is non-null and makes
            // getDrarenoObjectInstance fill it instead of consulting the cache.
            return (E) toDrarenoObject(ptr, clazz, object, false);
        } catch (DrarenoProxyException e) {
            throw new DrarenoLoadException("DrarenoObjects from store=" + storeName + " from class= " + object.getClass().getName()
                    + " could not be loaded.");
        } catch (DrarenoNativeException e) {
            e.printStackTrace();
            throw new DrarenoLoadException(e.getMessage());
        }
    }

    /*
    * Loads all columns of the object's class from the local store and fills the given object
    */
    public static <E extends DrarenoObject> E loadLocal(E object) throws DrarenoLoadException {
        // Local counterpart of load(E): same single-match rule, local native loader and localOnly
        // true for serializers.
        String storeName = object.getStoreName();

        try {
            String className = DrarenoProxyFactory.getSimpleNameWithoutDrarenoProxy(object.getClass());
            DrarenoNativeQuery nativeQuery = new DrarenoNativeQuery(className,
                    whereObjectId(object.getObjectId()),
                    storeName);
            DrarenoObjectArray drarenoObjects = NativeLoad.loadLocalDrarenoObjectArray(
                    storeName, nativeQuery.asJson()
            );

            int size = drarenoObjects.size();
            if (size != 1) {
                // More than one or no object found.
                return null;
            }
            long ptr = drarenoObjects.getDrarenoObject(0);

            Class clazz = DrarenoProxyFactory.getClassWithoutDrarenoProxy(object.getClass());
            return (E) toDrarenoObject(ptr, clazz, object, true);
        } catch (DrarenoProxyException e) {
            throw new DrarenoLoadException("DrarenoObjects from store=" + storeName + " from class= " + object.getClass().getName()
                    + " could not be loaded.");
        } catch (DrarenoNativeException e) {
            e.printStackTrace();
            throw new DrarenoLoadException(e.getMessage());
        }
    }

    /**
     * Runs the caller's query as given and converts every returned pointer, in the order the
     * native array holds them, into a cached or new instance of clazz. Here clazz is used as
     * passed, without proxy stripping; an empty result yields an empty list.
     */
    public static <E extends DrarenoObject> List<E> loadAll(String storeName, Class<E> clazz,
                                                          DrarenoNativeQuery drarenoNativeQuery) throws DrarenoLoadException {
        try {
            List<E> objects = new ArrayList<>();
            DrarenoObjectArray drarenoObjects = NativeLoad.loadDrarenoObjectArray(storeName, drarenoNativeQuery.asJson());

            for (final long ptr : drarenoObjects.getDrarenoObjects()) {
                objects.add(toDrarenoObject(ptr, clazz, null, false));
            }

            return objects;
        } catch (DrarenoNativeException e) {
            e.printStackTrace();
            throw new DrarenoLoadException(e.getMessage());
        }
    }

    /**
     * Local twin of the query-based loadAll, with localOnly true during conversion.
     */
    public static <E extends DrarenoObject> List<E> loadAllLocal(String storeName, Class<E> clazz,
                                                          DrarenoNativeQuery drarenoNativeQuery) throws DrarenoLoadException {
        try {
            List<E> objects = new ArrayList<>();
            DrarenoObjectArray drarenoObjects = NativeLoad.loadLocalDrarenoObjectArray(storeName, drarenoNativeQuery.asJson());

            for (final long ptr : drarenoObjects.getDrarenoObjects()) {
                objects.add(toDrarenoObject(ptr, clazz, null, true));
            }

            return objects;
        } catch (DrarenoNativeException e) {
            e.printStackTrace();
            throw new DrarenoLoadException(e.getMessage());
        }
    }

    /**
     * Loads every stored record of the class, with the class stripped of its proxy before the
     * query is built.
     */
    public static <E extends DrarenoObject> List<E> loadAll(String storeName, Class<E> clazz) throws DrarenoLoadException {
        try {
            List<E> objects = new ArrayList<>();
            clazz = DrarenoProxyFactory.getClassWithoutDrarenoProxy(clazz);
            DrarenoNativeQuery nativeQuery = new DrarenoNativeQuery(
                    DrarenoProxyFactory.getSimpleNameWithoutDrarenoProxy(clazz), storeName);

            // For a lazily loaded class only the objectId column is requested; toDrarenoObject
            // returns right after id, owner and permission for such classes, so no field column is
            // read for them.
            if (DrarenoStorePool.isLazyLoading(clazz)) {
                nativeQuery.addColumn("objectId");
            }
            DrarenoObjectArray drarenoObjects = NativeLoad.loadDrarenoObjectArray(storeName, nativeQuery.asJson());

            for (final long ptr : drarenoObjects.getDrarenoObjects()) {
                objects.add(toDrarenoObject(ptr, clazz, null, false));
            }
            // The column is removed only after all pointers have been converted; the query object
            // exists only inside this call.
            if (DrarenoStorePool.isLazyLoading(clazz)) {
                nativeQuery.removeColumn("objectId");
            }

            return objects;
        } catch (DrarenoProxyException e) {
            throw new DrarenoLoadException("DrarenoObjects from store=" + storeName + " from class= " + clazz.getName()
                    + " could not be loaded.");
        } catch (DrarenoNativeException e) {
            e.printStackTrace();
            throw new DrarenoLoadException(e.getMessage());
        }
    }

    /**
     * True only when exactly one record with the object's id exists for its class in the store;
     * zero or duplicate matches both give false. Just the objectId column is requested because
     * only the row count is used.
     */
    public static <E extends DrarenoObject> boolean contains(String storename, E object) throws DrarenoLoadException {
        try {
            String simpleName = DrarenoProxyFactory.getSimpleNameWithoutDrarenoProxy(object.getClass());
            DrarenoNativeQuery drarenoNativeQuery = new DrarenoNativeQuery(simpleName, storename);
            drarenoNativeQuery.addColumn("objectId");
            drarenoNativeQuery.setWhereObjectId(object.getObjectId());
            DrarenoObjectArray drarenoObjects = NativeLoad.loadDrarenoObjectArray(storename,
                    drarenoNativeQuery.asJson());
            drarenoNativeQuery.removeColumn("objectId");
            return drarenoObjects.size() == 1;
        } catch (DrarenoNativeException e) {
            e.printStackTrace();
            throw new DrarenoLoadException(e.getMessage());
        }
    }

    /**
     * Narrows the caller's query to the object's id and reports whether exactly one record
     * matches. An existing where "age > 3" becomes "age > 3 AND objectId = 'id' ". The caller's
     * query keeps that extended where after return; only the added objectId column is removed
     * again. The store is taken from the query.
     */
    public static <E extends DrarenoObject> boolean contains(E object, DrarenoNativeQuery drarenoNativeQuery) throws DrarenoLoadException {
        try {
            if (drarenoNativeQuery.getWhere() != null &&  !drarenoNativeQuery.getWhere().isEmpty()) {
                drarenoNativeQuery.setWhere(drarenoNativeQuery.getWhere() + " AND ".concat(whereObjectId(object.getObjectId())));
            } else {
                drarenoNativeQuery.setWhere(whereObjectId(object.getObjectId()));
            }
            drarenoNativeQuery.addColumn("objectId");

            DrarenoObjectArray drarenoObjects = NativeLoad.loadDrarenoObjectArray(
                    drarenoNativeQuery.getStore(),
                    drarenoNativeQuery.asJson());
            drarenoNativeQuery.removeColumn("objectId");

            return drarenoObjects.size() == 1;
        } catch (DrarenoNativeException e) {
            e.printStackTrace();
            throw new DrarenoLoadException(e.getMessage());
        }
    }

    /**
     * Local variant of contains(object, query) with identical where handling and the single-match
     * rule.
     */
    public static <E extends DrarenoObject> boolean containsLocal(E object, DrarenoNativeQuery drarenoNativeQuery) throws DrarenoLoadException {
        try {
            if (drarenoNativeQuery.getWhere() != null &&  !drarenoNativeQuery.getWhere().isEmpty()) {
                drarenoNativeQuery.setWhere(drarenoNativeQuery.getWhere() + " AND ".concat(whereObjectId(object.getObjectId())));
            } else {
                drarenoNativeQuery.setWhere(whereObjectId(object.getObjectId()));
            }
            drarenoNativeQuery.addColumn("objectId");

            DrarenoObjectArray drarenoObjects = NativeLoad.loadLocalDrarenoObjectArray(
                    drarenoNativeQuery.getStore(),
                    drarenoNativeQuery.asJson());
            drarenoNativeQuery.removeColumn("objectId");

            return drarenoObjects.size() == 1;
        } catch (DrarenoNativeException e) {
            e.printStackTrace();
            throw new DrarenoLoadException(e.getMessage());
        }
    }

    /**
     * An empty collection returns false without querying. Otherwise the ids are joined into an OR
     * chain, and true means the number of matched records equals the collection size.
     */
    public static <E extends DrarenoObject> boolean contains(Collection<E> objects, DrarenoNativeQuery drarenoNativeQuery) throws DrarenoLoadException {
        if (!objects.isEmpty()) {
            try {
                final String storeName = drarenoNativeQuery.getStore();
                String objectsWhere = "";
                int objectsSize = objects.size();
                int counter = 0;

                // For ids a and b the loop builds "objectId = 'a' OR objectId = 'b' ";
                // whereObjectId ends with a space so "OR " needs none before it, and the counter
                // keeps "OR " off the last clause.
                for (E object: objects) {
                    objectsWhere = objectsWhere.concat(whereObjectId(object.getObjectId()));

                    if (counter != objectsSize - 1) {
                        objectsWhere = objectsWhere.concat("OR ");
                    }
                    ++counter;
                }
                // With an existing where the OR chain is parenthesised, so under the usual
                // precedence of AND over OR the caller's condition applies to every id: "x AND
                // (objectId = 'a' OR objectId = 'b' )".
                if (drarenoNativeQuery.getWhere() == null || drarenoNativeQuery.getWhere().equals("")) {
                    drarenoNativeQuery.setWhere(objectsWhere);
                } else {
                    drarenoNativeQuery.setWhere(drarenoNativeQuery.getWhere()
                            .concat(" AND (").concat(objectsWhere).concat(")"));
                }
                drarenoNativeQuery.addColumn("objectId");

                DrarenoObjectArray drarenoObjects = NativeLoad.
                        loadDrarenoObjectArray(storeName, drarenoNativeQuery.asJson());
                drarenoNativeQuery.removeColumn("objectId");

                // objectsSize counts every element, repeated ones included, so the comparison is
                // against the collection size and not the number of distinct ids.
                return drarenoObjects.size() == objectsSize;
            } catch (DrarenoNativeException e) {
                e.printStackTrace();
                throw new DrarenoLoadException(e.getMessage());
            }
        }
        return false;
    }

    /**
     * Local variant of contains(objects, query), with the same OR chain, parenthesising and size
     * comparison.
     */
    public static <E extends DrarenoObject> boolean containsLocal(Collection<E> objects, DrarenoNativeQuery drarenoNativeQuery) throws DrarenoLoadException {
        if (!objects.isEmpty()) {
            try {
                final String storeName = drarenoNativeQuery.getStore();
                String objectsWhere = "";
                int objectsSize = objects.size();
                int counter = 0;

                for (E object: objects) {
                    objectsWhere = objectsWhere.concat(whereObjectId(object.getObjectId()));

                    if (counter != objectsSize - 1) {
                        objectsWhere = objectsWhere.concat("OR ");
                    }
                    ++counter;
                }
                if (drarenoNativeQuery.getWhere() == null || drarenoNativeQuery.getWhere().equals("")) {
                    drarenoNativeQuery.setWhere(objectsWhere);
                } else {
                    drarenoNativeQuery.setWhere(drarenoNativeQuery.getWhere()
                            .concat(" AND (").concat(objectsWhere).concat(")"));
                }
                drarenoNativeQuery.addColumn("objectId");

                DrarenoObjectArray drarenoObjects = NativeLoad.
                        loadLocalDrarenoObjectArray(storeName, drarenoNativeQuery.asJson());
                drarenoNativeQuery.removeColumn("objectId");

                return drarenoObjects.size() == objectsSize;
            } catch (DrarenoNativeException e) {
                e.printStackTrace();
                throw new DrarenoLoadException(e.getMessage());
            }
        }
        return false;
    }

    /**
     * Counts by loading every record the raw JSON query matches and taking the array size; the
     * JSON is passed through unchanged.
     */
    public static <E extends DrarenoObject> int count(String storeName, String jsonQuery) throws DrarenoLoadException {
        try {
            DrarenoObjectArray drarenoObjects = NativeLoad.loadDrarenoObjectArray(storeName, jsonQuery);
            return drarenoObjects.size();
        } catch (DrarenoNativeException e) {
            e.printStackTrace();
            throw new DrarenoLoadException(e.getMessage());
        }
    }

    /**
     * Local variant of count(storeName, jsonQuery).
     */
    public static <E extends DrarenoObject> int countLocal(String storeName, String jsonQuery) throws DrarenoLoadException {
        try {
            DrarenoObjectArray drarenoObjects = NativeLoad.loadLocalDrarenoObjectArray(storeName, jsonQuery);
            return drarenoObjects.size();
        } catch (DrarenoNativeException e) {
            e.printStackTrace();
            throw new DrarenoLoadException(e.getMessage());
        }
    }

    /**
     * Counts all records of the class in the store, requesting only objectId so each returned row
     * carries one column.
     */
    public static <E extends DrarenoObject> int count(String storeName, Class<E> clazz) throws DrarenoLoadException {
        try {
            String className = DrarenoProxyFactory.getSimpleNameWithoutDrarenoProxy(clazz);
            DrarenoNativeQuery drarenoNativeQuery = new DrarenoNativeQuery(className, storeName);
            drarenoNativeQuery.addColumn("objectId");
            DrarenoObjectArray drarenoObjects = NativeLoad.loadDrarenoObjectArray(
                    storeName, drarenoNativeQuery.asJson());
            drarenoNativeQuery.removeColumn("objectId");
            return drarenoObjects.size();
        } catch (DrarenoNativeException e) {
            e.printStackTrace();
            throw new DrarenoLoadException(e.getMessage());
        }
    }

    /**
     * Loads the metadata, the objectId, the public properties and the given properties into the object.
     */
    public static <E extends DrarenoObject> E loadLazy(E object, String[] properties) throws DrarenoLoadException {
        // clazz starts as the runtime class, possibly a proxy; only its proxy-free simple name
        // enters the query, and it is stripped just before conversion.
        Class clazz = object.getClass();
        String simpleName = DrarenoProxyFactory.getSimpleNameWithoutDrarenoProxy(clazz);
        // Column order is metaData, objectId, public properties, then the requested ones, skipping
        // duplicates. Public ["name"] and requested ["name", "age"] give [metaData, objectId,
        // name, age]. properties must be non-null, as the for-each over a null array throws
        // NullPointerException.
        List<String> propertiesToLoad = new ArrayList<>();
        propertiesToLoad.add("metaData");
        propertiesToLoad.add("objectId");
        List<String> publicPropertiesList = object.getPublicPropertiesList();

        if (publicPropertiesList != null) {
            for (final String p: publicPropertiesList) {
                if (!propertiesToLoad.contains(p)) {
                    propertiesToLoad.add(p);
                }
            }
        }
        for (final String p: properties) {
            if (!propertiesToLoad.contains(p)) {
                propertiesToLoad.add(p);
            }
        }
        String objectId = object.getObjectId();

        try {
            DrarenoNativeQuery drarenoNativeQuery = new DrarenoNativeQuery(simpleName, object.getStoreName());
            drarenoNativeQuery.setColumns(propertiesToLoad);
            drarenoNativeQuery.setWhereObjectId(objectId);
            DrarenoObjectArray drarenoObjects = NativeLoad.loadDrarenoObjectArray(object.getStoreName(),
                    drarenoNativeQuery.asJson());
            int size = drarenoObjects.size();
            // Null when zero or several records match; the object is then left untouched.
            if (size != 1) {
                // More than one or no object found.
                return null;
            }

            long ptr = drarenoObjects.getDrarenoObject(0);
            clazz = DrarenoProxyFactory.getClassWithoutDrarenoProxy(clazz);
            // Only the listed columns are written, and always into the given object, unlike the
            // full conversion.
            return (E) toLazyDrarenoObject(ptr, clazz, object, propertiesToLoad, false);
        } catch (DrarenoProxyException e) {
            throw new DrarenoLoadException("DrarenoObjects from store=" + object.getStoreName() + " from class= " + clazz.getName()
                    + " could not be loaded.");
        } catch (DrarenoNativeException e) {
            e.printStackTrace();
            throw new DrarenoLoadException(e.getMessage());
        }
    }

    /**
     * Builds the where fragment for one id with single quotes doubled: id ab'c gives "objectId =
     * 'ab''c' ". The trailing space lets callers append "OR " or further text directly. A null
     * objectId throws NullPointerException inside escapeQuotes.
     */
    private static String whereObjectId(String objectId) {
        return "".concat("objectId").concat(" = '").concat(escapeQuotes(objectId)).concat("' ");
    }

    private static String escapeQuotes(String value) {
        return value.replace("'", "''");
    }

    /**
     * Wraps the text in brackets without adding quotes: "a" gives [a].
     */
    private static String toJsonProperties(String property) {
        return "[".concat(property).concat("]");
    }

    /**
     * Builds a JSON string array by plain concatenation with no escaping of the names: [a, b]
     * gives ["a", "b"], and an empty list gives [].
     */
    private static String toJsonProperties(List<String> properties) {
        String result = "[";
        int size = properties.size();

        for (int i = 0; i < size; ++i) {
            result = result.concat("\"").concat(properties.get(i)).concat("\"");

            if (i != size - 1) {
                result = result.concat(", ");
            }
        }
        result = result.concat("]");
        return result;
    }

    /**
     * Single-element JSON array holding the class's simple name without proxy suffix.
     */
    private static String toJsonClasses(Class<? extends DrarenoObject> clazz) throws DrarenoProxyException {
        return "[\"".concat(DrarenoProxyFactory.getSimpleNameWithoutDrarenoProxy(clazz)).concat("\"]");
    }


    /**
     * Same shape as toJsonClasses(Class) but with spaces inside the brackets: "Name" gives [
     * "Name" ].
     */
    private static String toJsonClasses(String className) {
        return "[ \"".concat(className).concat("\" ]");
    }

    /**
     * JSON array of proxy-free simple names in list order, separated by ", ".
     */
    private static String toJsonClasses(List<Class<? extends DrarenoObject>> classes) throws DrarenoProxyException {
        String result = "[";
        int size = classes.size();

        for (int i = 0; i < size; ++i) {
            result = result.concat("\"").concat(DrarenoProxyFactory.getSimpleNameWithoutDrarenoProxy(classes.get(i))).concat("\"");

            if (i != size - 1) {
                result = result.concat(", ");
            }
        }
        result = result.concat("]");
        return result;
    }

    /**
     * Picks the instance to fill. A given object is always used as is. Otherwise a lazily loaded
     * class gets a new proxy on every call, and a cached instance only hands over its objectId and
     * is removed from DrarenoCache. Other classes reuse the cached instance or build a new one
     * through the public no-argument constructor.
     */
    private static <E extends DrarenoObject> E getDrarenoObjectInstance(String objectId, Class<E> clazz, DrarenoObject object) {
        E objectToFill;

        if (object == null) {
            if (DrarenoStorePool.isLazyLoading(clazz)) {
                objectToFill = (E) DrarenoCache.getDrarenoObject(clazz, objectId);

                if (objectToFill == null) {
                    objectToFill = DrarenoProxyFactory.proxyInstance(clazz);
                } else {
                    // The id is read before the cache entry is removed so it can be copied onto
                    // the new proxy.
                    String oid = objectToFill.getObjectId();
                    DrarenoCache.remove(objectToFill);
                    objectToFill = DrarenoProxyFactory.proxyInstance(clazz);
                    assert objectToFill != null;
                    objectToFill.setObjectId(oid);
                }
            } else {
                // clazz.cast throws ClassCastException if the cache returns an object that is not
                // an instance of clazz.
                objectToFill = clazz.cast(DrarenoCache.getDrarenoObject(clazz, objectId));

                if (objectToFill == null) {
                    try {
                        // getConstructor finds only a public no-argument constructor; any
                        // reflection failure is printed and wrapped in DrarenoLoadException
                        // together with its cause.
                        Constructor<E> constructor = clazz.getConstructor();
                        objectToFill = constructor.newInstance();
                    } catch (NoSuchMethodException | InvocationTargetException | InstantiationException | IllegalAccessException e) {
                        e.printStackTrace();
                        throw new DrarenoLoadException("Class " + clazz.getName() + " could not be instantiated.", e);
                    }
                }
            }
        } else {
            objectToFill = (E) object;
        }
        return objectToFill;
    }

    /**
     * Converts one native record. The id is resolved first because the cache lookup in
     * getDrarenoObjectInstance is keyed by it. Owner and permission are set and pre-load aspects
     * run before any field is written; lazily loaded classes return right there, so their fields
     * stay unfilled and post-load aspects are not run in this method.
     */
    private static <E extends DrarenoObject> E toDrarenoObject(long pointer, Class<E> clazz, DrarenoObject object, boolean localOnly) throws DrarenoLoadException, DrarenoNativeException {
        String objectId = getObjectId(pointer, object);
        E objectToFill = getDrarenoObjectInstance(objectId, clazz, object);

        objectToFill.setObjectId(objectId);
        objectToFill.setUser(getOwner(pointer), getPermission(pointer));
        DrarenoAspectPool.getInstance().runPreLoadAspects(objectToFill);

        if (DrarenoStorePool.isLazyLoading(clazz)) {
            return objectToFill;
        }

        // metaData, objectId, permission and owner are excluded from the loop because they are
        // either set above or read separately as the metadata map; properties the store pool marks
        // as ignored are skipped too.
        List<Field> fields = FieldUtils.getAllFields(clazz);
        Map<String, Map<String, Object>> metaData = getMetaData(pointer);
        Map<String, Object> metaDataProperty;

        for (final Field field: fields) {
            String fieldName = FieldUtils.getNameOfField(clazz, field);

            if (!DrarenoStorePool.isPropertyIgnored(clazz, fieldName) &&
                    !fieldName.equals("metaData") &&
                    !fieldName.equals("objectId") &&
                    !fieldName.equals("permission") &&
                    !fieldName.equals("owner")) {
                // With no metadata at all each property gets an empty map; with metadata lacking
                // an entry for this field, get returns null and null is passed to the serializer.
                if (metaData != null) {
                    metaDataProperty = metaData.get(fieldName);
                } else {
                    metaDataProperty = new HashMap<String, Object>();
                }
                writeToField(objectToFill, fieldName, field, pointer, metaDataProperty, clazz, localOnly);
            }
        }
        // Post-load aspects run only after every eligible field has been written.
        DrarenoAspectPool.getInstance().runPostLoadAspects(objectToFill);
        return objectToFill;
    }

    /**
     * Writes only the given properties into the existing object.
     */
    private static <E extends DrarenoObject> E toLazyDrarenoObject(long pointer, Class<E> clazz, DrarenoObject object, List<String> properties, boolean localOnly) throws DrarenoLoadException, DrarenoNativeException {
        // The given object is filled in place with no cache lookup and no new instance. Id, owner
        // and permission are not set separately here; objectId is in the property list and so is
        // written through writeToField like any other field.
        E objectToFill = (E) object;

        DrarenoAspectPool.getInstance().runPreLoadAspects(objectToFill);
        Map<String, Map<String, Object>> metaData = getMetaData(pointer);
        Map<String, Object> metaDataProperty;

        for (final String property: properties) {
            if (!property.equals("metaData")) {
                // Each listed name must resolve to a field of clazz; metaData is skipped because
                // it is the source of the per-property maps rather than a field to fill.
                Field field = FieldUtils.getFieldOfClass(clazz, property);
                if (metaData != null) {
                    metaDataProperty = metaData.get(property);
                } else {
                    metaDataProperty = new HashMap<String, Object>();
                }

                writeToField(objectToFill, FieldUtils.getNameOfField(clazz, field), field, pointer, metaDataProperty, clazz, localOnly);
            }
        }
        DrarenoAspectPool.getInstance().runPostLoadAspects(objectToFill);
        return objectToFill;
    }

    /**
     * Parses the metaData column as JSON into a map keyed by property name, each value being that
     * property's metadata map. The initial HashMap only supplies the target class for the parser
     * and is replaced by its result.
     */
    private static Map<String, Map<String, Object>> getMetaData(long pointer) throws DrarenoNativeException {
        Map<String, Map<String, Object>> metaData = new HashMap<String, Map<String, Object>>();
        String json = NativeLoad.getString(pointer, "metaData");

        metaData = JsonConverter.fromJson(json, metaData.getClass());
        return metaData;
    }

    private static String getOwner(long pointer) throws DrarenoNativeException {
        return NativeLoad.getString(pointer, "owner");
    }

    private static int getPermission(long pointer) throws DrarenoNativeException {
        return NativeLoad.getInt(pointer, "permission");
    }

    /**
     * An object that already has an id keeps it; the stored objectId is read only when no object
     * is given or its id is null.
     */
    private static String getObjectId(long pointer, DrarenoObject object) throws DrarenoNativeException {
        if (object != null) {
            if (object.getObjectId() == null) {
                return NativeLoad.getString(pointer, "objectId");
            } else {
                return object.getObjectId();
            }

        } else {
            return NativeLoad.getString(pointer, "objectId");
        }
    }

    /**
     * Fills one field from the record; names starting with "$" are skipped entirely. The class's
     * property schema and the field type pick the serializer. With one, the native getter matching
     * the serializer kind reads the value, deserializeFromValue converts it with the property
     * metadata, and the result is set reflectively. Without one the value is copied by Type; field
     * types outside the listed Types leave the field unchanged.
     */
    private static void writeToField(DrarenoObject objectToFill, String fieldName, Field field, long pointer,
                                     Map<String, Object> metaData, Class<? extends DrarenoObject> clazz, boolean localOnly)
            throws DrarenoLoadException, DrarenoNativeException {
        try {
            if (!fieldName.startsWith("$")) {
                PropertySchema propertySchema;
                propertySchema = DrarenoStorePool.getClassSchemaByName(ClassUtil.getSimpleName(clazz)).
                        getPropertySchemaByName(fieldName);
                Class typeOfField = FieldUtils.getTypeOfField(clazz, field);
                // A null serializer selects the direct copy branch further down.
                Class<? extends IDrarenoSerializer> serializer = SerializerUtil.getSerializer(propertySchema, typeOfField);

                if (serializer != null) {
                    // Throws when the schema names a different serializer than the one chosen for
                    // the field; that error is rethrown below as DrarenoLoadException with its
                    // message.
                    checkSerializer(serializer, clazz, field);
                    DrarenoBaseSerialize drarenoSerializer = DrarenoSerializerFactory.getSerializer(serializer);
                    // A null from the factory leaves the field unset and raises no error.
                    if (drarenoSerializer != null) {
                        drarenoSerializer.setInputType(typeOfField);
                        drarenoSerializer.setLocalOnly(localOnly);

                        // The checks run in order and the first matching instanceof wins, so a
                        // serializer matching one of the typed classes never reaches the generic
                        // DrarenoSerialize branch.
                        if (drarenoSerializer instanceof DrarenoSerializeToInt) {
                            field.set(objectToFill, ((DrarenoSerializeToInt) drarenoSerializer).deserializeFromValue(NativeLoad.getInt(pointer, fieldName), metaData));
                        } else if (drarenoSerializer instanceof DrarenoSerializeToDouble) {
                            field.set(objectToFill, ((DrarenoSerializeToDouble) drarenoSerializer).deserializeFromValue(NativeLoad.getDouble(pointer, fieldName), metaData));
                        } else if (drarenoSerializer instanceof DrarenoSerializeToFloat) {
                            field.set(objectToFill, ((DrarenoSerializeToFloat) drarenoSerializer).deserializeFromValue(NativeLoad.getFloat(pointer, fieldName), metaData));
                        } else if (drarenoSerializer instanceof DrarenoSerializeToLong) {
                            field.set(objectToFill, ((DrarenoSerializeToLong) drarenoSerializer).deserializeFromValue(NativeLoad.getLong(pointer, fieldName), metaData));
                        } else if (drarenoSerializer instanceof DrarenoSerializeToShort) {
                            field.set(objectToFill, ((DrarenoSerializeToShort) drarenoSerializer).deserializeFromValue(NativeLoad.getShort(pointer, fieldName), metaData));
                        } else if (drarenoSerializer instanceof DrarenoSerializeToBoolean) {
                            field.set(objectToFill, ((DrarenoSerializeToBoolean) drarenoSerializer).deserializeFromValue(NativeLoad.getBoolean(pointer, fieldName), metaData));
                        } else if (drarenoSerializer instanceof DrarenoSerializeToChar) {
                            field.set(objectToFill, ((DrarenoSerializeToChar) drarenoSerializer).deserializeFromValue(NativeLoad.getChar(pointer, fieldName), metaData));
                        } else if (drarenoSerializer instanceof DrarenoSerializeToByte) {
                            field.set(objectToFill, ((DrarenoSerializeToByte) drarenoSerializer).deserializeFromValue(NativeLoad.getByte(pointer, fieldName), metaData));
                        } else if (drarenoSerializer instanceof DrarenoSerializeToString) {
                            field.set(objectToFill, ((DrarenoSerializeToString) drarenoSerializer).deserializeFromValue(NativeLoad.getString(pointer, fieldName), metaData));
                        } else if (drarenoSerializer instanceof DrarenoSerialize) {
                            // For the generic serializer the native getter is chosen by the
                            // field's Java type rather than by the serializer: an int field reads
                            // getInt and hands that value over.
                            DrarenoSerialize drarenoSerialize = ((DrarenoSerialize) drarenoSerializer);
                            Type dataType = Type.classToType(typeOfField);

                            if (dataType == Type.INT) {
                                field.set(objectToFill, drarenoSerialize.deserializeFromValue(NativeLoad.getInt(pointer, fieldName), metaData));
                            } else if (dataType == Type.DOUBLE) {
                                field.set(objectToFill, drarenoSerialize.deserializeFromValue(NativeLoad.getDouble(pointer, fieldName), metaData));
                            } else if (dataType == Type.FLOAT) {
                                field.set(objectToFill, drarenoSerialize.deserializeFromValue(NativeLoad.getFloat(pointer, fieldName), metaData));
                            } else if (dataType == Type.LONG) {
                                field.set(objectToFill, drarenoSerialize.deserializeFromValue(NativeLoad.getLong(pointer, fieldName), metaData));
                            } else if (dataType == Type.SHORT) {
                                field.set(objectToFill, drarenoSerialize.deserializeFromValue(NativeLoad.getShort(pointer, fieldName), metaData));
                            } else if (dataType == Type.BOOLEAN) {
                                field.set(objectToFill, drarenoSerialize.deserializeFromValue(NativeLoad.getBoolean(pointer, fieldName), metaData));
                            } else if (dataType == Type.CHAR) {
                                field.set(objectToFill, drarenoSerialize.deserializeFromValue(NativeLoad.getChar(pointer, fieldName), metaData));
                            } else if (dataType == Type.BYTE) {
                                field.set(objectToFill, drarenoSerialize.deserializeFromValue(NativeLoad.getByte(pointer, fieldName), metaData));
                            } else if (dataType == Type.STRING) {
                                field.set(objectToFill, drarenoSerialize.deserializeFromValue(NativeLoad.getString(pointer, fieldName), metaData));
                            }
                        }
                    }
                } else {
                    // Direct copy uses the typed Field setters for primitive Types and plain set
                    // for strings; an inaccessible field raises IllegalAccessException, reported
                    // below.
                    Type dataType = Type.classToType(typeOfField);
                    if (dataType == Type.INT) {
                        field.setInt(objectToFill, NativeLoad.getInt(pointer, fieldName));
                    } else if (dataType == Type.DOUBLE) {
                        field.setDouble(objectToFill, NativeLoad.getDouble(pointer, fieldName));
                    } else if (dataType == Type.FLOAT) {
                        field.setFloat(objectToFill, NativeLoad.getFloat(pointer, fieldName));
                    } else if (dataType == Type.LONG) {
                        field.setLong(objectToFill, NativeLoad.getLong(pointer, fieldName));
                    } else if (dataType == Type.SHORT) {
                        field.setShort(objectToFill, NativeLoad.getShort(pointer, fieldName));
                    } else if (dataType == Type.BOOLEAN) {
                        field.setBoolean(objectToFill, NativeLoad.getBoolean(pointer, fieldName));
                    } else if (dataType == Type.CHAR) {
                        field.setChar(objectToFill, NativeLoad.getChar(pointer, fieldName));
                    } else if (dataType == Type.BYTE) {
                        field.setByte(objectToFill, NativeLoad.getByte(pointer, fieldName));
                    } else if (dataType == Type.STRING) {
                        // Only strings on this direct path are decrypted, using the encryption
                        // mode stored in the property schema; values going through a serializer
                        // are not decrypted in this method.
                        String value = NativeLoad.getString(pointer, fieldName);

                        if (isEncrypted(propertySchema)) {
                            value = EncryptUtils.decrypt(value, propertySchema.getEncryptionMode());
                        }
                        field.set(objectToFill, value);
                    }
                }
            }
        } catch (IllegalAccessException e) {
            // Every checked failure becomes DrarenoLoadException; only the IllegalAccessException
            // case keeps the original exception as cause, the others carry at most its message.
            throw new DrarenoLoadException("Couldn't save value into field " + fieldName + " of class "
                    + ClassUtil.getSimpleName(objectToFill.getClass()), e);
        } catch (DrarenoSerializationException e) {
            throw new DrarenoLoadException(e.getMessage());
        } catch (DrarenoSerializerException e) {
            throw new DrarenoLoadException("Couldn't serialize the value of the field " + fieldName);
        } catch (DrarenoClassesSchemaNotFoundException e) {
            throw new DrarenoLoadException("Schema for the class " + ClassUtil.getSimpleName(objectToFill.getClass()) + " could not be found.");
        } catch (DrarenoPropertySchemaNotFoundException e) {
            throw new DrarenoLoadException("PropertySchema for the property " + fieldName + " could not be found.");
        } catch (UnsupportedEncodingException e) {
            throw new DrarenoLoadException("The field \"" + fieldName + "\" could not be decrypted.");
        }
    }

    /**
     * Compares the serializer name stored in the property schema with the name SerializerUtil
     * derives from the chosen class. Returns true on a match and throws
     * DrarenoSerializationException otherwise, including when the schema lookup fails; a null name
     * in the schema throws NullPointerException at equals.
     */
    private static boolean checkSerializer(Class<? extends IDrarenoSerializer> serializer,
                                           Class<? extends DrarenoObject> clazz, Field field) throws DrarenoSerializationException {
        try {
            PropertySchema propertySchema = DrarenoStorePool.getClassSchemaByName(ClassUtil.getSimpleName(clazz)).
                    getPropertySchemaByName(FieldUtils.getNameOfField(clazz, field));
            String metaDataSerializer = propertySchema.getSerializerName();
            String propertySerializer = SerializerUtil.serializerClassName(serializer);

            if (!metaDataSerializer.equals(propertySerializer)) {
                throw new DrarenoSerializationException("Not the same serializer: " + metaDataSerializer + " and " + serializer.getName());
            }
            return true;
        } catch (DrarenoClassesSchemaNotFoundException | DrarenoPropertySchemaNotFoundException e) {
            throw new DrarenoSerializationException(e);
        }
    }

    /**
     * Encryption is a per-property flag read from the schema; writeToField uses it only for
     * directly copied strings.
     */
    private static boolean isEncrypted (PropertySchema propertySchema) {
        return propertySchema.isEncrypt();
    }
}
