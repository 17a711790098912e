/*
 * Holds one build-time switch, VERSIONS_ENABLED, which is set to true.
 */
package io.drareno.config;

public class DrarenoProcessorConfig {
    public static final boolean VERSIONS_ENABLED = true;
}
