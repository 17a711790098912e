/*
 * Encodes strings as Base64 of their UTF-8 bytes and decodes them back. Every mode value,
 * including null and unknown ones, ends up on the Base64 path.
 */
package io.drareno.utils;

import android.util.Base64;

import io.drareno.constants.EncryptMode;

import java.io.UnsupportedEncodingException;

public class EncryptUtils {

    public static String encrypt(String data, String mode) throws UnsupportedEncodingException {
        if (mode == null) return encryptBase64(data);
        switch (mode) {
            case EncryptMode.Base64:
                return encryptBase64(data);
        }
        return encryptBase64(data);       // Default
    }

    public static String decrypt(String encryptedData, String mode) throws UnsupportedEncodingException {
        if (mode == null) return decryptBase64(encryptedData);
        switch (mode) {
            case EncryptMode.Base64:
                return decryptBase64(encryptedData);
        }
        return decryptBase64(encryptedData);      // Default
    }


    // BASE64
    private static String encryptBase64(String data) throws UnsupportedEncodingException {
        if (data == null) return null;
        // Base64.DEFAULT wraps long output with line breaks, and trim drops only the trailing
        // newline. For example, "hi" yields "aGk=", but long inputs keep their inner breaks.
        return Base64.encodeToString(data.getBytes("UTF-8"), Base64.DEFAULT).trim();
    }

    private static String decryptBase64(String encryptedData) throws UnsupportedEncodingException {
        if (encryptedData == null) return null;
        // DEFAULT decoding ignores those line breaks, so output from encryptBase64 round-trips.
        final byte[] data = Base64.decode(encryptedData, Base64.DEFAULT);
        return new String(data, "UTF-8");
    }

}
