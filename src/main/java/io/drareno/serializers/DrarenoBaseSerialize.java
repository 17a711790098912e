/*
 * Shared state and helpers for all typed serializers: the owner, the declared input class, the
 * output kind, and flags for JSON validity and local-only use. Subclasses set the output kind in
 * setUp. Callers set the input class before serializing so the runtime type can be checked against
 * it.
 */
package io.drareno.serializers;

import android.support.annotation.CallSuper;

import io.drareno.constants.Type;
import io.drareno.interfaces.IDrarenoSerializer;

import java.util.Map;

/**
 * This is for Drareno internal use only!
 * Extend custom classes from {@link DrarenoSerialize}
 *
 */
public abstract class DrarenoBaseSerialize implements IDrarenoSerializer {

    protected String user;

    protected int permission;

    public Type outputType = Type.UNKNOWN;

    public Class inputClass;

    public boolean isValidJson = true;

    public boolean localOnly = false;

    /**
     * Empty here; the annotation makes every override call it, so each level adds its own setup on
     * top.
     */
    @CallSuper
    protected void setUp() {

    }

    public void setOwner(String user, int permission) {
        this.user = user;
        this.permission = permission;
    }

    protected void addType(Class type, Map<String, Object> metaData) {
        if (type != null) {
            if (type.equals(inputClass)) {
                return;
            }

            metaData.put("type", type.getName());
        }
    }

    /**
     * Records the value's runtime class name under "type" unless it equals inputClass. Example:
     * with inputClass Date and a java.sql.Timestamp value, the map gets type=java.sql.Timestamp; a
     * plain Date or a null value adds nothing.
     */
    protected void addType(Object object, Map<String, Object> metaData) {
        if (object != null) {
            Class type = object.getClass();

            if (type != null) {
                if (type.equals(inputClass)) {
                    return;
                }

                metaData.put("type", type.getName());
            }
        }
    }

    protected void setOutputType(Type type) {
        outputType = type;
    }

    public void setInputType(Class type) {
        inputClass = type;
    }

    public void setLocalOnly(boolean localOnly) {
        this.localOnly = localOnly;
    }
}
