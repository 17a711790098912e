/*
 * Reads values out of native objects addressed by long pointers: getClassName and the typed
 * getters each read one named property, loadDrarenoObject returns such a pointer from a table
 * name, object id, user and flag, and the two array helpers return a DrarenoObjectArray that owns
 * the native pointer to a query's results. The static block loads the native library when the
 * class initializes, before any native method binds.
 */
package io.drareno.core;

import io.drareno.core.exceptions.DrarenoNativeException;

public class NativeLoad {
    static {
        System.loadLibrary("drareno_sdk");
    }

    public static native String getClassName(long pointerToDrarenoObject) throws DrarenoNativeException;

    public static native int getInt(long pointerToDrarenoObject, String propertyName) throws DrarenoNativeException;

    public static native float getFloat(long pointerToDrarenoObject, String propertyName) throws DrarenoNativeException;

    public static native double getDouble(long pointerToDrarenoObject, String propertyName) throws DrarenoNativeException;

    public static native long getLong(long pointerToDrarenoObject, String propertyName) throws DrarenoNativeException;

    public static native short getShort(long pointerToDrarenoObject, String propertyName) throws DrarenoNativeException;

    public static native byte getByte(long pointerToDrarenoObject, String propertyName) throws DrarenoNativeException;

    public static native char getChar(long pointerToDrarenoObject, String propertyName) throws DrarenoNativeException;

    public static native boolean getBoolean(long pointerToDrarenoObject, String propertyName) throws DrarenoNativeException;

    public static native String getString(long pointerToDrarenoObject, String propertyName) throws DrarenoNativeException;

    public static native long loadDrarenoObject(String tableName,  String objectId, String user, int flagLoaded) throws DrarenoNativeException;

    /**
     * The two-argument constructor loads through the non-local native loader; the wrapper frees
     * its native vector on delete() or finalization.
     */
    public static DrarenoObjectArray loadDrarenoObjectArray(String storeName, String jsonQuery) throws DrarenoNativeException {
        return new DrarenoObjectArray(storeName, jsonQuery);
    }

    /**
     * The three-argument constructor calls the local native loader whatever the flag is, so only
     * the signature chosen by passing true matters.
     */
    public static DrarenoObjectArray loadLocalDrarenoObjectArray(String storeName, String jsonQuery) throws DrarenoNativeException {
        return new DrarenoObjectArray(storeName, jsonQuery, true);
    }
}
