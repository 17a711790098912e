/*
 * Base checked exception for failures reported by native code. Each constructor that takes a
 * message or cause writes that text to the Android error log under tag DrarenoJNI, except when the
 * text is exactly "Error".
 */
package io.drareno.core.exceptions;

import android.util.Log;

/**
 * @hide
 */
public class DrarenoNativeException extends Exception {

    private static final String TAG = "DrarenoJNI";

    public DrarenoNativeException() {
        super();
    }
    public DrarenoNativeException(String message) {
        super(message);
        // The check is exact and case-sensitive: "Error" is skipped, but "error" or "Error: x" is
        // logged.
        if (!message.equals("Error"))
            Log.e(TAG, message);
    }
    public DrarenoNativeException(Throwable cause) {
        super(cause);
        // Reads the cause's own message, not this exception's message, which super(cause) sets to
        // cause.toString().
        String causeMessage = cause.getMessage();
        // causes without a message are not logged
        if (causeMessage != null && !causeMessage.equals("Error"))
            Log.e(TAG, causeMessage);
    }
    public DrarenoNativeException(String message, Throwable cause) {
        super(message, cause);
        if (!message.equals("Error"))
            Log.e(TAG, message, cause);
    }
}
