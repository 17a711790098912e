/*
 * Describes one property of a class schema: its type name, string metadata and a
 * PropertyAttributes object, plus transient details about its type class, type mirror text,
 * serializer and encryption mode. The numeric type code and the owning class name live in the
 * metadata map under fixed keys, so their getters depend on those entries being set first. The
 * accessors for the indexed, primary key, encrypted and required flags each forward to the
 * attributes object. Equality covers the type, serializer name, metadata, native data and
 * attributes, but not the name or the other transient fields.
 */
package io.drareno.schemas;

import io.drareno.constants.Type;
import io.drareno.interfaces.IDrarenoSerializer;
import io.drareno.schemas.attributes.PropertyAttributes;

import java.util.HashMap;
import java.util.Map;

import javax.lang.model.type.TypeMirror;

public class PropertySchema {
    private transient String name;
    private String type;
    private Map<String, String> metadata;
    /**
     * Created eagerly so the flag setters and getters work on a fresh instance.
     */
    private PropertyAttributes attributes = new PropertyAttributes();

    /**
     * These transient fields are skipped by default Java serialization; typeClass, typeMirror,
     * serializer_class and encryptionMode are also ignored by equals.
     */
    private transient Class typeClass;
    private transient String typeMirror;
    private transient String serializer_name;
    private transient Class<? extends IDrarenoSerializer> serializer_class;
    private transient String encryptionMode;
    private transient Map<String, String> native_data;

    // The numeric type value is kept in the metadata under "primitive_type"
    public void setType(Type dataType){
        type = dataType.getJsonValue();
        addMetaData("primitive_type", String.valueOf(dataType.getValue()));
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Class getTypeClass() {
        return typeClass;
    }

    public void setTypeClass(Class typeClass) {
        this.typeClass = typeClass;
    }

    public String getTypeMirror() {
        return typeMirror;
    }

    public void setTypeMirror(TypeMirror typeMirror) {
        // Stores only the mirror's string form; concatenating with "" turns a null mirror into the
        // text "null".
        this.typeMirror = typeMirror+"";
    }

    public Map<String, String> getMetaData() {
        return metadata;
    }

    public void addMetaData(String key, String value) {

        if (metadata == null) {
            metadata = new HashMap<>();
        }

        metadata.put(key, value);
    }

    public PropertyAttributes getAttributes() {
        return attributes;
    }

    public void setAttributes(PropertyAttributes attributes) {
        this.attributes = attributes;
    }

    public String getRootObjectName(){
        // Creates metadata on demand so the lookup works on a fresh instance; the owning class
        // name is kept under the "owner_class" key.
        if(metadata == null) metadata = new HashMap<>();
        return metadata.get("owner_class");
    }

    public void setRootObjectName(String root_object_name){
        if(metadata == null) metadata = new HashMap<>();
        metadata.put("owner_class", root_object_name);
    }

    public void setIndexed(boolean enabled){
        // Forwards to PropertyAttributes; isIndexed reads the same flag back.
        attributes.setIndexed(enabled);
    }

    public boolean isIndexed(){
        return attributes.getIndexed();
    }

    public void setPrimaryKey(boolean enabled){
        attributes.setPrimary_key(enabled);
    }

    public boolean isPrimaryKey(){
        return attributes.getPrimary_key();
    }

    public void setEncrypt(boolean enabled){
        attributes.setEncrypted(enabled);
    }

    public boolean isEncrypt(){
        return attributes.getEncrypted();
    }

    public void setRequired(boolean enabled) {
        // Required is stored as the attributes' not_null flag.
        attributes.setNot_null(enabled);
    }

    public boolean isRequired() {
        return attributes.getNot_null();
    }

    public String getSerializerName() {
        return serializer_name;
    }

    public boolean hasSerializer(){
        // Only the name decides this; a serializer class set without a name does not count.
        return serializer_name != null;
    }

    public Type getPrimitiveType() {
        // Parses the code stored by setType or setPrimitiveType and maps it back through
        // Type.intToType. One of those setters must run first, because a null metadata map or a
        // missing key makes this throw.
        return Type.intToType(Integer.valueOf(metadata.get("primitive_type")));
    }

    public void setPrimitiveType(Type primitive_type) {
        // Same effect as setType: the JSON name goes into type and the numeric code into metadata.
        type = primitive_type.getJsonValue();
        addMetaData("primitive_type", String.valueOf(primitive_type.getValue()));
    }

    public void setSerializerName(String serializer_name){
        this.serializer_name = serializer_name;
    }

    public Map<String, String> getNativeData() {
        return native_data;
    }

    public void addNativeData(String key, String value){
        // Created on first add, unlike ClassSchema, so getNativeData can return null until
        // something is added.
        if(native_data == null){
            native_data = new HashMap<>();
        }

        native_data.put(key, value);
    }

    public Class<? extends IDrarenoSerializer> getSerializerClass() {
        return serializer_class;
    }

    public void setSerializerClass(Class<? extends IDrarenoSerializer> serializer_class){
        this.serializer_class = serializer_class;
    }

    public String getEncryptionMode() {
        return encryptionMode;
    }

    public void setEncryptionMode(String encryptionMode) {
        this.encryptionMode = encryptionMode;
    }

    @Override
    public String toString() {
        return "PropertySchema{" +
                ", primitive_type=" + type +
                ", serializer_name='" + serializer_name + '\'' +
                ", meta_data=" + metadata +
                ", attributes=" + attributes +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PropertySchema)) return false;

        PropertySchema that = (PropertySchema) o;

        // For each compared field, two nulls count as equal.
        if (type != null ? !type.equals(that.type) : that.type != null) return false;
        if (serializer_name != null ? !serializer_name.equals(that.serializer_name) : that.serializer_name != null)
            return false;
        if (metadata != null ? !metadata.equals(that.metadata) : that.metadata != null) return false;
        if (native_data != null ? !native_data.equals(that.native_data) : that.native_data != null) return false;
        if (attributes != null ? !attributes.equals(that.attributes) : that.attributes != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same five fields that equals compares, so equal schemas hash alike.
        int result = type != null ? type.hashCode() : 0;
        result = 31 * result + (serializer_name != null ? serializer_name.hashCode() : 0);
        result = 31 * result + (metadata != null ? metadata.hashCode() : 0);
        result = 31 * result + (native_data != null ? native_data.hashCode() : 0);
        result = 31 * result + (attributes != null ? attributes.hashCode() : 0);
        return result;
    }
}
