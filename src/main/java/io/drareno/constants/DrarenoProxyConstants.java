package io.drareno.constants;

/**
 * WARNING!!!!!!!!!!!!!!!
 * If you change any of the following constants you must update the corresponding dummy class
 * from the annotation_processor module (Generated Proxy dummy class).
 */
public class DrarenoProxyConstants {
    public static final String METHOD_CLONE = "cloneDrarenoObject";

    public static final String METHOD_TO_STRING_LAZY = "toStringLazy";

    public static final String METHOD_GET_PUBLIC_PROPERTIES_LIST = "getPublicPropertiesList";
}
