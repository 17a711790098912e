package io.drareno.constants;

public class MetaDataConstants {

    /**
     * MetaData constant keys. These are the keys in meta data to get the parameters of all the properties of the
     * Drareno Object.
     */
    public static final String ORIG_LANGUAGE = "orig_language";
    public static final String STORE = "store";
    public static final String JAVA = "java";
    public static final String TYPE = "type";
    public static final String KEY_META_DATA = "key_meta_data";
    public static final String VALUE_META_DATA = "value_meta_data";
    public static final String OWNER_CLASS = "owner_class";
}
