/*
 * Describes a named, versioned store with a local path, a remote URL, string metadata and a map
 * from class name to ClassSchema, which can be looked up by name with an exception when absent.
 * Several accessor pairs share one field: getPath and getLocal_path read local_path, getMeta_data
 * and getMetadata read metadata, and getClassesSchemas, getObjects and getClasses read classes.
 * The classes map starts null, so a map must be set before any lookup, add, key-set or values
 * call.
 */
package io.drareno.schemas;

import io.drareno.exceptions.DrarenoClassesSchemaNotFoundException;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class StoreSchema {

    private String local_path;
    private String remote_url;
    private String name;
    /**
     * Starts at 1 until setVersion overwrites it.
     */
    private int version = 1;
    private Map<String, String> metadata;
    /**
     * Keyed by class name; the same map instance is handed out and taken in by the getters and
     * setters, never copied.
     */
    private Map<String, ClassSchema> classes;

    /**
     * A null result from the map counts as missing, so a name mapped to null also throws; the
     * message names both the class and this store.
     */
    public ClassSchema getClassSchemaWithName(String name) throws DrarenoClassesSchemaNotFoundException {
        ClassSchema schema = classes.get(name);
        if(schema == null){
            throw new DrarenoClassesSchemaNotFoundException("ClassSchema " + name + " not found in StoreSchema "+this.name+".");
        }
        return schema;
    }

    /**
     * Returns the map's own key view, so later additions show up in it and removing a key removes
     * that entry.
     */
    public Set<String> getClassSchemaKeySet(){
        return classes.keySet();
    }

    public Collection<ClassSchema> getClassSchemaValues(){
        return classes.values();
    }

    public String getPath() {
        return local_path;
    }

    public void setPath(String path) {
        this.local_path = path;
    }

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

    /**
     * Callers get the live map, so changes they make alter this schema directly.
     */
    public Map<String, ClassSchema> getClassesSchemas() {
        return classes;
    }

    /**
     * Keeps the passed map itself, so later addClassesSchema calls write into the caller's map.
     */
    public void setClassesSchemas(Map<String, ClassSchema> object_schemas) {
        this.classes = object_schemas;
    }

    /**
     * Map.put replaces any schema already stored under the same class name.
     */
    public void addClassesSchema(String className, ClassSchema classSchema){
        classes.put(className, classSchema);
    }

    public Map<String, String> getMeta_data() {
        return metadata;
    }

    public void setMeta_data(Map<String, String> meta_data) {
        this.metadata = meta_data;
    }

    public String getRemote_url() {
        return remote_url;
    }

    public void setRemote_url(String remote_url) {
        this.remote_url = remote_url;
    }

    public Map<String, ClassSchema> getObjects() {
        return classes;
    }

    public void setObjects(Map<String, ClassSchema> objects) {
        this.classes = objects;
    }

    public String getLocal_path() {
        return local_path;
    }

    public void setLocal_path(String local_path) {
        this.local_path = local_path;
    }

    public Map<String, String> getMetadata() {
        return metadata;
    }

    public void setMetadata(Map<String, String> metadata) {
        this.metadata = metadata;
    }

    public Map<String, ClassSchema> getClasses() {
        return classes;
    }

    public void setClasses(Map<String, ClassSchema> classes) {
        this.classes = classes;
    }

    @Override
    public String toString() {
        // Prints path, name, version, metadata and classes on separate lines.
        return "StoreSchema\n{" +
                "\n- path='" + local_path + '\'' +
                "\n- name='" + name + '\'' +
                "\n- version=" + version +
                "\n- meta_data=" + metadata +
                "\n- objects=" + classes +
                "\n}";
    }
}
