/*
 * Names a generated class and its accessor method; CANONICAL_NAME joins package and class as
 * "io.drareno.generated.DrarenoVersions".
 */
package io.drareno.constants;

public class DrarenoVersionsConstants {
    public static final String PACKAGE = "io.drareno.generated";
    public static final String DRARENO_VERSIONS = "DrarenoVersions";
    public static final String CANONICAL_NAME = PACKAGE + "." + DRARENO_VERSIONS;
    public static final String GET_VERSIONS_METHOD = "getVersions";
}
