/*
 * Static JNI calls that each take a store name and a JSON query; the static block loads the native
 * library before either call binds.
 */
package io.drareno.core;

import io.drareno.core.exceptions.DrarenoNativeException;

public class NativeDelete {
    static {
        System.loadLibrary("drareno_sdk");
    }

    public static native boolean deleteRow(String storeName, String jsonQuery) throws DrarenoNativeException;

    public static native boolean deleteRowLocal(String storeName, String jsonQuery) throws DrarenoNativeException;
}
