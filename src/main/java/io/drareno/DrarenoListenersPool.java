/*
 * Keeps a static map from object id to that object's listeners and calls each one's onChange when
 * the id is notified; lists are created on first add and dropped per id.
 */
package io.drareno;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DrarenoListenersPool {

    private static Map<String, List<DrarenoOnChangeListener>> objectOnChangeListeners = new HashMap<String, List<DrarenoOnChangeListener>>();


    public static void add(String objectId, DrarenoOnChangeListener onChangeListener) {
        if (objectOnChangeListeners.get(objectId) == null) {
            objectOnChangeListeners.put(objectId, new ArrayList<DrarenoOnChangeListener>());
        }

        objectOnChangeListeners.get(objectId).add(onChangeListener);
    }

    public static void remove(String objectId, DrarenoOnChangeListener drarenoOnChangeListener) {
        if (objectOnChangeListeners.get(objectId) != null)
            objectOnChangeListeners.get(objectId).remove(drarenoOnChangeListener);
    }

    /**
     * Drops every listener of the id at once, unlike the two-argument remove.
     */
    public static void remove(String objectId) {
        objectOnChangeListeners.remove(objectId);
    }

    public static void notifyOnChangeListeners(String objectId) {

        if (objectId != null && objectOnChangeListeners != null) {
            if (objectOnChangeListeners.get(objectId) != null) {
                // Iterating a copy lets a listener add or remove listeners inside onChange without
                // breaking the loop.
                for (DrarenoOnChangeListener onChangeListener : new ArrayList<>(objectOnChangeListeners.get(objectId))) {
                    onChangeListener.onChange();
                }
            }
        }
    }
}
