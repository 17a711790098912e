/*
 * Gathers shared string and boolean constants: JSON metadata key names, the base object's simple
 * and qualified names, the proxy class suffix and package, and parameter names treated as
 * reserved.
 */
package io.drareno.constants;

public class Constants {
    public static final boolean ADAPTIVE_ERRORS = true;

    /**
     * DrarenoObject
     */

    // Meta Data JsonObject keys
    public static final String OBJECT_ID = "objectId";
    public static final String META_DATA = "metaData";
    public static final String TIMESTAMP = "timestamp";
    public static final String OWNER = "owner";
    public static final String PERMISSION = "permission";

    public static final String DRARENO_OBJECT = "DrarenoObject";

    public static final String DRARENO_OBJECT_PACKAGE = "io.drareno";
    /**
     * The qualified name is built from the package and the simple name, giving
     * "io.drareno.DrarenoObject".
     */
    public static final String DRARENO_OBJECT_FULL_NAME = DRARENO_OBJECT_PACKAGE + "." + DRARENO_OBJECT;

    public static final String DEFAULT_STORE = "default";

    /**
     * This is the four-letter text "null", not a Java null reference.
     */
    public static final String NULL = "null";

    // Proxy Class
    public static final String PROXY_CLASS_ENDING = "DrarenoProxy";
    /**
     * Proxy classes go in the same package as DrarenoObject, so changing DRARENO_OBJECT_PACKAGE
     * moves both.
     */
    public static final String PROXY_CLASS_PACKAGE = DRARENO_OBJECT_PACKAGE;

    // DrarenoObject params name (reserved names)
    public static final String LAZY_LOADING = "lazyLoading";
    public static final String AUTO_SAVE = "autoSave";
    public static final String MODIFIER = "modifier";
    public static final String SUPERCLASS = "superClass";
}
