/*
 * Static JNI calls keyed by store name; the handle returned by registerListener is what
 * removeListener later takes back.
 */
package io.drareno.core;

public class NativeListener {
    static {
        System.loadLibrary("drareno_sdk");
    }

    public static native long registerListener(String storeName);
    public static native void removeListener(String storeName, long pointerToDrarenoQueryListener);
    public static native void sync(String storeName);
}
