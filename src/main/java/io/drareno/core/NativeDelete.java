package io.drareno.core;

import io.drareno.core.exceptions.DrarenoNativeException;

public class NativeDelete {
    static {
        System.loadLibrary("drareno_sdk");
    }

    public static native boolean deleteRow(String tableName, String objectId) throws DrarenoNativeException;

    public static native boolean deleteRowLocal(String tableName, String objectId) throws DrarenoNativeException;
}
