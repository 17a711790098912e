package io.drareno;

import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import io.drareno.query.DrarenoQuery;
import io.drareno.utils.PrintConfig;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * EXPERIMENTAL
 * <p>
 * Holder for multiple drareno objects. Loads objects from remote or local and handles updates.
 *
 * @param <E> type of the drareno objects
 */
public interface DrarenoList<E extends DrarenoObject> extends List<E> {

    boolean SORT_ORDER_ASCENDING = true;
    boolean SORT_ORDER_DESCENDING = false;

    /**
     * Loads the data into the list
     */
    void load();

    /**
     * Saves all items of the list
     */
    void save();

    /**
     * Gets the sum of the given property.
     *
     * @return sum value of the property
     */
    public Object sum(String name);

    /**
     * Gets the minimum of the given property.
     *
     * @return min value of the property
     */
    public Object min(String name);

    /**
     * Gets the maximum of the given property.
     *
     * @return max value of the property
     */
    public Object max(String name);

    /**
     * Gets the average of the given property.
     *
     * @return average value of the property
     */
    public Object avg(String name);

    /**
     * Load the first element of the list.
     * Use this method when only one relation is expected.
     */
    E first();

    /**
     * Sets the store which should be used for loading the drareno objects.
     *
     * @param storeName name of the store
     * @return drareno list
     */
    DrarenoList<E> store(String storeName);

    /**
     * Sets the predicate which will be used for the list. Only objects matching the predicate will be loaded and stored.
     *
     * @param predicate id query which will be used
     * @return drareno list
     */
    DrarenoList<E> predicate(String predicate);

    /**
     * Sets the query which will be used for the list. Only the objects matching the query will be loaded and stored.
     *
     * @return drareno query
     */

    DrarenoQuery<E> where();

    /**
     * Sets the query which will be used for the list. Only the objects matching the query will be loaded and stored.
     *
     * @param query id query which will be used
     */
    void setWhereQuery(String query);

    /**
     * Loads all objects of the given class from the store.
     *
     * @param clazz class of the objects to load
     * @return drareno list
     */
    DrarenoList<E> all(Class<? extends DrarenoObject> clazz);

    /**
     * Returns the class names of the list.
     *
     * @return list of class names
     */
    List<String> getClassNames();

    /**
     * Returns a local copy of the list.
     *
     * @return copy of the list
     */
    List<E> getLocalCopy();

    /**
     * Sorts all objects of the list with the given property.
     *
     * @param property property to sort by
     * @return list
     */
    DrarenoList<E> sort(String property);

    /**
     * Sorts all objects of the list with the given property.
     *
     * @param property property to sort by
     * @param order    sort order
     * @return list
     */
    DrarenoList<E> sort(String property, boolean order);

    /**
     * Sorts all objects of the list with the given properties.
     *
     * @param properties properties to sort by
     * @param order      sort order of each property
     * @return list
     */
    DrarenoList<E> sort(String[] properties, boolean[] order);


    /**
     * Returns the string value of this list.
     *
     * @return list
     */
    String toString();

    @Override
    @NonNull
    <T> T[] toArray(@NonNull T[] array);

    /**
     * Returns all objects of the list as an array.
     *
     * @return array
     */
    @NonNull
    Object[] toArray();

    /**
     * Returns a subset of the list where all objects will be included
     * that fall between the given indices.
     *
     * @param fromIndex starting index
     * @param toIndex   ending index
     * @return list
     */
    @NonNull
    List<E> subList(int fromIndex, int toIndex);

    /**
     * Returns the index of the last occurrence of the given object
     *
     * @param o object
     * @return index
     */
    int lastIndexOf(Object o);

    /**
     * Returns the index of the first occurrence of the given object
     *
     * @param o object
     * @return index
     */
    int indexOf(Object o);

    /**
     * Returns a ListIterator starting with the given index.
     *
     * @param index starting index
     * @return list iterator
     */
    @NonNull
    ListIterator<E> listIterator(int index);

    /**
     * Returns a ListIterator with default offset.
     *
     * @return list iterator
     */
    @NonNull
    ListIterator<E> listIterator();

    /**
     * Returns the number of objects of the list.
     *
     * @return number of objects
     */
    int size();

    /**
     * Returns an Iterator over the objects of the list.
     *
     * @return iterator
     */
    @NonNull
    Iterator<E> iterator();

    /**
     * Returns true if the list contains no objects.
     *
     * @return true if empty
     */
    boolean isEmpty();

    @Override
    boolean retainAll(@NonNull Collection<?> collection);

    @Override
    boolean removeAll(@NonNull Collection<?> collection);

    /**
     * Removes the given element from the list.
     */
    boolean remove(Object o, boolean update);

    /**
     * Removes the given element from the list.
     */
    boolean remove(Object o);

    /**
     * Removes the object at the given index from the list.
     */
    E remove(int index);

    /**
     * Returns the object with the given object id.
     */
    E get(String objectId);

    /**
     * Returns the object at the given index.
     */
    E get(int index);

    @Override
    boolean containsAll(@NonNull Collection<?> collection);

    /**
     * Checks if the given object is already in the list of objects.
     */
    boolean contains(Object o);

    void clear();

    @Override
    @Deprecated
    boolean addAll(int index, @NonNull Collection<? extends E> collection);

    @Override
    boolean addAll(@NonNull Collection<? extends E> collection);

    @Override
    @Deprecated
    void add(int index, E element);

    /**
     * Add the given element to the list.
     */
    boolean add(E element);

    /**
     * Prints the list to the standard output stream (logcat console) for debug purpose.
     */
    void print();

    /**
     * Prints the list to the standard output stream (logcat console) for debug purpose.
     * To select the output result use the {@link PrintConfig} properties around the metadata information.
     *
     * @param config output options
     */
    void print(PrintConfig config);

    /**
     * Refreshes the list with the latest data from local or remote
     */
    void reload();

    /**
     * Adds an {@link DrarenoOnChangeListener} for the object. Will be informed
     * on every change of one of the objects in the list or the list itself.
     *
     * @param onChangeListener The listener.
     */
    void addOnChangeListener(DrarenoOnChangeListener onChangeListener);

    /**
     * Removes already registered listeners from this list
     */
    void removeOnChangeListener(DrarenoOnChangeListener drarenoOnChangeListener);

    /**
     * Removes all listeners from the list
     */
    void removeOnChangeListeners();

    /**
     * Returns whether the list has been changed or not.
     */
    boolean hasChanged();

    /**
     * Only used for testing purpose ;-)
     *
     * @param enable whether transactions are enabled
     */
    @VisibleForTesting
    void enableTransactions(boolean enable);

}
