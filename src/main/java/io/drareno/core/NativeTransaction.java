/*
 * Binds a store name once at construction and forwards begin, commit and rollback to private
 * native methods with that name, so one instance drives transactions on a single store. The
 * constructor only stores the name and makes no native call, although it declares
 * DrarenoNativeException.
 */
package io.drareno.core;

import io.drareno.core.exceptions.DrarenoNativeException;

public class NativeTransaction {
    static {
        System.loadLibrary("drareno_sdk");
    }

    private String storeName;

    private native boolean begin(String storeName) throws DrarenoNativeException;

    private native boolean commit(String storeName) throws DrarenoNativeException;

    private native boolean rollback(String storeName) throws DrarenoNativeException;

    public NativeTransaction(String storeName) throws DrarenoNativeException {
        this.storeName = storeName;
    }

    public boolean begin() throws DrarenoNativeException {
        return begin(storeName);
    }

    public boolean commit() throws DrarenoNativeException {
        return commit(storeName);
    }

    public boolean rollback() throws DrarenoNativeException {
        return rollback(storeName);
    }

    public String getStoreName() {
        return storeName;
    }
}
