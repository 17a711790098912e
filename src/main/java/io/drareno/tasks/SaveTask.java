/*
 * Writes a DrarenoObject into a named store through the native core, either as a new save or as an
 * update, and optionally only to the local store. Each public overload funnels into one private
 * save method. That method fills a native object handle with every schema property, turning each
 * value into a native value through a serializer or through direct field reads. It then chooses
 * between insert-or-replace and update, using a primary-key lookup when saving and store
 * membership when updating. Pre-save and post-save aspects bracket the whole operation, and
 * native, reflection and schema failures are rethrown as save or update exceptions depending on
 * the mode.
 */
package io.drareno.tasks;

import io.drareno.Drareno;
import io.drareno.DrarenoLogger;
import io.drareno.DrarenoObject;
import io.drareno.DrarenoStorePool;
import io.drareno.aspects.DrarenoAspectPool;
import io.drareno.constants.Type;
import io.drareno.converters.JsonConverter;
import io.drareno.core.NativeSave;
import io.drareno.core.exceptions.DrarenoNativeException;
import io.drareno.exceptions.DrarenoClassesSchemaNotFoundException;
import io.drareno.exceptions.DrarenoPrimaryKeyException;
import io.drareno.exceptions.DrarenoRequiredException;
import io.drareno.exceptions.DrarenoSaveException;
import io.drareno.exceptions.DrarenoUpdateException;
import io.drareno.exceptions.DrarenoValidatorException;
import io.drareno.exceptions.internaml.DrarenoProxyException;
import io.drareno.exceptions.internaml.DrarenoSerializationException;
import io.drareno.exceptions.internaml.DrarenoSerializerException;
import io.drareno.interfaces.IDrarenoSerializer;
import io.drareno.permissions.DrarenoPermission;
import io.drareno.permissions.DrarenoUser;
import io.drareno.query.DrarenoNativeQuery;
import io.drareno.schemas.PropertySchema;
import io.drareno.serializers.DrarenoBaseSerialize;
import io.drareno.serializers.DrarenoSerialize;
import io.drareno.serializers.DrarenoSerializeToBoolean;
import io.drareno.serializers.DrarenoSerializeToByte;
import io.drareno.serializers.DrarenoSerializeToChar;
import io.drareno.serializers.DrarenoSerializeToDouble;
import io.drareno.serializers.DrarenoSerializeToFloat;
import io.drareno.serializers.DrarenoSerializeToInt;
import io.drareno.serializers.DrarenoSerializeToLong;
import io.drareno.serializers.DrarenoSerializeToShort;
import io.drareno.serializers.DrarenoSerializeToString;
import io.drareno.serializers.DrarenoSerializerFactory;
import io.drareno.utils.ClassUtil;
import io.drareno.utils.EncryptUtils;
import io.drareno.utils.FieldUtils;
import io.drareno.utils.DrarenoProxyFactory;
import io.drareno.utils.SerializerUtil;
import io.drareno.utils.TimeUtil;
import io.drareno.validator.DrarenoValidator;
import io.drareno.validator.DrarenoValidatorFactory;

import java.io.UnsupportedEncodingException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Stateless entry point: every overload passes a store name, the object, an optional property
 * filter and the update and local-only flags to the private save method.
 */
public class SaveTask {

    /**
     * Saves to the store the object names itself, to local and remote alike, with no property
     * filter.
     */
    public static void save(DrarenoObject object) throws DrarenoSaveException, DrarenoRequiredException,
            DrarenoPrimaryKeyException, DrarenoValidatorException {
        save(object.getStoreName(), object, null, false, false);
    }

    /**
     * Same as the single-argument save, but writes to the given store instead of the object's own
     * store name.
     */
    public static void save(String storeName, DrarenoObject object) throws DrarenoSaveException, DrarenoRequiredException,
            DrarenoPrimaryKeyException, DrarenoValidatorException {
        save(storeName, object, null, false, false);
    }

    /**
     * Save that passes localOnly as true, so the native calls get the local-only flag; the flag is
     * also forced on when Drareno runs offline only.
     */
    public static void saveLocal(String storeName, DrarenoObject object) throws DrarenoSaveException, DrarenoRequiredException,
            DrarenoPrimaryKeyException, DrarenoValidatorException {
        save(storeName, object, null, false, true);
    }

    /**
     * Update into the object's own store; the update flag makes it pick update or
     * insert-or-replace by store membership, not by primary key.
     */
    public static void update(DrarenoObject object) throws DrarenoUpdateException, DrarenoRequiredException,
            DrarenoPrimaryKeyException, DrarenoValidatorException {
        save(object.getStoreName(), object, null, true, false);
    }

    /**
     * Update into an explicitly named store, with no property filter.
     */
    public static void update(String storeName, DrarenoObject object) throws DrarenoUpdateException, DrarenoRequiredException,
            DrarenoPrimaryKeyException, DrarenoValidatorException {
        save(storeName, object, null, true, false);
    }

    /**
     * Local-only update; it shares the same update path and passes localOnly as true to the native
     * calls.
     */
    public static void updateLocal(String storeName, DrarenoObject object) throws DrarenoUpdateException, DrarenoRequiredException,
            DrarenoPrimaryKeyException, DrarenoValidatorException {
        save(storeName, object, null, true, true);
    }

    /**
     * The only overload that passes a property list, so only the named properties' schemas are
     * serialized into the native object.
     */
    public static void update(String storeName, DrarenoObject object, String[] properties) throws DrarenoUpdateException, DrarenoRequiredException, DrarenoPrimaryKeyException, DrarenoValidatorException {
        save(storeName, object, properties, true, false);
    }

    /**
     * Core routine; update chooses the write strategy and the exception type, and localOnly is
     * passed to every native write and to the primary-key lookup.
     */
    private static void save(String storeName, DrarenoObject object, String[] properties, boolean update, boolean localOnly) throws DrarenoSaveException, DrarenoUpdateException, DrarenoRequiredException, DrarenoPrimaryKeyException, DrarenoValidatorException {
        // Offline-only mode overrides the caller, so even save(object) writes locally.
        if (Drareno.isOfflineOnly()) { localOnly = true; }
        // Runs outside the try, so the post-save aspects in the finally block do not run if a
        // pre-save aspect throws; it runs even when object is null.
        DrarenoAspectPool.getInstance().runPreSaveAspects(object);
        try {
            // A null object writes nothing, yet both aspect hooks are still called with null.
            if (object != null) {
                // Uses the real class behind any proxy so that the schema lookup, the field
                // reflection and the user check all see the declared class.
                Class<? extends DrarenoObject> drarenoObjectClass = DrarenoProxyFactory.getClassWithoutDrarenoProxy(object.getClass());
                // DrarenoUser objects never get an owner assigned here.
                if (drarenoObjectClass != DrarenoUser.class) {
                    // Check if there is already a timestamp (timestamp was saved in the database if not this is zero)
                    if (object.getTimestamp() == 0) {
                        // A timestamp of 0 means the object has not been stored yet, so only first
                        // saves get the current owner and the default permissions.
                        object.setUser(Drareno.getOwner().getUserId(), DrarenoPermission.getDefaultObjectPermissions());
                    }
                }
                // Must come after the zero-timestamp check above; done earlier, the check would
                // never see 0 and no new object would get an owner.
                object.setTimestamp(TimeUtil.currentTimestamp());

                // Create drareno object
                String clazzName = ClassUtil.getSimpleName(drarenoObjectClass);
                // The object id goes straight into the native object here, which is why the
                // property loop skips objectId.
                String objectId = object.getObjectId();
                // Native handle that every following add call and the final insert or update use,
                // so all properties must be added before the write calls below.
                long pointer = NativeSave.createDrarenoObject(clazzName, objectId);

                // Add properties associated to the selected class.
                Map<String, PropertySchema> propertySchemas = DrarenoStorePool.getClassSchemaByName(clazzName).getPropertySchemas(properties);
                // Maps each primary-key property to its value as text ready for the where clause,
                // e.g. code -> 42 or name -> 'abc'.
                Map<String, String> primaryKeys = new HashMap<>();
                // Collects per-property metadata that serializers fill in, keyed by property name;
                // written once after the loop.
                Map<String, Map<String, Object>> metaData = new HashMap<>();
                for (Map.Entry<String, PropertySchema> entry : propertySchemas.entrySet()) {
                    String propertyName = entry.getKey();
                    // objectId is already in the native object and metaData is added by
                    // addMetaDataToCore after the loop, so adding either here would write them
                    // twice.
                    if (propertyName.equals("objectId") || propertyName.equals("metaData")) {
                        continue;
                    }
                    Field field = FieldUtils.getFieldOfClass(drarenoObjectClass, propertyName);
                    // Validators run before the value is serialized, so a failing validator throws
                    // before this property reaches the native object.
                    checkValidatorOfField(field, object);
                    PropertySchema propertySchema = entry.getValue();
                    Class typeOfField = FieldUtils.getTypeOfField(drarenoObjectClass, field);
                    // A null serializer means the schema type is read straight from the field by
                    // addPrimitiveToCore.
                    Class<? extends IDrarenoSerializer> serializer = SerializerUtil.getSerializer(propertySchema, typeOfField);
                    // Found serializer, serialize object
                    if (serializer != null) {
                        // Serialize value and add it to the core
                        serializeValueAndAddToCore(pointer, drarenoObjectClass, field, object, propertyName, serializer, propertySchema, metaData, typeOfField);
                    } else {
                        // No serializer, add directly if it's a primitive
                        addPrimitiveToCore(pointer, propertySchema, propertyName, field, object);
                    }
                    // Primary keys are recorded after the value was added, and only save without
                    // update uses them.
                    if (propertySchema.isPrimaryKey()) {
                        String value = field.get(object).toString();
                        // The serializer is looked up again only to see whether the key is stored
                        // as serialized text.
                        DrarenoBaseSerialize keySerializer = serializer != null ? DrarenoSerializerFactory.getSerializer(serializer) : null;
                        // A value stored through a string serializer is compared by its serialized
                        // text, not by the field's toString.
                        if (keySerializer instanceof DrarenoSerializeToString) {
                            // The store holds the serializer's text, which the where clause has to match
                            value = ((DrarenoSerializeToString) keySerializer).serializeToValue(field.get(object), new HashMap<String, Object>());
                        }
                        // Example: a STRING key O'Brien becomes 'O''Brien', so the doubled quote
                        // keeps the literal closed in the where clause.
                        if (propertySchema.getPrimitiveType() == Type.STRING) {
                            // Escape quotes so the value stays a single literal in the where clause
                            value = "\'" + value.replace("'", "''") + "\'";
                        }
                        // Keys with the same property name cannot collide because each schema
                        // entry is visited once.
                        primaryKeys.put(propertyName, value);
                    }
                }
                // The JSON string is both stored in the native object and set on the Java object,
                // so the caller sees the same metadata that was written.
                object.setMetaData(addMetaDataToCore(pointer, metaData));

                // Update decides by store membership and ignores primary keys; save decides by
                // primary keys.
                if (update) {
                    // Update
                    // Check if we have this object already or not
                    if (DrarenoStorePool.contains(storeName, object)) {
                        // Update
                        NativeSave.updateDrarenoObject(pointer, storeName, localOnly);
                    } else {
                        // Insert or replace
                        NativeSave.insertOrReplaceDrarenoObject(pointer, storeName, localOnly);
                    }
                } else {
                    // Save
                    if (!primaryKeys.isEmpty()) {
                        // There is a primary key:
                        String returnedObjectId = checkSaveStateOptimized(storeName, drarenoObjectClass, primaryKeys, localOnly);
                        // No stored object matches the keys, so this is a new object.
                        if (returnedObjectId == null) {
                            // Insert-or-replace writes the object whether or not its id already
                            // exists.
                            NativeSave.insertOrReplaceDrarenoObject(pointer, storeName, localOnly);
                        } else {
                            // A match with a different object id means another stored object
                            // already holds these key values, so saving would duplicate the keys.
                            if (!returnedObjectId.equals(objectId)) {
                                throw new DrarenoPrimaryKeyException("Properties notated with @PrimaryKey " +
                                        "have to be unique and not null. There is an existing object with this primary keys.");
                            }
                            // The match is this same object, so it is updated in place.
                            NativeSave.updateDrarenoObject(pointer, storeName, localOnly);
                        }
                    } else {
                        // No primary key
                        NativeSave.insertOrReplaceDrarenoObject(pointer, storeName, localOnly);
                    }
                }
            }
        } catch (DrarenoSerializationException e) {
            // Each catch below picks the update or save exception by the update flag, so callers
            // of update get DrarenoUpdateException and callers of save get DrarenoSaveException.
            String exceptionMessage = "DrarenoStorePool.save DrarenoSerializationException";
            if (update) {
                throw new DrarenoUpdateException(exceptionMessage, e);
            } else {
                throw new DrarenoSaveException(exceptionMessage, e);
            }
        } catch (DrarenoClassesSchemaNotFoundException e) {
            // Raised when the schema for the class name is missing in the store pool.
            String exceptionMessage = "DrarenoStorePool.save DrarenoClassesSchemaNotFoundException";
            if (update) {
                throw new DrarenoUpdateException(exceptionMessage, e);
            } else {
                throw new DrarenoSaveException(exceptionMessage, e);
            }
        } catch (DrarenoSerializerException e) {
            // Covers failures in serializer creation or lookup, wrapped the same way as the other
            // schema and reflection errors.
            String exceptionMessage = "DrarenoStorePool.save DrarenoSerializerException";
            if (update) {
                throw new DrarenoUpdateException(exceptionMessage, e);
            } else {
                throw new DrarenoSaveException(exceptionMessage, e);
            }
        } catch (DrarenoProxyException e) {
            // Comes from unwrapping the proxy class.
            String exceptionMessage = "DrarenoStorePool.save DrarenoProxyException";
            if (update) {
                throw new DrarenoUpdateException(exceptionMessage, e);
            } else {
                throw new DrarenoSaveException(exceptionMessage, e);
            }
        } catch (IllegalAccessException e) {
            // Comes from the field reads for primary-key values in the loop above.
            String exceptionMessage = "DrarenoStorePool.save IllegalAccessException";
            if (update) {
                throw new DrarenoUpdateException(exceptionMessage, e);
            } else {
                throw new DrarenoSaveException(exceptionMessage, e);
            }
        } catch (DrarenoNativeException e) {
            // In update mode the message keeps this prefix plus the native message; in save mode
            // only the native message is kept.
            String exceptionMessage = "Drareno native core runs out of memory";
            if (update) {
                throw new DrarenoUpdateException(exceptionMessage + " : " + e.getMessage(), e);
            } else {
                throw new DrarenoSaveException(e.getMessage(), e);
            }
        } finally {
            // Runs on success and after every wrapped exception, always with the same object given
            // to the pre-save aspects.
            DrarenoAspectPool.getInstance().runPostSaveAspects(object);
        }
    }

    /**
     * Returns the object id of a stored object whose primary keys equal the given values, or null
     * if none; the caller relies on null meaning no match.
     */
    private static String checkSaveStateOptimized(String storeName, Class<? extends DrarenoObject> clazz, Map<String, String> primaryKeys, boolean local) {
        DrarenoNativeQuery drarenoNativeQuery = new DrarenoNativeQuery(clazz, storeName);
        // Example: keys {code -> 42, name -> 'a'} give "code = 42 AND name = 'a'", in HashMap
        // iteration order.
        String predicate = "";
        int i = 0;
        int size = primaryKeys.size();
        for (Map.Entry<String, String> entry : primaryKeys.entrySet()) {
            predicate = predicate.concat(entry.getKey()).concat(" = ").concat(entry.getValue());
            // Adds AND after every entry but the last: with size 2, index 0 gets AND and index 1
            // does not; with one key no AND is added.
            if (i++ != size - 1) {
                predicate = predicate.concat(" AND ");
            }
        }
        // Only objectId and metaData are selected, since the caller compares just the returned
        // object id.
        drarenoNativeQuery.addColumn("objectId");
        drarenoNativeQuery.addColumn("metaData");
        drarenoNativeQuery.setWhere(predicate);
        // The local flag picks which native store is searched, matching where the write will go.
        if (local) {
            return NativeSave.checkSaveStateOptimizedLocal(storeName, drarenoNativeQuery.asJson());
        } else {
            return NativeSave.checkSaveStateOptimized(storeName, drarenoNativeQuery.asJson());
        }
    }

    /**
     * Runs every validator bound to the field's annotations and lets the first
     * DrarenoValidatorException end the save.
     */
    private static void checkValidatorOfField(Field field, DrarenoObject object) throws DrarenoValidatorException {
        // A field the class does not have, given as null, is skipped instead of failing.
        if (field != null && object != null) {
            Map<Annotation, Class> validatorsImpl = FieldUtils.getValidatorsImpl(field);
            for (Map.Entry<Annotation, Class> annotationClassEntry : validatorsImpl.entrySet()) {
                try {
                    DrarenoValidator validator = DrarenoValidatorFactory.getValidator(annotationClassEntry.getValue());
                    // Annotations with no validator instance are ignored.
                    if (validator != null) {
                        validator.validate(annotationClassEntry.getKey(), field.get(object));
                    }
                } catch (IllegalAccessException e) {
                    // A field that cannot be read only prints a stack trace, and the remaining
                    // validators still run.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Serializes the collected metadata to JSON; with no serializer metadata the map is empty and
     * the JSON is that of an empty map.
     */
    private static String addMetaDataToCore(long pointer, Map<String, Map<String, Object>> metaData) throws DrarenoNativeException {
        String metaDataJson = JsonConverter.toJson(metaData);
        NativeSave.addString(pointer, "metaData", metaDataJson);
        return metaDataJson;
    }

    /**
     * Reads the field value by its schema primitive type and adds it under propertyName; used when
     * no serializer applies.
     */
    private static void addPrimitiveToCore(long pointer, PropertySchema propertySchema, String propertyName, Field field, Object object) throws DrarenoRequiredException, DrarenoNativeException {
        try {
            Type dataType = propertySchema.getPrimitiveType();
            // The typed getters need the field to hold a matching primitive; the schema type picks
            // which getter is called.
            if (dataType == Type.INT) {
                NativeSave.addInt(pointer, propertyName, field.getInt(object));
            } else if (dataType == Type.DOUBLE) {
                NativeSave.addDouble(pointer, propertyName, field.getDouble(object));
            } else if (dataType == Type.STRING) {
                String value = (String) field.get(object);
                // Only STRING values are checked for required here; primitive fields cannot be
                // null.
                checkRequiredAnnotation(propertySchema, value, field);
                // Encryption applies only on this direct STRING path and runs after the required
                // check, so a null value fails before encryption.
                if (isEncrypted(propertySchema)) {
                    value = EncryptUtils.encrypt(value, propertySchema.getEncryptionMode());
                }
                // The OrNull variant lets an optional string be stored as null.
                NativeSave.addStringOrNull(pointer, propertyName, value);
            } else if (dataType == Type.FLOAT) {
                NativeSave.addFloat(pointer, propertyName, field.getFloat(object));
            } else if (dataType == Type.LONG) {
                NativeSave.addLong(pointer, propertyName, field.getLong(object));
            } else if (dataType == Type.SHORT) {
                NativeSave.addShort(pointer, propertyName, field.getShort(object));
            } else if (dataType == Type.BOOLEAN) {
                NativeSave.addBoolean(pointer, propertyName, field.getBoolean(object));
            } else if (dataType == Type.CHAR) {
                NativeSave.addChar(pointer, propertyName, field.getChar(object));
            } else if (dataType == Type.BYTE) {
                NativeSave.addByte(pointer, propertyName, field.getByte(object));
            } else {
                // An unsupported schema type is only logged; the save goes on without this
                // property.
                DrarenoLogger.e("DrarenoStorePool.save " + propertyName + " has a not supported data type.");
            }
        } catch (IllegalAccessException e) {
            // Reflection and encoding errors are logged here, not thrown, so the property is left
            // out of the native object and the save still completes.
            DrarenoLogger.e("DrarenoStorePool.save IllegalAccessException", e);
        } catch (UnsupportedEncodingException e) {
            DrarenoLogger.e("DrarenoStorePool.save UnsupportedEncodingException", e);
        }
    }

    /**
     * Turns a field value into a native value through its serializer, checks that the serializer's
     * output type equals the schema type, and records any metadata the serializer adds.
     */
    private static void serializeValueAndAddToCore(long pointer, Class<? extends DrarenoObject> drarenoObjectClass, Field field, DrarenoObject object, String propertyName, Class serializerClass, PropertySchema propertySchema, Map<String, Map<String, Object>> metaData, Class typeOfField) throws DrarenoSerializationException, DrarenoRequiredException, DrarenoNativeException {
        // Fresh map for each property; serializers write into it during serializeToValue.
        Map<String, Object> propertyMetaData = new HashMap<>();
        // A null owning object writes nothing for this property.
        if (object != null) {
            try {
                DrarenoBaseSerialize serializer = DrarenoSerializerFactory.getSerializer(serializerClass);
                // If the factory returns no serializer instance, the property is skipped with no
                // error.
                if (serializer != null) {
                    // Input type and owner are set before serializeToValue, since the serializer
                    // instance comes from a factory and is configured again on each call.
                    serializer.setInputType(typeOfField);
                    serializer.setOwner(object.getOwner(), object.getPermission());
                    Object objectFromField = field.get(object);
                    // Nested DrarenoObjects take this object's owner before serialization, so the
                    // owner is set on them before they are serialized.
                    addUserToSubObjects(objectFromField, object);
                    // Required check runs on the raw field value, before serialization, so a
                    // serializer never sees a null required value.
                    checkRequiredAnnotation(propertySchema, objectFromField, field);
                    // add to core
                    if (serializer instanceof DrarenoSerializeToInt) {
                        // Example: a schema type LONG with a DrarenoSerializeToInt serializer
                        // throws here, before any value is added.
                        checkSerializerReturnTypeSameAsSchemaType(propertySchema, Type.INT);
                        DrarenoSerializeToInt ser = (DrarenoSerializeToInt) serializer;
                        NativeSave.addInt(pointer, propertyName, ser.serializeToValue(objectFromField, propertyMetaData));
                    } else if (serializer instanceof DrarenoSerializeToFloat) {
                        checkSerializerReturnTypeSameAsSchemaType(propertySchema, Type.FLOAT);
                        DrarenoSerializeToFloat ser = (DrarenoSerializeToFloat) serializer;
                        NativeSave.addFloat(pointer, propertyName, ser.serializeToValue(objectFromField, propertyMetaData));
                    } else if (serializer instanceof DrarenoSerializeToDouble) {
                        checkSerializerReturnTypeSameAsSchemaType(propertySchema, Type.DOUBLE);
                        DrarenoSerializeToDouble ser = (DrarenoSerializeToDouble) serializer;
                        NativeSave.addDouble(pointer, propertyName, ser.serializeToValue(objectFromField, propertyMetaData));
                    } else if (serializer instanceof DrarenoSerializeToLong) {
                        checkSerializerReturnTypeSameAsSchemaType(propertySchema, Type.LONG);
                        DrarenoSerializeToLong ser = (DrarenoSerializeToLong) serializer;
                        NativeSave.addLong(pointer, propertyName, ser.serializeToValue(objectFromField, propertyMetaData));
                    } else if (serializer instanceof DrarenoSerializeToShort) {
                        checkSerializerReturnTypeSameAsSchemaType(propertySchema, Type.SHORT);
                        DrarenoSerializeToShort ser = (DrarenoSerializeToShort) serializer;
                        NativeSave.addShort(pointer, propertyName, ser.serializeToValue(objectFromField, propertyMetaData));
                    } else if (serializer instanceof DrarenoSerializeToBoolean) {
                        checkSerializerReturnTypeSameAsSchemaType(propertySchema, Type.BOOLEAN);
                        DrarenoSerializeToBoolean ser = (DrarenoSerializeToBoolean) serializer;
                        NativeSave.addBoolean(pointer, propertyName, ser.serializeToValue(objectFromField, propertyMetaData));
                    } else if (serializer instanceof DrarenoSerializeToChar) {
                        checkSerializerReturnTypeSameAsSchemaType(propertySchema, Type.CHAR);
                        DrarenoSerializeToChar ser = (DrarenoSerializeToChar) serializer;
                        NativeSave.addChar(pointer, propertyName, ser.serializeToValue(objectFromField, propertyMetaData));
                    } else if (serializer instanceof DrarenoSerializeToByte) {
                        checkSerializerReturnTypeSameAsSchemaType(propertySchema, Type.BYTE);
                        DrarenoSerializeToByte ser = (DrarenoSerializeToByte) serializer;
                        NativeSave.addByte(pointer, propertyName, ser.serializeToValue(objectFromField, propertyMetaData));
                    } else if (serializer instanceof DrarenoSerializeToString) {
                        checkSerializerReturnTypeSameAsSchemaType(propertySchema, Type.STRING);
                        DrarenoSerializeToString ser = (DrarenoSerializeToString) serializer;
                        NativeSave.addStringOrNull(pointer, propertyName, ser.serializeToValue(objectFromField, propertyMetaData));
                    } else if (serializer instanceof DrarenoSerialize) {
                        DrarenoSerialize ser = (DrarenoSerialize) serializer;
                        Type dataType = propertySchema.getPrimitiveType();
                        checkSerializerReturnTypeSameAsSchemaType(propertySchema, dataType);
                        if (dataType == Type.INT) {
                            // primitive
                            NativeSave.addInt(pointer, propertyName, (Integer) ser.serializeToValue(objectFromField, propertyMetaData));
                        } else if (dataType == Type.DOUBLE) {
                            NativeSave.addDouble(pointer, propertyName, (Double) ser.serializeToValue(objectFromField, propertyMetaData));
                        } else if (dataType == Type.STRING) {
                            NativeSave.addStringOrNull(pointer, propertyName, (String) ser.serializeToValue(objectFromField, propertyMetaData));
                        } else if (dataType == Type.FLOAT) {
                            NativeSave.addFloat(pointer, propertyName, (Float) ser.serializeToValue(objectFromField, propertyMetaData));
                        } else if (dataType == Type.LONG) {
                            NativeSave.addLong(pointer, propertyName, (Long) ser.serializeToValue(objectFromField, propertyMetaData));
                        } else if (dataType == Type.SHORT) {
                            NativeSave.addShort(pointer, propertyName, (Short) ser.serializeToValue(objectFromField, propertyMetaData));
                        } else if (dataType == Type.BOOLEAN) {
                            NativeSave.addBoolean(pointer, propertyName, (Boolean) ser.serializeToValue(objectFromField, propertyMetaData));
                        } else if (dataType == Type.CHAR) {
                            NativeSave.addChar(pointer, propertyName, (Character) ser.serializeToValue(objectFromField, propertyMetaData));
                        } else if (dataType == Type.BYTE) {
                            NativeSave.addByte(pointer, propertyName, (Byte) ser.serializeToValue(objectFromField, propertyMetaData));
                        } else {
                            // Unsupported schema types are logged and the property is not added.
                            DrarenoLogger.e("DrarenoStorePool.save " + propertyName + " has a not supported data type " + dataType + " .");
                        }
                    }
                    // meta data
                    if (propertyMetaData.size() != 0) {
                        metaData.put(propertyName, propertyMetaData);
                    }
                }
            } catch (IllegalAccessException e) {
                // Becomes a save or update exception in save, according to the update flag.
                throw new DrarenoSerializationException("Serialize value exception for field " + FieldUtils.getNameOfField(drarenoObjectClass, field));
            }
        }
    }

    /**
     * Gives a nested DrarenoObject the parent's owner and permission, but only when it has no
     * owner yet, so an existing owner is never overwritten.
     */
    private static void addUserToSubObjects(Object objectFromField, DrarenoObject object) {
        if (objectFromField instanceof DrarenoObject) {
            if (((DrarenoObject) objectFromField).getOwner() == null) {
                ((DrarenoObject) objectFromField).setUser(object.getOwner(), object.getPermission());
            }
        }
    }

    /**
     * Throws when the schema type differs from the type the serializer produces; the message names
     * both types and the serializer.
     */
    private static void checkSerializerReturnTypeSameAsSchemaType(PropertySchema propertySchema, Type SerializerType) throws DrarenoSerializationException {
        if (propertySchema.getPrimitiveType() != SerializerType) {
            throw new DrarenoSerializationException("The data type of the schema and serializer " +
                    "return type is not the same. Schema data type = " + propertySchema.getPrimitiveType().toString() +
                    " serializer return type = " + SerializerType.toString() + " Serializer name = " + propertySchema.getSerializerName());
        }
    }

    private static void checkRequiredAnnotation(PropertySchema propertySchema, Object objectFromField, Field field) throws DrarenoRequiredException {
        if (propertySchema.isRequired() || propertySchema.isPrimaryKey()) {
            if (objectFromField == null) {
                throw new DrarenoRequiredException("The object value of the field \"" + field.getName() + "\" can't be null. It is annotated with @Required annotation.");
            }
        }
    }

    /**
     * Schema flag that the STRING path in addPrimitiveToCore uses to decide on encryption.
     */
    private static boolean isEncrypted(PropertySchema propertySchema) {
        return propertySchema.isEncrypt();
    }

}
