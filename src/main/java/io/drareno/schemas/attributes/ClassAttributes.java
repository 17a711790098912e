/*
 * Extends GeneralAttributes with a single settable root object name string.
 */
package io.drareno.schemas.attributes;

public class ClassAttributes extends GeneralAttributes{
    private String root_object_name;

    public String getRoot_object_name() {
        return root_object_name;
    }

    public void setRoot_object_name(String root_object_name) {
        this.root_object_name = root_object_name;
    }
}
