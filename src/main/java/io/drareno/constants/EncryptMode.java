package io.drareno.constants;

/**
 * All the modes available for DrarenoObject data encryption and decryption.
 */
public class EncryptMode {

    /**
     * Encrypt and decrypt using Base64, so the data saved in the store is encrypted in Base64
     * and unencrypted back to Java with the original format.
     */
    public static final String Base64 = "Base64";
}
