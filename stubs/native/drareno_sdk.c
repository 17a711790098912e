/*
 * Stand-in for the native core libdrareno_sdk (the product's JNI library, which can't be had).
 *
 * Each native method of io.drareno.core that the SDK calls is handed on to the static method of the same
 * name in the Java stand-in io.drareno.stubs.NativeCore, which does the work (SQLite through sqlite-jdbc,
 * HTTP to the Drareno server's stand-in). FindClass in a native method uses the class loader of the
 * caller's class, so the stand-in is the one of the caller's sandbox. A Java exception thrown by the
 * stand-in stays pending and so is thrown to the caller.
 */
#include <jni.h>

#define S "Ljava/lang/String;"
#define ARGS(...) __VA_ARGS__

static jclass core(JNIEnv *env, const char *name, const char *sig, jmethodID *method) {
    jclass clazz = (*env)->FindClass(env, "io/drareno/stubs/NativeCore");
    *method = clazz ? (*env)->GetStaticMethodID(env, clazz, name, sig) : NULL;
    return *method ? clazz : NULL;
}

/* Java_io_drareno_core_<CLS>_<NAME>(PARAMS) returns NativeCore.<NAME>(SIG) called with the given arguments. */
#define HAND_ON(CLS, NAME, RT, KIND, SIG, PARAMS, ...) \
    JNIEXPORT RT JNICALL Java_io_drareno_core_##CLS##_##NAME(JNIEnv *env, jobject self, ARGS PARAMS) { \
        jmethodID method; \
        jclass clazz = core(env, #NAME, SIG, &method); \
        return clazz ? (RT) (*env)->CallStatic##KIND##Method(env, clazz, method, __VA_ARGS__) : (RT) 0; \
    }

#define HAND_ON_VOID(CLS, NAME, SIG, PARAMS, ...) \
    JNIEXPORT void JNICALL Java_io_drareno_core_##CLS##_##NAME(JNIEnv *env, jobject self, ARGS PARAMS) { \
        jmethodID method; \
        jclass clazz = core(env, #NAME, SIG, &method); \
        if (clazz) (*env)->CallStaticVoidMethod(env, clazz, method, __VA_ARGS__); \
    }

/* NativeStorePool */
HAND_ON_VOID(NativeStorePool, setApiKey, "(" S ")V", (jstring key), key)
HAND_ON(NativeStorePool, existStore, jboolean, Boolean, "(" S ")Z", (jstring store), store)
HAND_ON(NativeStorePool, addStore, jboolean, Boolean, "(" S ")Z", (jstring store), store)
HAND_ON(NativeStorePool, updateSchema, jboolean, Boolean, "(" S S ")Z", (jstring store, jstring schema), store, schema)
HAND_ON(NativeStorePool, debug, jboolean, Boolean, "(" S "Z)Z", (jstring store, jboolean enable), store, enable)
HAND_ON(NativeStorePool, login, jboolean, Boolean, "(" S S S ")Z", (jstring instance, jstring name, jstring password), instance, name, password)
HAND_ON(NativeStorePool, register, jboolean, Boolean, "(" S S S ")Z", (jstring instance, jstring name, jstring password), instance, name, password)
HAND_ON_VOID(NativeStorePool, logout, "(" S ")V", (jstring instance), instance)

/* NativeSave */
HAND_ON(NativeSave, createDrarenoObject, jlong, Long, "(" S S ")J", (jstring table, jstring id), table, id)
HAND_ON_VOID(NativeSave, addInt, "(J" S "I)V", (jlong row, jstring name, jint value), row, name, value)
HAND_ON_VOID(NativeSave, addDouble, "(J" S "D)V", (jlong row, jstring name, jdouble value), row, name, value)
HAND_ON_VOID(NativeSave, addString, "(J" S S ")V", (jlong row, jstring name, jstring value), row, name, value)
HAND_ON_VOID(NativeSave, addFloat, "(J" S "F)V", (jlong row, jstring name, jfloat value), row, name, value)
HAND_ON_VOID(NativeSave, addLong, "(J" S "J)V", (jlong row, jstring name, jlong value), row, name, value)
HAND_ON_VOID(NativeSave, addShort, "(J" S "S)V", (jlong row, jstring name, jshort value), row, name, value)
HAND_ON_VOID(NativeSave, addBoolean, "(J" S "Z)V", (jlong row, jstring name, jboolean value), row, name, value)
HAND_ON_VOID(NativeSave, addChar, "(J" S "C)V", (jlong row, jstring name, jchar value), row, name, value)
HAND_ON_VOID(NativeSave, addByte, "(J" S "B)V", (jlong row, jstring name, jbyte value), row, name, value)
HAND_ON_VOID(NativeSave, addNull, "(J" S ")V", (jlong row, jstring name), row, name)
HAND_ON(NativeSave, insertOrReplaceDrarenoObject, jboolean, Boolean, "(J" S "Z)Z", (jlong row, jstring store, jboolean local), row, store, local)
HAND_ON(NativeSave, updateDrarenoObject, jboolean, Boolean, "(J" S "Z)Z", (jlong row, jstring store, jboolean local), row, store, local)
HAND_ON(NativeSave, checkSaveStateOptimized, jstring, Object, "(" S S ")" S, (jstring store, jstring query), store, query)
HAND_ON(NativeSave, checkSaveStateOptimizedLocal, jstring, Object, "(" S S ")" S, (jstring store, jstring query), store, query)

/* NativeLoad */
HAND_ON(NativeLoad, getInt, jint, Int, "(J" S ")I", (jlong row, jstring name), row, name)
HAND_ON(NativeLoad, getFloat, jfloat, Float, "(J" S ")F", (jlong row, jstring name), row, name)
HAND_ON(NativeLoad, getDouble, jdouble, Double, "(J" S ")D", (jlong row, jstring name), row, name)
HAND_ON(NativeLoad, getLong, jlong, Long, "(J" S ")J", (jlong row, jstring name), row, name)
HAND_ON(NativeLoad, getShort, jshort, Short, "(J" S ")S", (jlong row, jstring name), row, name)
HAND_ON(NativeLoad, getByte, jbyte, Byte, "(J" S ")B", (jlong row, jstring name), row, name)
HAND_ON(NativeLoad, getChar, jchar, Char, "(J" S ")C", (jlong row, jstring name), row, name)
HAND_ON(NativeLoad, getBoolean, jboolean, Boolean, "(J" S ")Z", (jlong row, jstring name), row, name)
HAND_ON(NativeLoad, getString, jstring, Object, "(J" S ")" S, (jlong row, jstring name), row, name)

/* DrarenoObjectArray */
HAND_ON(DrarenoObjectArray, loadDrarenoObjectsArray, jlong, Long, "(" S S ")J", (jstring store, jstring query), store, query)
HAND_ON(DrarenoObjectArray, loadLocalDrarenoObjectsArray, jlong, Long, "(" S S ")J", (jstring store, jstring query), store, query)
HAND_ON(DrarenoObjectArray, size, jint, Int, "(J)I", (jlong array), array)
HAND_ON(DrarenoObjectArray, getDrarenoObject, jlong, Long, "(JI)J", (jlong array, jint position), array, position)
HAND_ON_VOID(DrarenoObjectArray, deleteObject, "(J)V", (jlong array), array)

/* NativeDelete */
HAND_ON(NativeDelete, deleteRow, jboolean, Boolean, "(" S S ")Z", (jstring store, jstring query), store, query)
HAND_ON(NativeDelete, deleteRowLocal, jboolean, Boolean, "(" S S ")Z", (jstring store, jstring query), store, query)

/* NativeTransaction */
HAND_ON(NativeTransaction, begin, jboolean, Boolean, "(" S ")Z", (jstring store), store)
HAND_ON(NativeTransaction, commit, jboolean, Boolean, "(" S ")Z", (jstring store), store)
HAND_ON(NativeTransaction, rollback, jboolean, Boolean, "(" S ")Z", (jstring store), store)

/* NativeListener */
HAND_ON(NativeListener, registerListener, jlong, Long, "(" S ")J", (jstring store), store)
HAND_ON_VOID(NativeListener, removeListener, "(" S "J)V", (jstring store, jlong listener), store, listener)
HAND_ON_VOID(NativeListener, sync, "(" S ")V", (jstring store), store)
