/*
 * Static logging helpers that send every message to Android's Log under one fixed tag. Error,
 * info, warning and wtf calls always log; debug calls log only when DEBUG is set, and test calls
 * also need PRINT_TEST_INFOS. Object overloads log the result of toString, so a null object throws
 * NullPointerException.
 */
package io.drareno;

import android.util.Log;

import io.drareno.constants.Debug;

public class DrarenoLogger {

    private static final String DRARENO_SDK = "DrarenoSDK";

    /**
     * Read from Debug.SDK when the class loads, and nothing in this class changes it afterwards.
     */
    private static boolean DEBUG = Debug.SDK;

    /**
     * Public and mutable, so callers can silence test output at runtime; it has no effect while
     * DEBUG is false.
     */
    public static boolean PRINT_TEST_INFOS = true;

    public static void e(String msg) {
        Log.e(DRARENO_SDK, msg);
    }

    public static void e(String msg, Throwable tr) {
        Log.e(DRARENO_SDK, msg, tr);
    }

    public static void e(Object object) {
        Log.e(DRARENO_SDK, object.toString());
    }

    public static void i(String msg) {
        Log.i(DRARENO_SDK, msg);
    }

    public static void i(Object object) {
        Log.i(DRARENO_SDK, object.toString());
    }

    public static void d(String msg) {
        if (DEBUG) {
            Log.d(DRARENO_SDK, msg);
        }
    }

    public static void d(Object object) {
        if (DEBUG) {
            Log.d(DRARENO_SDK, object.toString());
        }
    }

    public static void test(String msg) {
        if (PRINT_TEST_INFOS && DEBUG) {
            Log.d(DRARENO_SDK, msg);
        }
    }

    public static void test(Object object) {
        if (PRINT_TEST_INFOS && DEBUG) {
            Log.d(DRARENO_SDK, object.toString());
        }
    }

    public static void w(String msg) {
        Log.w(DRARENO_SDK, msg);
    }

    public static void w(Object object) {
        Log.w(DRARENO_SDK, object.toString());
    }

    public static void wtf(String msg) {
        Log.wtf(DRARENO_SDK, msg);
    }

    public static void wtf(Object object) {
        Log.wtf(DRARENO_SDK, object.toString());
    }

}
