/*
 * Holds two string key constants, both named under the io.drareno prefix.
 */
package io.drareno.constants;

public class AndroidManifestConstants {
    public static final String HOST = "io.drareno.Host";
    public static final String API_KEY = "io.drareno.ApiKey";
}
