/*
 * Builds native objects and hands them to stores: createDrarenoObject returns a long pointer, and
 * that pointer is the first argument of every other native call here except the two checkSaveState
 * methods. The add methods each write one named property into it, and insertOrReplaceDrarenoObject
 * or updateDrarenoObject take it with a store name and a saveLocal flag, while freeDrarenoObject
 * takes it with a table name. The static block loads the native library before any native method
 * binds.
 */
package io.drareno.core;

import io.drareno.core.exceptions.DrarenoNativeException;

public class NativeSave {
    static {
        System.loadLibrary("drareno_sdk");
    }

    public static native long createDrarenoObject(String tableName, String objectId) throws DrarenoNativeException;

    public static native void addInt(long pointerToDrarenoObject, String propertyName, int value) throws DrarenoNativeException;

    public static native void addDouble(long pointerToDrarenoObject, String propertyName, double value) throws DrarenoNativeException;

    public static native void addString(long pointerToDrarenoObject, String propertyName, String value) throws DrarenoNativeException;

    public static native void addFloat(long pointerToDrarenoObject, String propertyName, float value) throws DrarenoNativeException;

    public static native void addLong(long pointerToDrarenoObject, String propertyName, long value) throws DrarenoNativeException;

    public static native void addShort(long pointerToDrarenoObject, String propertyName, short value) throws DrarenoNativeException;

    public static native void addBoolean(long pointerToDrarenoObject, String propertyName, boolean value) throws DrarenoNativeException;

    public static native void addChar(long pointerToDrarenoObject, String propertyName, char value) throws DrarenoNativeException;

    public static native void addByte(long pointerToDrarenoObject, String propertyName, byte value) throws DrarenoNativeException;

    public static native void addNull(long pointerToDrarenoObject, String propertyName) throws DrarenoNativeException;

    /**
     * Lets callers pass a String that may be null: null is written as an explicit null property
     * through addNull, and any other value goes through addString unchanged.
     */
    public static void addStringOrNull(long pointerToDrarenoObject, String propertyName, String value) throws DrarenoNativeException {
        if (value == null) addNull(pointerToDrarenoObject, propertyName);
        else addString(pointerToDrarenoObject, propertyName, value);
    }

    /**
     * saveLocal is passed through as given, and the boolean result is returned to the caller
     * unchanged.
     */
    public static native boolean insertOrReplaceDrarenoObject(long pointerToDrarenoObject, String storeName, boolean saveLocal) throws DrarenoNativeException;

    public static native boolean updateDrarenoObject(long pointerToDrarenoObject, String storeName, boolean saveLocal) throws DrarenoNativeException;

    public static native boolean freeDrarenoObject(long pointerToDrarenoObject, String tableName) throws DrarenoNativeException;

    /**
     * Unlike the other native methods here, the two checkSaveState calls declare no
     * DrarenoNativeException and return a String, not a boolean.
     */
    public static native String checkSaveStateOptimized(String storeName, String jsonQuery);

    public static native String checkSaveStateOptimizedLocal(String storeName, String jsonQuery);
}
