package io.drareno.core;

import io.drareno.core.exceptions.DrarenoNativeException;

/**
 * A wrapper for a native array of DrarenoObject pointers.
 */
public class DrarenoObjectArray {
    static {
        System.loadLibrary("drareno_sdk");
    }

    private long pointerToDrarenoObjectArray;

    /**
     * -1 means the count has not been fetched yet. size() caches the native count on its first
     * call, so later native changes are not seen here.
     */
    private int size = -1;

    // Loads the list
    private native long loadDrarenoObjectsArray(String storeName, String jsonQuery) throws DrarenoNativeException;

    private native long loadLocalDrarenoObjectsArray(String storeName, String jsonQuery) throws DrarenoNativeException;

    private native int size(long pointerToDrarenoObjectArray) throws DrarenoNativeException;

    private native long getDrarenoObject(long pointerToDrarenoObjectArray, int position) throws DrarenoNativeException;

    // Calls the destructor of DrarenoObjectArray and therefore delete the vector<DrarenoObject *>
    private native void deleteObject(long pointerToDrarenoObjectArray) throws DrarenoNativeException;

    /**
     * Wraps an existing native pointer. This object then frees it on delete() or when finalized.
     */
    public DrarenoObjectArray(long pointerToDrarenoObjectArray) {
        this.pointerToDrarenoObjectArray = pointerToDrarenoObjectArray;
    }

    protected DrarenoObjectArray(String storeName, String jsonQuery) throws DrarenoNativeException {
        pointerToDrarenoObjectArray = loadDrarenoObjectsArray(storeName, jsonQuery);
    }

    /**
     * The flag's value is never read; this overload only selects the local load.
     */
    protected DrarenoObjectArray(String storeName, String jsonQuery, boolean localOnly) throws DrarenoNativeException {
        pointerToDrarenoObjectArray = loadLocalDrarenoObjectsArray(storeName, jsonQuery);
    }


    /**
     * Frees the native array at collection if delete() was not called. delete() zeroes the
     * pointer, so it is never freed twice.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            delete();
        } finally {
            super.finalize();
        }
    }

    public int size() throws DrarenoNativeException {
        if (size == -1) {
            size = size(pointerToDrarenoObjectArray);
        }
        return size;
    }

    /**
     * Calls the destructor of DrarenoObjectArray to delete it's items
     *
     * @throws DrarenoNativeException
     */
    public void delete() throws DrarenoNativeException {
        // Zero marks a freed pointer, so repeated delete() calls are no-ops.
        if (pointerToDrarenoObjectArray != 0)
            deleteObject(pointerToDrarenoObjectArray);
        pointerToDrarenoObjectArray = 0;
    }

    /**
     * Gets all the Drareno Objects
     *
     * @return All the DrarenoObjects
     * @throws DrarenoNativeException
     */
    public long[] getDrarenoObjects() throws DrarenoNativeException {
        long[] drarenoObjects = new long[size()];

        // Reads the cached field that size() has just filled.
        for (int i = 0; i < size; i++) {
            drarenoObjects[i] = getDrarenoObject(pointerToDrarenoObjectArray, i);
        }
        return drarenoObjects;
    }

    /**
     * Gets a range of Drareno Objects
     *
     * @return All the DrarenoObject within the `from` and `to` arguments
     * @throws DrarenoNativeException
     */
    public long[] getDrarenoObjects(int from, int to) throws DrarenoNativeException {
        // Returns null for an empty or out-of-range span. The result is sized to the whole array,
        // and slots outside [from, to) stay 0. E.g. from=2, to=4 on size 5 gives {0, 0, p2, p3,
        // 0}.
        if (to > size() || from >= to) return null;
        long[] drarenoObjects = new long[size()];

        for (int i = from; i < to; i++) {
            drarenoObjects[i] = getDrarenoObject(pointerToDrarenoObjectArray, i);
        }
        return drarenoObjects;
    }


    /**
     * Get's one Drareno Object
     *
     * @param position
     * @return 0 or pointer
     * @throws DrarenoNativeException
     */
    public long getDrarenoObject(int position) throws DrarenoNativeException {
        return getDrarenoObject(pointerToDrarenoObjectArray, position);
    }
}
