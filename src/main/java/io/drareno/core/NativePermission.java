/*
 * Loads the native drareno_sdk library when the class initialises, then exposes addPermission,
 * which is implemented natively and declared to throw DrarenoNativeException.
 */
package io.drareno.core;

import io.drareno.core.exceptions.DrarenoNativeException;

public class NativePermission {
    static {
        System.loadLibrary("drareno_sdk");
    }

    public static native void addPermission(String tableName, String objectId, int permission, String user, String admin) throws DrarenoNativeException;
}
