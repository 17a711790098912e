/*
 * Holds the description of one class: a version number, a map from property name to
 * PropertySchema, string metadata, free-form attributes, and native data kept out of default
 * serialization. The property, metadata and attribute maps start null, and the add methods for
 * those three create a HashMap on first use; native_data starts as an empty HashMap. The getters
 * hand out the live maps, so callers that change them change the schema. Equality and hashing
 * cover the version and all four maps, but not the name.
 */
package io.drareno.schemas;

import io.drareno.exceptions.DrarenoPropertySchemaNotFoundException;

import java.util.HashMap;
import java.util.Map;

public class ClassSchema {
    /**
     * Transient, so default Java serialization skips the name; it is also left out of equals and
     * hashCode.
     */
    private transient String name;
    private int version = 1;
    private Map<String, PropertySchema> properties;
    private Map<String, String> metadata;
    private Map<String, Object> attributes;

    /**
     * Although transient, this map still takes part in equals and hashCode.
     */
    private transient Map<String, String> native_data = new HashMap<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public Map<String, PropertySchema> getPropertySchemas() {
        return properties;
    }

    /**
     * A null array returns the whole stored map. Otherwise a new map is built with one entry per
     * requested name, holding null where no schema exists: {"id","zz"} with only "id" defined
     * gives {id=schema, zz=null}. Repeated names collapse into one entry.
     */
    public Map<String, PropertySchema> getPropertySchemas(String[] properties) {
        if(properties == null){
            return this.properties;
        }
        Map<String, PropertySchema> result = new HashMap<>();
        for (String property : properties) {
            result.put(property, this.properties.get(property));
        }
        return result;
    }

    /**
     * Throws when no map is set, when the name is absent, or when it maps to null, so a returned
     * value is never null.
     */
    public PropertySchema getPropertySchemaByName(String name) throws DrarenoPropertySchemaNotFoundException {
        PropertySchema propertySchema = properties != null ? properties.get(name) : null;
        if (propertySchema == null) {
            throw new DrarenoPropertySchemaNotFoundException("PropertySchema " + name + " not found in ClassSchema.");
        }
        return propertySchema;
    }

    public boolean containsPropertySchema(String name){
        return properties != null && properties.containsKey(name);
    }

    /**
     * Keeps the given map itself, so later add calls write into the caller's map.
     */
    public void setPropertySchemas(Map<String, PropertySchema> propertySchemas) {
        this.properties = propertySchemas;
    }

    public void addPropertySchema(String name, PropertySchema propertySchema){
        if(properties == null){
            properties = new HashMap<>();
        }
        properties.put(name, propertySchema);
    }

    /**
     * Names already present are overwritten by the entries in propertySchemas.
     */
    public void addPropertySchemas(Map<String, PropertySchema> propertySchemas){
        if(properties == null){
            properties = new HashMap<>();
        }
        properties.putAll(propertySchemas);
    }

    /**
     * The empty map returned when none is set is not stored, so entries put into it are lost; use
     * addAttributes or setAttributes to keep them.
     */
    public Map<String, Object> getAttributes() {
        if (attributes != null) {
            return attributes;
        } else {
            return new HashMap<>();
        }
    }

    public void setAttributes(Map<String, Object> attributes) {
        this.attributes = attributes;
    }

    public Object addAttributes(String key, Object value) {

        if (attributes == null) {
            attributes = new HashMap<>();
        }

        // Returns the value previously stored under key, or null if there was none.
        return attributes.put(key, value);
    }

    public Map<String, String> getMetaData() {
        return metadata;
    }

    /**
     * Creates the metadata map even on a read, so a later getMetaData() call no longer returns
     * null.
     */
    public String getMetaData(String key) {

        if (metadata == null) {
            metadata = new HashMap<>();
        }

        return metadata.get(key);
    }

    public String addMetaData(String key, String value) {

        if (metadata == null) {
            metadata = new HashMap<>();
        }

        return metadata.put(key, value);
    }

    public Map<String, String> getNativeData() {
        return native_data;
    }

    public String addNativeData(String key, String value) {
        return native_data.put(key, value);
    }

    @Override
    public String toString() {
        return "ClassSchema{" +
                ", version=" + version +
                ", propertySchemas=" + properties +
                ", attributes=" + attributes +
                ", metaData=" + metadata +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ClassSchema)) return false;

        ClassSchema that = (ClassSchema) o;

        if (version != that.version) return false;
        // Each map is compared null-safely: two nulls match, but null and an empty map do not.
        if (properties != null ? !properties.equals(that.properties) : that.properties != null) return false;
        if (metadata != null ? !metadata.equals(that.metadata) : that.metadata != null) return false;
        if (native_data != null ? !native_data.equals(that.native_data) : that.native_data != null) return false;
        return attributes != null ? attributes.equals(that.attributes) : that.attributes == null;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal schemas produce equal hashes.
        int result = version;
        result = 31 * result + (properties != null ? properties.hashCode() : 0);
        result = 31 * result + (metadata != null ? metadata.hashCode() : 0);
        result = 31 * result + (native_data != null ? native_data.hashCode() : 0);
        result = 31 * result + (attributes != null ? attributes.hashCode() : 0);
        return result;
    }
}
