/*
 * Holds five optional property flags stored as nullable Booleans, so a flag can stay unset; every
 * getter reports an unset flag as false.
 */
package io.drareno.schemas.attributes;

public class PropertyAttributes extends GeneralAttributes {
    /**
     * Null means never set, and the getters map it to false, so callers cannot tell unset apart
     * from an explicit false.
     */
    private Boolean indexed;
    private Boolean primary_key;
    private Boolean not_null;
    private Boolean unique;
    private Boolean encrypted;

    public Boolean getEncrypted() {
        // A fresh instance returns false here; after setEncrypted(true) it returns true, and
        // setEncrypted(null) brings back false.
        if(encrypted == null) return false;
        return encrypted;
    }

    public void setEncrypted(Boolean encrypted) {
        this.encrypted = encrypted;
    }

    public Boolean getIndexed() {
        if(indexed == null) return false;
        return indexed;
    }

    public void setIndexed(Boolean indexed) {
        this.indexed = indexed;
    }

    public Boolean getPrimary_key() {
        if(primary_key == null) return false;
        return primary_key;
    }

    public void setPrimary_key(Boolean primary_key) {
        this.primary_key = primary_key;
    }

    public Boolean getNot_null() {
        if(not_null == null) return false;
        return not_null;
    }

    public void setNot_null(Boolean not_null) {
        this.not_null = not_null;
    }

    public Boolean getUnique() {
        if(unique == null) return false;
        return unique;
    }

    public void setUnique(Boolean unique) {
        this.unique = unique;
    }
}
