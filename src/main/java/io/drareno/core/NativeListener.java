package io.drareno.core;

public class NativeListener {
    static {
        System.loadLibrary("drareno_sdk");
    }

    public static native long registerListener(String tableName);
    public static native void removeListener(String tableName, long pointerToDrarenoQueryListener);
    public static native void sync(String tableName);
}
