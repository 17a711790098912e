package io.drareno.constants;

/**
 * This class is needed because it contains the constants for DrarenoMediator,
 * which needs to generate the database schema based on the specified classes.
 * (Even the package and class name are needed for the SDK)
 */
public class DrarenoMediatorConstants {

    // These variables can't be changed!

    public static final String CLASS_NAME = "DrarenoMediator";
    public static final String PACKAGE_NAME = "io.drareno.generated";
    public static final String CANONICAL_NAME = PACKAGE_NAME + "." + CLASS_NAME;

    public static final String METHOD_GET_CLASS_NAMES = "getClassNames";
    public static final String METHOD_GET_CLASS_LIST = "getClassList";
    public static final String METHOD_GET_OBJECT_SCHEMAS =  "getClassesSchemas";
    public static final String METHOD_GET_STORE_NAMES = "getStoreNames";
    public static final String METHOD_GET_LAZY_LIST_CLASSES = "getLazyListClasses";
    public static final String METHOD_GET_AUTO_SAVE_CLASSES = "getAutoSaveClasses";
    public static final String METHOD_GET_IGNORED_PROPERTIES = "getIgnoredProperties";
    public static final String METHOD_GET_SIMPLE_CLASS_NAMES = "getSimpleClassNames";
    public static final String METHOD_GET_CANONICAL_CLASS_NAMES = "getCanonicalClassNames";
    public static final String METHOD_GET_PROXY_CLASSES = "getProxyClasses";
    public static final String METHOD_GET_CLASSES_FOR_NAME = "getClassesForName";
    public static final String METHOD_GET_SERIALIZER_NAME = "getSerializerName";
}
