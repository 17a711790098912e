/*
 * Stores a DrarenoObject as a reference: serializing saves the object and writes only its object
 * id, and deserializing loads an object by that id from a store. The class comes from the metadata
 * "type" entry or else inputClass, and localOnly chooses local or full loading.
 */
package io.drareno.serializers;

import io.drareno.DrarenoLogger;
import io.drareno.DrarenoObject;
import io.drareno.DrarenoStorePool;
import io.drareno.exceptions.DrarenoLoadException;
import io.drareno.schemas.ClassSchema;
import io.drareno.utils.ClassUtil;

import java.util.Map;

public class DrarenoSerializeToDrarenoObject<E extends DrarenoObject> extends DrarenoSerializeToString<E> {

    @Override
    public String serialize(E src, Map<String, Object> metaData) {
        isValidJson = true;

        // A zero timestamp is taken as never saved, so the object gets the user and permission
        // attached (when a user is set) and a full save; an object with a timestamp is only saved
        // locally.
        if (src.getTimestamp() == 0) {
            if (user != null) {
                src.setUser(user, permission);
            }
            src.save();
        } else {
            src.saveLocal();
        }

        // Only the id is written, so deserialize must reload the object by this id.
        return src.getObjectId();
    }

    @Override
    public E deserialize(String src, Map<String, Object> metaData) {
        try {
            if (metaData != null) {
                // The type entry holds a class name; without it, control falls through to
                // inputClass below.
                String typeString = (String) metaData.get("type");

                ClassSchema classSchema;

                if (typeString != null) {
                    Class type = ClassUtil.getClassForName(typeString);

                    classSchema = DrarenoStorePool.getClassSchemas().get(ClassUtil.getSimpleName(type));

                    String store = classSchema.getMetaData("store");

                    // A class whose schema has no store entry uses the store named default.
                    if (store == null) {
                        store = "default";
                    }

                    if (localOnly) {
                        return (E) DrarenoStorePool.loadLocal(store, type, src);
                    } else {
                        return (E) DrarenoStorePool.load(store, type, src);
                    }
                }

            }

            ClassSchema classSchema = DrarenoStorePool.getClassSchemas().get(ClassUtil.getSimpleName(inputClass));

            String store = classSchema.getMetaData("store");

            if (store == null) {
                store = "default";
            }

            if (localOnly) {
                return (E) DrarenoStorePool.loadLocal(store, inputClass, src);
            } else {
                return (E) DrarenoStorePool.load(store, inputClass, src);
            }

        } catch (ClassNotFoundException e) {
            // An unknown class name is logged and gives null, as does a load failure.
            DrarenoLogger.e("Couldn't create class from name.");

        } catch (DrarenoLoadException e) {
            return null;
        }

        return null;
    }

}
