package io.drareno.collections;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import io.drareno.Drareno;
import io.drareno.DrarenoCache;
import io.drareno.DrarenoList;
import io.drareno.DrarenoLogger;
import io.drareno.DrarenoObject;
import io.drareno.DrarenoOnChangeListener;
import io.drareno.DrarenoStorePool;
import io.drareno.exceptions.DrarenoClassesSchemaNotFoundException;
import io.drareno.exceptions.DrarenoLoadException;
import io.drareno.exceptions.DrarenoSaveException;
import io.drareno.query.DrarenoNativeQuery;
import io.drareno.query.DrarenoQuery;
import io.drareno.tasks.AggregationsTask;
import io.drareno.tasks.LoadTask;
import io.drareno.utils.ClassUtil;
import io.drareno.utils.DrarenoProxyFactory;
import io.drareno.utils.PrintConfig;
import io.drareno.utils.PrintUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/***
 * An DrarenoArrayList works similar to an {@link java.util.ArrayList}.
 * It syncs with the drareno server.
 *
 * @param <E> Drareno object
 */
public class DrarenoArrayList<E extends DrarenoObject> implements DrarenoList<E> {
    /**
     * Every access is guarded by synchronizing on this list, and callbacks are posted to the main
     * looper, so they run later on the main thread.
     */
    private final List<DrarenoOnChangeListener> listeners = new ArrayList<>();
    private List<E> list = new ArrayList<>();
    /**
     * False means the next read reloads from the store; setting it to false is how every mutation
     * marks the cached list stale.
     */
    private boolean upToDate = false;
    private String storeName = "default";
    private Class<E> clazz;
    /**
     * Cached count of matching objects; -1 means it has not been counted yet and forces size() to
     * query the store.
     */
    private int size;
    private boolean localOnly = false;
    private DrarenoNativeQuery drarenoNativeQuery;
    /**
     * True only while a transaction started by this list is open, so commit and cancel never end a
     * transaction owned by someone else.
     */
    private boolean isTransaction = false;
    private boolean transactionsEnabled = true;

    // -------------------------------------------------------------------
    // Constructors
    // -------------------------------------------------------------------

    private DrarenoArrayList() {
    }

    /***
     * Creates a drareno list for the given classes.
     * @param clazz class of object in the list
     */
    public DrarenoArrayList(Class<? extends DrarenoObject> clazz) {
        // The -1 sentinel makes the first size() call count in the store even though upToDate is
        // already false.
        this.size = -1;
        // The query uses the class name with the Drareno proxy naming removed, and starts on the
        // "default" store.
        this.drarenoNativeQuery =  new DrarenoNativeQuery(DrarenoProxyFactory.getSimpleNameWithoutDrarenoProxy(clazz), storeName);
        setClasses(clazz);
        // Registers this list in the cache under the resolved class; finalize() removes the same
        // pairing.
        DrarenoCache.addDrarenoList(this, this.clazz);
    }

    /**
     * Creates a DrarenoList for the given classes.
     * @param clazz    the class of object in the list
     * @param localOnly Store the object only on device when true
     */
    public DrarenoArrayList(Class<? extends DrarenoObject> clazz, boolean localOnly) {
        this.size = -1;
        this.drarenoNativeQuery =  new DrarenoNativeQuery(DrarenoProxyFactory.getSimpleNameWithoutDrarenoProxy(clazz), storeName);
        this.localOnly = localOnly;
        setClasses(clazz);
        DrarenoCache.addDrarenoList(this, this.clazz);
    }

    /***
     * Creates a empty DrarenoList without which doesn't have any classes set.
     * Be aware that operations provided to the list will fail until a class is added.
     */
    public static DrarenoArrayList emptyList(){
        // clazz stays null here, so loading, sorting and counting cannot work until all() sets a
        // class.
        return new DrarenoArrayList();
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            // Unregisters from the cache before normal finalization, even if that removal throws.
            DrarenoCache.removeDrarenoList(this, clazz);
        } finally {
            super.finalize();
        }
    }

    /**
     * Sets the class of the objects in the list.
     *
     * @param clazz class of object in the list
     * @return DrarenoList
     */
    @Override
    public final DrarenoList<E> all(Class<? extends DrarenoObject> clazz) {
        // Compares by reference, so the cache gets a new entry only when the class actually
        // changes.
        if (setClasses(clazz)) {
            DrarenoCache.addDrarenoList(this, this.clazz);
        }
        return this;
    }

    /***
     * Sets the clazz attribute by a given clazz.
     * @param clazz Drareno object
     * @return boolean true if clazz has changed
     */
    @SuppressWarnings("unchecked")
    private boolean setClasses(Class<? extends DrarenoObject> clazz) {
        boolean hasChanged = false;
        // Reference comparison is enough for Class objects, since each loaded class has a single
        // Class instance.
        if (this.clazz != clazz) {
            this.clazz = (Class<E>) clazz;
            hasChanged = true;
        }
        return hasChanged;
    }

    /**
     * Starts a query build.
     *
     * @return drareno query
     */
    @Override
    public DrarenoQuery<E> where() {
        // Starts with an empty clause; conditions are added through the returned query.
        return new DrarenoQuery<>("", this);
    }

    /**
     * Add a predicate to the list.
     *
     * @param predicate raw where clause
     * @return DrarenoList
     */
    @Override
    public DrarenoList<E> predicate(String predicate) {
        drarenoNativeQuery.setSql(predicate);
        return this;
    }

    /***
     * Define staring location for the drareno list. The list is only valid for this particular store.
     * @param storeName name of the store
     * @return DrarenoList
     */
    @Override
    public DrarenoList<E> store(String storeName) {
        // The field and the query both hold the store name and must stay in step; the cached list
        // belongs to the old store, hence the stale flag.
        this.storeName = storeName;
        this.drarenoNativeQuery.setStore(storeName);
        this.upToDate = false;
        return this;
    }

    /**
     * Unsupported method.
     *
     * @param location the location to insert the object
     * @param object   object to add
     * @throws UnsupportedOperationException
     */
    @Deprecated
    @Override
    public void add(int location, E object) {
        throw new UnsupportedOperationException();
    }

    /**
     * Adds a DrarenoObject to the list and saves it.
     *
     * @param object DrarenoObject
     * @return boolean
     */
    @Override
    public boolean add(E object) {
        try {
            // Makes sure the list has been loaded before the save so the following refresh
            // compares against a loaded state.
            loadAllObjects();
            if (localOnly) {
                object.saveLocal();
            } else {
                object.save();
            }
            // The new object may or may not match the list's filter, so the list is reloaded
            // rather than appended to.
            upToDate = false;
            invokeOnChangedListener();
            return true;
        } catch (DrarenoSaveException e) {
            // Only a save failure yields false; any other exception from save propagates.
            return false;
        }
    }

    /**
     * Unsupported method.
     *
     * @param location   the location to add the objects at
     * @param collection collection of objects to add
     * @return boolean
     * @throws UnsupportedOperationException
     */
    @Deprecated
    @Override
    public boolean addAll(int location, @NonNull Collection<? extends E> collection) {
        throw new UnsupportedOperationException();
    }

    /**
     * Adds a collection of DrarenoObject to the list.
     *
     * @param  collection the collection of DrarenoObjects to add and save
     * @return boolean
     */
    @Override
    public boolean addAll(@NonNull Collection<? extends E> collection) {
        // begin a transaction unless we are already inside one
        drarenoListBeginTransaction();
        try {
            loadAllObjects();
            // Taken before saving so the cached size can be advanced by the number of added
            // objects.
            int oldSize = size();
            if (collection.size() > 0) {
                // The list's class becomes the runtime class of the first element, which may
                // differ from the class given at construction.
                this.clazz = (Class<E>) collection.iterator().next().getClass();
                // All objects are saved first, inside the transaction, before the in-memory list
                // is touched.
                for (E object : collection) {
                    if (localOnly) {
                        object.saveLocal();
                    } else {
                        object.save();
                    }
                }

                for (E object : collection) {
                    if (!list.add(object)) {
                        return false;
                    }
                }
                // commit transaction if it was our's
                drarenoListCommitTransaction();
                // Example: 3 existing plus 2 added gives 5; because upToDate is cleared next, the
                // following size() recounts anyway.
                size = oldSize + collection.size();
                // reloaded: the list's filter decides which of them it holds
                upToDate = false;
                invokeOnChangedListener();
                return true;
            } else {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            upToDate = false;
            drarenoListCancelTransaction();
            return false;
        }
    }

    /**
     * Clears all saved elements of this type of list.
     */
    @Override
    public void clear() {
        if (localOnly) {
            // Deletes only the rows matching the list's current where clause.
            DrarenoStorePool.deleteAllLocal(clazz, storeName, drarenoNativeQuery.getWhere());
        } else {
            DrarenoStorePool.deleteAll(clazz, storeName, drarenoNativeQuery.getWhere());
        }
        list.clear();
        upToDate = false;
        invokeOnChangedListener();
    }

    /**
     * Checks if the provided object is within drareno.
     *
     * @param object DrarenoObject to compare
     * @return boolean
     */
    @Override
    public boolean contains(Object object) {
        if (object instanceof DrarenoObject) {
            String originWhere = drarenoNativeQuery.getWhere();
            // Wrapped in parentheses so an OR inside the filter stays grouped if other conditions
            // are joined to it; the original clause is restored afterwards.
            drarenoNativeQuery.setWhere(groupWhere(drarenoNativeQuery.getWhere()));

            boolean result;

            if (localOnly) {
                result = DrarenoStorePool.containsLocal((DrarenoObject) object, drarenoNativeQuery);
            } else {
                result = DrarenoStorePool.contains((DrarenoObject) object, drarenoNativeQuery);
            }

            drarenoNativeQuery.setWhere(originWhere);

            return result;
        } else {
            DrarenoLogger.e("DrarenoList contains takes only DrarenoObjects to compare!");
        }

        return false;
    }

    /**
     * Checks if all provided objects are within drareno.
     *
     * @param collection of DrarenoObject
     * @return boolean
     */
    @Override
    public boolean containsAll(@NonNull Collection<?> collection) {
        try {
            @SuppressWarnings("unchecked")
            Collection<E> col = (Collection<E>) collection;

            String originWhere = drarenoNativeQuery.getWhere();
            // Same temporary grouping as in contains(); the original clause is put back before
            // returning.
            drarenoNativeQuery.setWhere(groupWhere(drarenoNativeQuery.getWhere()));

            boolean result;

            if (localOnly) {
                result = DrarenoStorePool.containsLocal(col, drarenoNativeQuery);
            } else {
                result = DrarenoStorePool.contains(col, drarenoNativeQuery);
            }

            drarenoNativeQuery.setWhere(originWhere);

            return result;
        } catch (ClassCastException e) {
            DrarenoLogger.e("DrarenoList contains takes only DrarenoObjects to compare!");
            return false;
        }
    }

    /***
     *
     * Wraps a sql where clause inside a parentheses and appends a space to the end.
     * @param where sql where clause
     * @return String
     */
    private String groupWhere(String where) {
        // Null and empty clauses pass through unchanged. Example: "a = 1 OR b = 2" becomes "(a = 1
        // OR b = 2) ".
        if (where != null && !where.isEmpty()) {

            where = "(".concat(where).concat(") ");
        }
        return where;
    }

    /**
     * Returns the DrarenoObject at a certain location. For merely getting an object by its id, use
     * {@link DrarenoList#get(String)}.
     *
     * @param location where to look
     * @return DrarenoObject
     */
    @Override
    public E get(int location) {
        loadAllObjects();
        return list.get(location);
    }

    /***
     * Loads a DrarenoObject by its object id.
     * @param objectId object id
     * @return DrarenoObject or null if not found
     */
    @Override
    public E get(String objectId) {
        // Reads the store directly by id, independent of the loaded list, its filter and its
        // order.
        E tmp;
        if (localOnly) {
            tmp = LoadTask.loadLocal(storeName, clazz, objectId);
        } else {
            tmp = LoadTask.load(storeName, clazz, objectId);
        }
        if (tmp != null) {
            return tmp;
        }
        return null;
    }

    /**
     * Checks if the provided object exists within the loaded list and returns its position.
     * If found the returned location is between start and end (indices of first/last).
     * If not found -1 is returned.
     *
     * @param object the object to look for
     * @return index of the object
     */
    @Override
    public int indexOf(Object object) {
        loadAllObjects();

        // Throws ClassCastException for anything that is not a DrarenoObject.
        DrarenoObject drarenoObject = (DrarenoObject) object;

        int count = 0;
        for (E entry : list) {
            // Matches by object id, not by equals(), so a different instance of the same stored
            // object is found.
            if (entry.getObjectId().equals(drarenoObject.getObjectId())) {
                return count;
            }
            count++;
        }

        return -1;
    }

    /**
     * Checks if the list is empty.
     *
     * @return boolean
     */
    @Override
    public boolean isEmpty() {
        // Counts through size(), which may query the store without loading the objects.
        return size() == 0;
    }

    /**
     * To enable iteration process of the list (e.g. {@code for(Type value:list)}).
     *
     * @return Iterator
     */
    @NonNull
    @Override
    public synchronized Iterator<E> iterator() {
        loadAllObjects();
        // Reloading replaces the list reference, so an iterator handed out earlier keeps walking
        // the old snapshot.
        return list.iterator();
    }

    // TODO This is not correct here with drareno query
    /**
     * Returns the last index where this object is.
     *
     * @param object object to find
     * @return index of last found object
     */
    @Override
    public int lastIndexOf(Object object) {
        loadAllObjects();
        return list.lastIndexOf(object);
    }

    /**
     * Returns an iterator from the start of the list.
     *
     * @return ListIterator
     */
    @NonNull
    @Override
    public ListIterator<E> listIterator() {
        loadAllObjects();
        return list.listIterator();
    }

    /**
     * Returns a ListIterator form a given position (index) on.
     *
     * @param location where to ask the iterator to start
     * @return ListIterator
     */
    @NonNull
    @Override
    public ListIterator<E> listIterator(int location) {
        loadAllObjects();
        return list.listIterator(location);
    }

    /**
     * Removes (and deletes!) an object at a given location.
     *
     * @param location index of the object to delete in drareno
     * @return DrarenoObject
     */
    @Override
    public E remove(int location) {
        loadAllObjects();
        // The element comes from the loaded list; remove(Object) then deletes it from the store
        // and marks the list stale.
        E e = list.get(location);
        remove(e);

        return e;
    }

    /**
     * Removes (and deletes) a certain object from drareno.
     *
     * @param object object to look for
     * @return boolean
     */
    @Override
    public boolean remove(Object object) {
        if (object instanceof DrarenoObject) {
            upToDate = false;
            boolean result;
            if (localOnly) {
                result = ((DrarenoObject) object).deleteLocal();
            } else {
                result = ((DrarenoObject) object).delete();
            }
            invokeOnChangedListener();
            return result;
        } else {
            DrarenoLogger.e("DrarenoList remove takes only DrarenoObjects to remove!");
            return false;
        }
    }

    /**
     * Removes the provided collection from drareno.
     *
     * @param collection collection to delete
     * @return boolean
     */
    @Override
    public boolean removeAll(@NonNull Collection<?> collection) {
        upToDate = false;
        boolean result = DrarenoStorePool.delete(collection);
        invokeOnChangedListener();
        return result;
    }

    /**
     * Removes an DrarenoObject from the internal list, deletes it from drareno only if wanted.
     *
     * @param object       DrarenoObject to look for
     * @param isItToDelete true if it should be deleted otherwise false
     * @return true if the object has been deleted/removed
     */
    @Override
    public boolean remove(Object object, boolean isItToDelete) {
        if (isItToDelete) {
            return remove(object);
        } else if (object instanceof DrarenoObject) {
            // Removes only from the in-memory list and does not mark it stale, so the object
            // reappears after the next reload.
            if (list.remove(object)) {
                // Keeps the cached count consistent with the in-memory removal without asking the
                // store.
                size--;
                // Listeners are notified directly here, skipping the reload that
                // invokeOnChangedListener would do.
                Handler mainHandler = new Handler(Looper.getMainLooper());

                synchronized (listeners) {
                    for (final DrarenoOnChangeListener listener : listeners) {
                        Runnable myRunnable = new Runnable() {
                            @Override
                            public void run() {
                                listener.onChange();
                            }
                        };
                        mainHandler.post(myRunnable);
                    }
                }
                return true;
            }
        } else {
            DrarenoLogger.e("DrarenoList remove takes only DrarenoObjects to remove!");

        }
        return false;
    }

    /**
     * Keeps the matching elements from the provided collection and deletes the other elements.
     *
     * @param collection elements to keep only
     * @return boolean
     */
    @Override
    public boolean retainAll(@NonNull Collection<?> collection) {
        loadAllObjects();

        // TODO this can probably be optimised with a native query
        List<E> objectsToDelete = new ArrayList<>();
        // Uses the collection's contains(), so matching follows the elements' equals(), unlike
        // indexOf().
        for (E object: list) {
            if (!collection.contains(object)) {
                objectsToDelete.add(object);
            }
        }

        // Deletes from the store every loaded object that is not in the collection.
        boolean result = removeAll(objectsToDelete);
        boolean result2 = list.retainAll(collection);

        size = list.size();
        // The in-memory list has been pruned by hand, so it is marked current to avoid an
        // immediate reload.
        upToDate = true;

        // True only if both the store deletion and the in-memory pruning report success.
        return result && result2;
    }

    /**
     * Unsupported method.
     *
     * @param location the location of the element
     * @param object   the value to be stored at the specified position
     * @return E
     * @throws UnsupportedOperationException
     */
    @Deprecated
    @Override
    public E set(int location, E object) {
        throw new UnsupportedOperationException();
    }

    /**
     * Calculates the total number of objects that match the drareno query.
     *
     * @return int
     */
    @Override
    public synchronized  int size() {
        // Recounts when the list is stale or has never been counted; otherwise returns the cached
        // value.
        if (hasChanged() || size == -1) {
            if (localOnly) {
                size = DrarenoStorePool.sizeLocal(storeName, drarenoNativeQuery);
            } else {
                size = DrarenoStorePool.size(storeName, drarenoNativeQuery);
            }
        }

        return size;
    }

    /**
     * Increases the size attribute by one. To represent a size increase after inserting an object.
     */
    private void increaseSize() {
        // Resolves the -1 sentinel to a real count before incrementing.
        size = size();

        size++;
    }

    /**
     * Returns a list that is a sub set of a DrarenoList.
     *
     * @param start index of list to start
     * @param end   index of list to end
     * @return List
     */
    @NonNull
    @Override
    public List<E> subList(int start, int end) {
        loadAllObjects();
        // Returns a view on the current list instance, not an independent copy.
        return list.subList(start, end);
    }

    /**
     * This methods loads all the objects from drareno.
     * @return an Object array of all Objects
     */
    @NonNull
    @Override
    public Object[] toArray() {
        loadAllObjects();
        return list.toArray();
    }

    /**
     * This methods loads all the objects from drareno.
     * @param array the array into which the elements are stored, if it is big enough
     * @param <T> component type of the array
     * @return an array of all Objects
     */
    @NonNull
    @Override
    public <T> T[] toArray(@NonNull T[] array) {
        loadAllObjects();
        return list.toArray(array);
    }

    /**
     * Loads all objects from drareno and calls the list representations toString() method.
     * @return String
     */
    @Override
    public String toString() {
        loadAllObjects();
        return list.toString();
    }

    /**
     * This methods loads all Objects described within this list from drareno, if the list is not up to date.
     */
    private synchronized void loadAllObjects() {
        if (hasChanged()) {
            try {
                if (localOnly) {
                    // Replaces the whole list reference rather than mutating it, so existing
                    // iterators and sublists keep the old data.
                    list = DrarenoStorePool.loadLocal(storeName, clazz, drarenoNativeQuery);
                } else {
                    list = DrarenoStorePool.load(storeName, clazz, drarenoNativeQuery);
                }
                size = list.size();
                upToDate = true;
            } catch (DrarenoLoadException e) {
                DrarenoLogger.e(e.getMessage());
                upToDate = false;
            }
        }
    }

    /**
     * Adds a sort parameter to the underlying query, by default sorting ascending.
     * Without call sort, no particular sort order is guaranteed.
     *
     * @param property name of collection field to sort by
     * @return query
     */
    @Override
    public DrarenoList<E> sort(String property) {
        return sort(property, SORT_ORDER_ASCENDING);
    }

    /**
     * Adds a sort parameter to the underlying query.
     * Without call sort, no particular sort order is guaranteed.
     *
     * @param property      field to sort by
     * @param sortAscending sort order
     * @return the query
     */
    @Override
    public DrarenoList<E> sort(String property, boolean sortAscending) {

        // do some null checks
        if (property == null) {
            throw new IllegalArgumentException("fieldNames must be provided.");
        } else if (!checkPropertyOfClasses(property)) {
            throw new IllegalArgumentException("No such propertie in the set classes.");
        }

        if (sortAscending) {
            // Each call appends another order-by term; earlier sort calls remain in effect.
            drarenoNativeQuery.addOrderBy(property + " ASC");
        } else {
            drarenoNativeQuery.addOrderBy(property + " DESC");
        }
        return this;
    }

    /**
     * Adds a sort parameter to the underlying query.
     * Without call sort, no particular sort order is guaranteed.
     *
     * @param fieldNames    field to sort by
     * @param sortAscending sort order
     * @return the query
     */
    @Override
    public DrarenoList<E> sort(String[] fieldNames, boolean[] sortAscending) {
        // do some null checks
        if (fieldNames == null) {
            throw new IllegalArgumentException("fieldNames must be provided.");
        } else if (sortAscending == null) {
            throw new IllegalArgumentException("sortAscending must be provided.");
        } else if (fieldNames.length != sortAscending.length) {
            throw new IllegalArgumentException("fieldNames and sortAscending must have the same size.");
        }
        // check fields
        for (String property : fieldNames) {
            if (!checkPropertyOfClasses(property)) {
                throw new IllegalArgumentException("No such propertie in the set classes.");
            }
        }

        for (int i = 0; i < fieldNames.length; i++) {
            if (sortAscending[i]) {
                drarenoNativeQuery.addOrderBy(fieldNames[i] + " ASC");
            } else {
                drarenoNativeQuery.addOrderBy(fieldNames[i] + " DESC");
            }
        }
        return this;
    }

    private boolean checkPropertyOfClasses(String property) {
        try {
            return DrarenoStorePool.getClassSchemaByName(ClassUtil.getSimpleName(clazz)).containsPropertySchema(property);
        } catch (DrarenoClassesSchemaNotFoundException e) {
            return false;
        }
    }

    /**
     * Reloads the entire result set.
     */
    @Override
    public void reload() {
        upToDate = false;
        synchronized (listeners) {
            // Without listeners, the stale flag alone defers the reload to the next access.
            if (!listeners.isEmpty()) {
                invokeOnChangedListener();
            }
        }
    }

    /***
     * Loads all objects and invokes all change listeners.
     */
    private void invokeOnChangedListener() {
        // The flag toggle runs under this list's lock, so other synchronized methods never see the
        // temporarily forced local-only mode.
        synchronized (this) {
            if (!localOnly) {
                // After a change, the list is refreshed from the local store only, avoiding a
                // remote load; the original mode is restored right after.
                localOnly = true;
                loadAllObjects();
                localOnly = false;
            } else {
                loadAllObjects();
            }
        }
        // Callbacks are posted, not run inline, so they execute on the main thread after this
        // method returns.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        synchronized (listeners) {
            for (final DrarenoOnChangeListener listener : listeners) {
                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        listener.onChange();
                    }
                };
                mainHandler.post(myRunnable);
            }
        }
    }

    /**
     * Adds an OnChangeListener.
     *
     * @param listener DrarenoOnChangeListener instance with action on change
     */
    @Override
    public void addOnChangeListener(DrarenoOnChangeListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /**
     * Removes an OnChangeListener.
     *
     * @param listener DrarenoOnChangeListener instance to remove
     */
    @Override
    public void removeOnChangeListener(DrarenoOnChangeListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Removes all OnChangeListener of the list.
     */
    @Override
    public void removeOnChangeListeners() {
        synchronized (listeners) {
            listeners.clear();
        }
    }

    /**
     * Signalise if list data is up to date
     *
     * @return true if changes are present
     */
    @Override
    public synchronized boolean hasChanged() {
        return !upToDate;
    }

    /***
     * Begins a transaction for this list, unless the list is already inside a transaction
     * or transactions are disabled. Only a transaction started by this list is committed
     * or canceled by this list.
     */
    private void drarenoListBeginTransaction() {
        drarenoListBeginTransaction(storeName);
    }

    private void drarenoListBeginTransaction(String storeName) {
        // Does nothing when the store is already in a transaction or transactions are disabled; in
        // both cases ownership stays false.
        if (!Drareno.insideTransaction(storeName) && transactionsEnabled) {
            Drareno.beginTransaction(storeName);
            isTransaction = true;
        }
    }

    /***
     * Cancels the transaction if it was started by this list.
     */
    private void drarenoListCancelTransaction() {
        if (isTransaction) {
            // Cancel and commit take no store name; they apply to the transaction begun on the
            // store given at begin time.
            Drareno.cancelTransaction();
            isTransaction = false;
        }
    }

    /***
     * Commits the transaction if it was started by this list.
     */
    private void drarenoListCommitTransaction() {
        if (isTransaction) {
            Drareno.commitTransaction();
            isTransaction = false;
        }
    }

    /***
     * Enables or disables transaction for the list
     * @param enabled true to enable, false to disable
     */
    @Override
    @VisibleForTesting
    public void enableTransactions(boolean enabled) {
        transactionsEnabled = enabled;
    }

    /**
     * Returns the first element.
     *
     * @return DrarenoObject or null if list is empty
     */
    @Override
    public E first() {
        loadAllObjects();
        try {
            // An empty list returns null instead of throwing.
            if (list.size() < 1) {
                return null;
            } else {
                return list.get(0);
            }
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }

    /**
     * Forces the list to be reloaded.
     */
    @Override
    public synchronized void load() {
        upToDate = false;
        loadAllObjects();
    }

    /**
     * Saves every object within the list of drareno.
     */
    @Override
    public void save() {
        // Saves only what is currently loaded; nothing is loaded first, so an unloaded list saves
        // nothing.
        for (E object : list) {
            object.save();
        }
    }

    /**
     * {@inheritDoc}
     *
     * @param where sql where clause
     */
    @Override
    public void setWhereQuery(String where){
        drarenoNativeQuery.setWhere(where);
    }

    /**
     * Get the local copy from the whole list.
     *
     * @return the list as a new array (not linked), no lazyLoading
     */
    @Override
    public List<E> getLocalCopy() {
        // ArrayList's copy constructor calls toArray(), which loads the objects first, so the copy
        // reflects the store.
        return new ArrayList<>(this);
    }

    /**
     * Sums up for all objects belonging to the list.
     *
     * @param propertyName of property to sum up
     * @return result for aggregation
     */
    @Override
    public Object sum(String propertyName) {
        // Forces a fresh load so the aggregate reflects the store, not a possibly stale cache; an
        // empty result yields null.
        upToDate = false;
        loadAllObjects();
        if (list.size() > 0) {
            return new AggregationsTask<E>().sum(clazz, propertyName, list);
        } else {
            return null;
        }
    }

    /**
     * Min of a property.
     *
     * @param propertyName of property to do min
     * @return result for aggregation
     */
    @Override
    public Object min(String propertyName) {
        upToDate = false;
        loadAllObjects();
        if (list.size() > 0) {
            return new AggregationsTask<E>().min(clazz, propertyName, list);
        } else {
            return null;
        }

    }

    /**
     * Max of a property.
     *
     * @param propertyName of property to find max
     * @return result for aggregation
     */
    @Override
    public Object max(String propertyName) {
        upToDate = false;
        loadAllObjects();
        if (list.size() > 0) {
            return new AggregationsTask<E>().max(clazz, propertyName, list);
        } else {
            return null;
        }
    }

    /**
     * Avg of a property.
     *
     * @param propertyName of property to compute avg
     * @return result for aggregation
     */
    @Override
    public Object avg(String propertyName) {
        upToDate = false;
        loadAllObjects();
        if (list.size() > 0) {
            return new AggregationsTask<E>().avg(clazz, propertyName, list);
        } else {
            return null;
        }
    }

    /**
     * Prints lists of DrarenoObjects.
     * {@inheritDoc}
     */
    @Override
    public void print(PrintConfig printConfig) {
        PrintUtil.printTable(storeName, clazz, drarenoNativeQuery, printConfig);
    }

    /**
     * Prints lists of DrarenoObjects.
     * {@inheritDoc}
     */
    @Override
    public void print() {
        // Same as print(PrintConfig) with default print settings.
        PrintConfig printConfig = new PrintConfig();
        PrintUtil.printTable(storeName, clazz, drarenoNativeQuery, printConfig);
    }

    @Override
    public List<String> getClassNames() {
        List<String> classNames = new ArrayList<>();
        // Holds exactly one name, the simple name of the current class.
        classNames.add(ClassUtil.getSimpleName(clazz));
        return classNames;
    }
}
