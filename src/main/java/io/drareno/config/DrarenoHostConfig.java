/*
 * Holds one constant, a host-and-port string with no scheme.
 */
package io.drareno.config;

public class DrarenoHostConfig {
    public static final String URL = "203.0.113.10:8080";
}
