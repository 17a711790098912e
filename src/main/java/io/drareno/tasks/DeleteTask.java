package io.drareno.tasks;

import io.drareno.DrarenoCache;
import io.drareno.DrarenoObject;
import io.drareno.core.NativeDelete;
import io.drareno.core.exceptions.DrarenoNativeException;
import io.drareno.exceptions.DrarenoDeleteException;
import io.drareno.query.DrarenoNativeQuery;
import io.drareno.utils.DrarenoProxyFactory;

import java.util.Collection;

/**
 * DeleteTask that handles the task of removing a Drareno object or a collection of Drareno objects.
 */
public class DeleteTask {

    /**
     * Remove a Drareno object from the local and remote stores.
     *
     * @param object The Drareno object that will be removed.
     * @param <E> The class of the object to delete.
     * @return true if the operation is successful, false otherwise.
     */
    public static <E extends DrarenoObject> boolean delete(E object) throws DrarenoDeleteException {
        // A null object throws NullPointerException here, and it is not wrapped in
        // DrarenoDeleteException.
        try {
            Class<? extends DrarenoObject> aClass = object.getClass();
            // The query uses the class name without the proxy part, while the cache call below is
            // keyed by the runtime class itself.
            String className = DrarenoProxyFactory.getSimpleNameWithoutDrarenoProxy(aClass);

            DrarenoNativeQuery drarenoNativeQuery = new DrarenoNativeQuery(className, object.getStoreName());
            drarenoNativeQuery.setWhereObjectId(object.getObjectId());

            // Remove the objects from the local and remote stores.
            boolean b = NativeDelete.deleteRow(object.getStoreName(), drarenoNativeQuery.asJson());

            // Remove the object from the cached lists of its class
            DrarenoCache.removeObjectFromLists(aClass, object);

            // The store is changed before the cache. A DrarenoNativeException skips the cache
            // step, but a false result from the store still removes the object from the cached
            // lists.
            return b;
        } catch (DrarenoNativeException e) {
            // Only the message is kept; the original exception is not attached as the cause.
            throw new DrarenoDeleteException(e.getMessage());
        }
    }

    /**
     * Remove a Drareno object from the local store.
     *
     * @param object The Drareno object that will be removed.
     * @param <E> The class of the object to delete.
     * @return true if the operation is successful, false otherwise.
     */
    public static <E extends DrarenoObject> boolean deleteLocal(E object) throws DrarenoDeleteException {
        try {
            Class<? extends DrarenoObject> aClass = object.getClass();
            String className = DrarenoProxyFactory.getSimpleNameWithoutDrarenoProxy(aClass);

            DrarenoNativeQuery drarenoNativeQuery = new DrarenoNativeQuery(className, object.getStoreName());
            drarenoNativeQuery.setWhereObjectId(object.getObjectId());

            // Remove the objects from the local store.
            boolean b = NativeDelete.deleteRowLocal(object.getStoreName(), drarenoNativeQuery.asJson());

            // Remove the object from the cached lists of its class
            DrarenoCache.removeObjectFromLists(aClass, object);

            // Same order as delete: the cached lists are updated even when the local delete
            // reports false.
            return b;
        } catch (DrarenoNativeException e) {
            throw new DrarenoDeleteException(e.getMessage());
        }
    }

    /**
     * Remove a collection of Drareno objects from the local and remote stores.
     *
     * @param objects Collection of Drareno objects to delete.
     * @param <E> The class of the object to delete.
     * @return true if the operation is successful, false otherwise.
     */
    public static <E extends DrarenoObject> boolean delete(Collection<E> objects) throws DrarenoDeleteException {
        try {
            // An empty list of objects was received
            if (objects.isEmpty()) {
                // An empty collection touches neither the store nor the cache.
                return false;
            }

            // Class name and store name come from the first object only. Every object is deleted
            // by id from that class and store, so the collection must not mix classes or stores.
            E firstDrarenoObject = objects.iterator().next();

            Class<? extends DrarenoObject> aClass = firstDrarenoObject.getClass();
            String className = DrarenoProxyFactory.getSimpleNameWithoutDrarenoProxy(aClass);

            // Create the list that contains the objectIds of all the objects
            String[] objectIds = new String[objects.size()];
            int i = 0;
            for (E object : objects) {
                objectIds[i++] = object.getObjectId();
            }

            DrarenoNativeQuery drarenoNativeQuery = new DrarenoNativeQuery(className, firstDrarenoObject.getStoreName());
            drarenoNativeQuery.setWhereObjectIds(objectIds);

            // Remove the objects from the local and remote stores.
            boolean b = NativeDelete.deleteRow(firstDrarenoObject.getStoreName(), drarenoNativeQuery.asJson());

            // Remove the objects from the cached lists of their class
            for (E object : objects) {
                // Each object is removed from the cached lists of the first object's class.
                DrarenoCache.removeObjectFromLists(aClass, object);
            }

            return b;
        } catch (DrarenoNativeException e) {
            throw new DrarenoDeleteException(e.getMessage());
        }
    }

    /**
     * Remove all the Drareno objects from the local and remote stores.
     *
     * @param clazz Class of the objects to delete.
     * @param storeName The name of the store from which to delete the objects from.
     * @param where The where clause used to conditionally limit the records that will be deleted; empty for all.
     * @return true if the operation is successful, false otherwise.
     */
    public static boolean deleteAll(Class<? extends DrarenoObject> clazz, String storeName, String where)
            throws DrarenoDeleteException {
        try {
            String className = DrarenoProxyFactory.getSimpleNameWithoutDrarenoProxy(clazz);

            DrarenoNativeQuery drarenoNativeQuery = new DrarenoNativeQuery(className, storeName);

            // An empty where deletes every row of the class in the store. A null where throws
            // NullPointerException before anything is deleted.
            if (!where.equals("")) {
                drarenoNativeQuery.setWhere(where);
            }

            // Remove the objects from the local and remote stores.
            boolean b = NativeDelete.deleteRow(storeName, drarenoNativeQuery.asJson());

            // Notify the cached lists of the class
            DrarenoCache.notifyListsOfClass(clazz);

            // The deleted objects are not known individually, so the class's cached lists are
            // notified rather than edited. This happens even when the store returns false.
            return b;
        } catch (DrarenoNativeException e) {
            throw new DrarenoDeleteException(e.getMessage());
        }
    }

    /**
     * Remove all the Drareno objects from the local store.
     *
     * @param clazz Class of the objects to delete.
     * @param storeName The name of the store from which to delete the objects from.
     * @param where The where clause used to conditionally limit the records that will be deleted; empty for all.
     * @return true if the operation is successful, false otherwise.
     */
    public static boolean deleteAllLocal(Class<? extends DrarenoObject> clazz, String storeName, String where)
            throws DrarenoDeleteException {
        try {
            String className = DrarenoProxyFactory.getSimpleNameWithoutDrarenoProxy(clazz);

            DrarenoNativeQuery drarenoNativeQuery = new DrarenoNativeQuery(className, storeName);

            if (!where.equals("")) {
                drarenoNativeQuery.setWhere(where);
            }

            // Remove the objects from the local store.
            boolean b = NativeDelete.deleteRowLocal(storeName, drarenoNativeQuery.asJson());

            // Notify the cached lists of the class
            DrarenoCache.notifyListsOfClass(clazz);

            return b;
        } catch (DrarenoNativeException e) {
            throw new DrarenoDeleteException(e.getMessage());
        }
    }
}
