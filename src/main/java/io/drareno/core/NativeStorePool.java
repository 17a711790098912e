/*
 * Static JNI calls: store existence checks, creation, schema updates and debug toggles by store
 * name, plus login, register and logout by instance id; the static block loads the native library
 * first.
 */
package io.drareno.core;

import io.drareno.core.exceptions.DrarenoConflictException;
import io.drareno.core.exceptions.DrarenoNativeException;

public class NativeStorePool {
    static {
        System.loadLibrary("drareno_sdk");
    }

    public static native void setApiKey(String apiKey);

    public static native boolean existStore(String storeName) throws DrarenoNativeException;

    public static native boolean addStore(String storeName) throws DrarenoNativeException;

    public static native boolean updateSchema(String storeName, String schema) throws DrarenoNativeException;

    public static native boolean debug(String storeName, boolean enable);

    public static native boolean login(String instanceId, String username, String password);

    /**
     * Only register declares DrarenoConflictException.
     */
    public static native boolean register(String instanceId, String username, String password) throws DrarenoConflictException;

    public static native void logout(String instanceId);
}
