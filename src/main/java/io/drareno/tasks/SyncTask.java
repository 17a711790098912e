/*
 * Propagates one object's change: first notifies that object id's change listeners, then cached
 * lists of the class found by simple name.
 */
package io.drareno.tasks;

import io.drareno.DrarenoCache;
import io.drareno.DrarenoListenersPool;
import io.drareno.utils.ClassUtil;

public class SyncTask {

    public static void syncEvent(String className, String objectId) {
        DrarenoListenersPool.notifyOnChangeListeners(objectId);
        DrarenoCache.notifyListsOfClass(ClassUtil.getClassWithSimpleName(className));
    }

}
