package io.drareno;

import io.drareno.exceptions.DrarenoInitializationException;
import io.drareno.exceptions.internaml.DrarenoMediatorException;
import io.drareno.exceptions.internaml.DrarenoProxyException;
import io.drareno.loaders.DrarenoMediatorLoader;
import io.drareno.utils.DrarenoProxyFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Cache to hold all loaded Drareno instances so we can reference on them :-)
 */
public class DrarenoCache {

    /**
     * One map per class, keyed by object id; a WeakHashMap holds its keys weakly, so an entry can
     * drop once its id string is otherwise unreferenced.
     */
    private static Map<Class<? extends DrarenoObject>, WeakHashMap<String, DrarenoObject>> instances = new HashMap<>();
    private static List<Class<? extends DrarenoObject>> classes;
    // Map with all lists subscribed to the class (key)
    private static WeakHashMap<Class<? extends DrarenoObject>, List<DrarenoList>> drarenoListsCache = new WeakHashMap<>();

    static {
        // Maps exist only for classes the mediator lists; add, get, size and remove expect one of
        // these classes. A failed lookup fails class initialisation with
        // DrarenoInitializationException.
        try {
            classes = DrarenoMediatorLoader.getDrarenoClassList();
            for(Class<? extends DrarenoObject> clazz : classes) {
                instances.put(clazz, new WeakHashMap<String, DrarenoObject>());
            }
        } catch (DrarenoMediatorException e) {
            throw new DrarenoInitializationException(e);
        }
    }

    /**
     * Adds the given drareno instance to the storage.
     */
    public synchronized static void add(DrarenoObject object) {
        if (object != null) {
            try {
                // A proxy is stored under its base class, so a proxy and its plain class share one
                // map.
                Class<? extends DrarenoObject> objectClass = DrarenoProxyFactory.getClassWithoutDrarenoProxy(object.getClass());

                WeakHashMap<String, DrarenoObject> uuidDrarenoObjectMap = instances.get(objectClass);
                // A second object with the same id replaces the first.
                uuidDrarenoObjectMap.put(object.getObjectId(), object);
            } catch (DrarenoProxyException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Gets a drareno instance from the storage with the given id.
     * Will return null if there is no drareno instance available.
     *
     * @param objectId id of the object
     * @return DrarenoObject or null if not available
     */
    public synchronized static DrarenoObject getDrarenoObject(Class<? extends DrarenoObject> clazz, String objectId) {

        try {
            // A proxy class is mapped to its base class first; a proxy error is printed and the
            // method returns null.
            clazz = DrarenoProxyFactory.getClassWithoutDrarenoProxy(clazz);
            return instances.get(clazz).get(objectId);
        } catch (DrarenoProxyException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * The class is used as given, without removing a proxy.
     */
    public synchronized static int size(Class<? extends DrarenoObject> clazz) {
        return instances.get(clazz).size();
    }

    /**
     * Removes a drareno object from the cache storage
     */
    public synchronized static void remove(DrarenoObject object) {
        if (object != null) {
            try {
                Class<? extends DrarenoObject> objectClass = DrarenoProxyFactory.getClassWithoutDrarenoProxy(object.getClass());

                Map<String, DrarenoObject> uuidDrarenoObjectMap = instances.get(objectClass);
                uuidDrarenoObjectMap.remove(object.getObjectId());
            } catch (DrarenoProxyException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears the whole cache storage
     */
    public synchronized static void clear() {
        // Empties each map but keeps it, so add() still finds a map per class.
        for (Class clazz : classes) {
            instances.get(clazz).clear();
        }
    }

    /**
     * Add a new DrarenoList to the cache
     *
     * @param list  the list to add
     * @param clazz the class of the DrarenoList entries
     */
    public static void addDrarenoList(DrarenoList list, Class<? extends DrarenoObject> clazz) {

        // These list methods are not synchronized, unlike the instance methods above.
        if (drarenoListsCache.get(clazz) == null) {
            drarenoListsCache.put(clazz, new ArrayList<DrarenoList>());
        }
        List<DrarenoList> drarenoLists = drarenoListsCache.get(clazz);

        // A list is registered at most once per class.
        if (!drarenoLists.contains(list)) {
            drarenoLists.add(list);
        }
    }

    /**
     * Removes a previous added DrarenoList from the cache
     *
     * @param list  the list to remove
     * @param clazz the class of the DrarenoList entries
     */
    public static void removeDrarenoList(DrarenoList list, Class<? extends DrarenoObject> clazz) {
        List<DrarenoList> drarenoLists = drarenoListsCache.get(clazz);
        if (drarenoLists != null) {
            drarenoLists.remove(list);
        }
    }

    /**
     * Notifies all lists of the given class
     *
     * @param clazz the class of the DrarenoList entries
     */
    public static void notifyListsOfClass(Class<? extends DrarenoObject> clazz) {
        if (drarenoListsCache != null) {
            List<DrarenoList> drarenoLists = drarenoListsCache.get(clazz);
            if (drarenoLists != null) {
                // Every list registered for the class reloads, not only lists holding the changed
                // object.
                for (DrarenoList list : drarenoLists) {
                    list.reload();
                }
            }
        }
    }

    /**
     * Removes the given object from all lists of the given class
     *
     * @param clazz  the class of the DrarenoList entries
     * @param object the object to remove
     */
    public static void removeObjectFromLists(Class<? extends DrarenoObject> clazz, Object object) {
        List<DrarenoList> drarenoLists = drarenoListsCache.get(clazz);
        if (drarenoLists != null) {
            for (DrarenoList list : drarenoLists) {
                list.remove(object, false);
            }
        }
    }

}
