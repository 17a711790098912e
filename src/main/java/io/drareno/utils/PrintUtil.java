/*
 * Loads the objects that match a native query from a named store and logs them as a fixed-width
 * text table, with one row per object and one column per schema property. The public printTable
 * fetches native object pointers. print builds the column list from the class schema and asks
 * getValuesOfLine for one row of strings per pointer, and getValueFromDB reads each property
 * through the native layer, optionally through its serializer. The private printTable then sizes
 * each column with calculateLengths and columnLengthCount and sends separator, header and body
 * lines to DrarenoLogger. All state is local to a single call.
 */
package io.drareno.utils;

import io.drareno.DrarenoLogger;
import io.drareno.DrarenoObject;
import io.drareno.DrarenoStorePool;
import io.drareno.constants.Type;
import io.drareno.converters.JsonConverter;
import io.drareno.core.DrarenoObjectArray;
import io.drareno.core.NativeLoad;
import io.drareno.core.exceptions.DrarenoNativeException;
import io.drareno.exceptions.DrarenoClassesSchemaNotFoundException;
import io.drareno.exceptions.DrarenoLoadException;
import io.drareno.exceptions.DrarenoPrintException;
import io.drareno.exceptions.DrarenoPropertySchemaNotFoundException;
import io.drareno.exceptions.internaml.DrarenoProxyException;
import io.drareno.exceptions.internaml.DrarenoSerializerException;
import io.drareno.interfaces.IDrarenoSerializer;
import io.drareno.query.DrarenoNativeQuery;
import io.drareno.schemas.ClassSchema;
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

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrintUtil {
    /**
     * Runs the query's JSON form against the store and prints the result for clazz. A native load
     * failure is only printed as a stack trace, and no table is logged. A DrarenoPrintException
     * from print is not caught here and reaches the caller.
     */
    public static void printTable(String storeName, Class<? extends DrarenoObject> clazz, DrarenoNativeQuery drarenoNativeQuery, PrintConfig printConfig) {

        try {
            DrarenoObjectArray drarenoObjects = NativeLoad.loadDrarenoObjectArray(storeName, drarenoNativeQuery.asJson());
            print(clazz, drarenoObjects, printConfig);
        } catch (DrarenoNativeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the width of each column keyed by field name, so the header and the rows share one
     * width per column. The header row is appended to a copy of the body, leaving the caller's
     * list untouched, so a column is never narrower than its own title. Each row must have one
     * entry per field name in the same order, because each value is picked by the field's
     * position.
     */
    private static Map<String, Integer> calculateLengths(List<List<String>> valueOfBody, List<String> fieldNames) {
        Map<String, Integer> lengths = new HashMap<>();
        List<List<String>> tmpValues = new ArrayList<>(valueOfBody);
        tmpValues.add(fieldNames);
        for (String fieldName : fieldNames) {
            List<String> tmp = new ArrayList<>();
            for (List<String> line : tmpValues) {
                // indexOf finds the first match, and print adds each name only once, so this is
                // always the column's own position.
                tmp.add(line.get(fieldNames.indexOf(fieldName)));
            }
            int length = columnLengthCount(tmp);
            lengths.put(fieldName, length);
        }

        return lengths;
    }

    /**
     * Builds one format string from the widths and uses it for both the header and the body rows,
     * so every value lines up under its title.
     */
    private static void printTable(List<List<String>> valueOfBody, List<String> valuesOfHeader) {
        Map<String, Integer> lengths = calculateLengths(valueOfBody, valuesOfHeader);
        String headerFormat = "/ ";
        List<String> headerValues = new ArrayList<>();
        int i = 1;
        for (String fieldName : valuesOfHeader) {
            // Each column becomes an explicit argument index with a width, and %s with a width
            // pads on the left, so values are right-aligned. For example, two columns of widths 13
            // and 10 give "/ %1$13s / %2$10s / ".
            headerFormat = headerFormat.concat("%").concat(String.valueOf(i)).concat("$").concat(String.valueOf(lengths.get(fieldName))).concat("s / ");
            headerValues.add(fieldName);
            i++;
        }
        String header = String.format(headerFormat, headerValues.toArray());
        String line = line(lengths);

        DrarenoLogger.i(line);
        DrarenoLogger.i(header);
        DrarenoLogger.i(line);

        for (List<String> value : valueOfBody) {
            // Body rows reuse the header's format, so each row needs as many values as there are
            // field names, since every placeholder names its own argument index.
            DrarenoLogger.i(String.format(headerFormat, value.toArray()));
        }
        DrarenoLogger.i(line);
    }

    /**
     * Totals the column widths and adds three characters per column. For example, widths 13 and 10
     * give 23 + 6 = 29 dashes. Map order does not matter for a sum.
     */
    private static String line(Map<String, Integer> lengths) {
        int length = 0;
        for (Map.Entry<String, Integer> l : lengths.entrySet()) {
            length += l.getValue();
        }
        length += lengths.size() * 3;           //column separators and spaces.

        String line = "";
        for (int i = 0; i < length; i++) {
            line = line.concat("-");
        }

        return line;
    }

    /**
     * Returns the length of the longest entry, raised to at least 8, plus 2. A null entry counts
     * as the four characters of "null", which is also what String.format prints for it. Example:
     * "abc" and "hello world" give 11, so 13; "id" and "x" give 2, raised to 8, so 10.
     */
    private static int columnLengthCount(List<String> list) {
        int length = 0;

        for (String string : list) {
            // can be null if value does not exists in node.
            if (string == null) {
                string = "null";
            }
            int stringLength = string.length();
            if (stringLength > length) {
                length = stringLength;
            }
        }

        if (length < 8) {
            length = 8;
        }

        length += 2; // Because space before and after the field.

        return length;
    }

    /**
     * Turns the loaded pointers into rows. The proxy wrapper is stripped first so the schema is
     * looked up under the plain class's simple name. Column order follows the iteration order of
     * the schema's property map.
     */
    private static void print(Class<? extends DrarenoObject> clazz, DrarenoObjectArray drarenoObjects, PrintConfig printConfig) throws DrarenoPrintException {
        try {
            clazz = DrarenoProxyFactory.getClassWithoutDrarenoProxy(clazz);
            ClassSchema classSchemaByName = DrarenoStorePool.getClassSchemaByName(ClassUtil.getSimpleName(clazz));
            Map<String, PropertySchema> propertySchemas = classSchemaByName.getPropertySchemas();
            List<String> fieldNames = new ArrayList<>();
            // Each name is added only once, which keeps the indexOf lookups in calculateLengths on
            // the right column.
            for (Map.Entry<String, PropertySchema> entry : propertySchemas.entrySet()) {
                if (!fieldNames.contains(entry.getKey())) {
                    fieldNames.add(entry.getKey());
                }
            }

            // remove gets a position here, so objectId must be a schema property whenever this
            // option is off; otherwise indexOf returns -1 and remove throws
            // IndexOutOfBoundsException. The same holds for metaData below.
            if (!printConfig.isPrintObjectId()) {
                fieldNames.remove(fieldNames.indexOf("objectId"));
            }
            if (!printConfig.isPrintMetaData()) {
                fieldNames.remove(fieldNames.indexOf("metaData"));
            }
            List<List<String>> values = new ArrayList<>();
            // One row per native pointer, in the array's order. An empty array still logs the
            // header between separator lines.
            for (long pointer : drarenoObjects.getDrarenoObjects()) {
                values.add(getValuesOfLine(fieldNames, pointer, clazz, printConfig));
            }
            printTable(values, fieldNames);
        } catch (DrarenoLoadException e) {
            throw new DrarenoPrintException(e);
        } catch (DrarenoProxyException e) {
            throw new DrarenoPrintException("Proxy class for class: " + clazz.getCanonicalName() + " could not be created.");
        } catch (DrarenoNativeException e) {
            throw new DrarenoPrintException(e.getMessage());
        } catch (DrarenoClassesSchemaNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one row in the same order as fieldNames. The object's metaData JSON is read once and
     * reused for every column of the row: it is printed whole in the metaData column and split per
     * property for the others. print has already dropped the disabled columns, so each listed name
     * adds one value and the row matches the header.
     */
    private static List<String> getValuesOfLine(List<String> fieldNames, long pointer, Class<? extends DrarenoObject> clazz, PrintConfig printConfig) throws DrarenoPrintException {
        List<String> values = new ArrayList<>();
        try {
            // Stripped again so the schema and field lookups in getValueFromDB see the plain
            // class.
            clazz = DrarenoProxyFactory.getClassWithoutDrarenoProxy(clazz);
            Map<String, Map<String, Object>> metaData = getMetaData(pointer);
            for (String fieldName : fieldNames) {
                switch (fieldName) {
                    case "objectId":
                        if (printConfig.isPrintObjectId()) {
                            values.add(getObjectId(pointer));
                        }
                        break;
                    case "metaData":
                        if (printConfig.isPrintMetaData()) {
                            values.add(JsonConverter.toJson(metaData));
                        }
                        break;
                    default:
                        Map<String, Object> metaDataProperty = getMetaDataProperty(metaData, fieldName);
                        values.add(getValueFromDB(fieldName, pointer, metaDataProperty, clazz, printConfig.isPrintValuesSerialized()));
                }

            }
        } catch (DrarenoProxyException | DrarenoNativeException e) {
            throw new DrarenoPrintException(e);
        }

        return values;
    }

    /**
     * Reads the object's metaData string property and parses it as JSON. The empty map created
     * first only supplies HashMap.class as the target type and is replaced by the parse result.
     * Each key is a property name, as getMetaDataProperty looks entries up by field name.
     */
    private static Map<String, Map<String, Object>> getMetaData(long pointer) throws DrarenoNativeException {
        Map<String, Map<String, Object>> metaData = new HashMap<>();
        String json = NativeLoad.getString(pointer, "metaData");
        metaData = JsonConverter.fromJson(json, metaData.getClass());

        return metaData;
    }

    /**
     * Returns the metadata for one property. The result is an empty map when no metadata was
     * parsed at all, but null when metadata exists without an entry for this property. That null
     * is passed on unchanged to deserializeFromValue.
     */
    private static Map<String, Object> getMetaDataProperty(Map<String, Map<String, Object>> metaDataSet, String fieldName) throws DrarenoNativeException {
        Map<String, Object> metaDataProperty;

        if (metaDataSet != null) {
            metaDataProperty = metaDataSet.get(fieldName);
        } else {
            metaDataProperty = new HashMap<>();
        }

        return metaDataProperty;
    }

    /**
     * Returns one property's value as text. The property's serializer decides which native getter
     * is used, because the stored value has the serializer's output type rather than the field's
     * type; without a serializer, the field's own type decides. When serialize is set, the stored
     * value is passed with its metadata through deserializeFromValue; otherwise it is shown as
     * stored. Any type that is not handled yields an empty string.
     */
    private static String getValueFromDB(String fieldName, long pointer, Map<String, Object> metaData, Class<? extends DrarenoObject> clazz, boolean serialize) throws DrarenoPrintException {
        try {
            //This is to avoid that the metaData properties are queried here.
            if (fieldName.startsWith("$")) {
                return "";
            }
            // Throws if the class or the property has no schema; both cases are turned into
            // DrarenoPrintException below.
            PropertySchema propertySchema = DrarenoStorePool.getClassSchemaByName(ClassUtil.getSimpleName(clazz)).getPropertySchemaByName(fieldName);
            Field field = FieldUtils.getFieldOfClass(clazz, fieldName);
            Class typeOfField = FieldUtils.getTypeOfField(clazz, field);
            // A serializer named in the property schema wins; otherwise one registered for the
            // field type is looked up. A lookup failure is reported as a print error, and the
            // plain branch further down runs only when this returns null.
            Class<? extends IDrarenoSerializer> serializer = SerializerUtil.getSerializer(propertySchema, typeOfField);
            if (serializer != null) {
                DrarenoBaseSerialize drarenoSerializer = DrarenoSerializerFactory.getSerializer(serializer);
                // If the factory yields no instance, the method falls through to the empty string
                // at the end.
                if (drarenoSerializer != null) {
                    drarenoSerializer.setInputType(typeOfField);
                    // Each typed serializer has one fixed stored type, so its class picks the
                    // getter. For example, DrarenoSerializeToInt reads an int and
                    // DrarenoSerializeToString reads a string.
                    if (drarenoSerializer instanceof DrarenoSerializeToInt) {
                        if (serialize) {
                            return String.valueOf(((DrarenoSerializeToInt) drarenoSerializer).deserializeFromValue(NativeLoad.getInt(pointer, fieldName), metaData));
                        }
                        return String.valueOf(NativeLoad.getInt(pointer, fieldName));
                    } else if (drarenoSerializer instanceof DrarenoSerializeToDouble) {
                        if (serialize) {
                            return String.valueOf(((DrarenoSerializeToDouble) drarenoSerializer).deserializeFromValue(NativeLoad.getDouble(pointer, fieldName), metaData));
                        }
                        return String.valueOf(NativeLoad.getDouble(pointer, fieldName));
                    } else if (drarenoSerializer instanceof DrarenoSerializeToFloat) {
                        if (serialize) {
                            return String.valueOf(((DrarenoSerializeToFloat) drarenoSerializer).deserializeFromValue(NativeLoad.getFloat(pointer, fieldName), metaData));
                        }
                        return String.valueOf(NativeLoad.getFloat(pointer, fieldName));
                    } else if (drarenoSerializer instanceof DrarenoSerializeToLong) {
                        if (serialize) {
                            return String.valueOf(((DrarenoSerializeToLong) drarenoSerializer).deserializeFromValue(NativeLoad.getLong(pointer, fieldName), metaData));
                        }
                        return String.valueOf(NativeLoad.getLong(pointer, fieldName));
                    } else if (drarenoSerializer instanceof DrarenoSerializeToShort) {
                        if (serialize) {
                            return String.valueOf(((DrarenoSerializeToShort) drarenoSerializer).deserializeFromValue(NativeLoad.getShort(pointer, fieldName), metaData));
                        }
                        return String.valueOf(NativeLoad.getShort(pointer, fieldName));
                    } else if (drarenoSerializer instanceof DrarenoSerializeToBoolean) {
                        if (serialize) {
                            return String.valueOf(((DrarenoSerializeToBoolean) drarenoSerializer).deserializeFromValue(NativeLoad.getBoolean(pointer, fieldName), metaData));
                        }
                        return String.valueOf(NativeLoad.getBoolean(pointer, fieldName));
                    } else if (drarenoSerializer instanceof DrarenoSerializeToChar) {
                        if (serialize) {
                            return String.valueOf(((DrarenoSerializeToChar) drarenoSerializer).deserializeFromValue(NativeLoad.getChar(pointer, fieldName), metaData));
                        }
                        return String.valueOf(NativeLoad.getChar(pointer, fieldName));
                    } else if (drarenoSerializer instanceof DrarenoSerializeToByte) {
                        if (serialize) {
                            return String.valueOf(((DrarenoSerializeToByte) drarenoSerializer).deserializeFromValue(NativeLoad.getByte(pointer, fieldName), metaData));
                        }
                        return String.valueOf(NativeLoad.getByte(pointer, fieldName));
                    } else if (drarenoSerializer instanceof DrarenoSerializeToString) {
                        if (serialize) {
                            return String.valueOf(((DrarenoSerializeToString) drarenoSerializer).deserializeFromValue(NativeLoad.getString(pointer, fieldName), metaData));
                        }
                        return NativeLoad.getString(pointer, fieldName);
                    } else if (drarenoSerializer instanceof DrarenoSerialize) {
                        DrarenoSerialize drarenoSerialize = (DrarenoSerialize) drarenoSerializer;
                        Type dataType = Type.classToType(typeOfField);
                        if (dataType == Type.INT) {
                            if (serialize) {
                                return String.valueOf(drarenoSerialize.deserializeFromValue(NativeLoad.getInt(pointer, fieldName), metaData));
                            }
                            return String.valueOf(NativeLoad.getInt(pointer, fieldName));
                        } else if (dataType == Type.DOUBLE) {
                            if (serialize) {
                                return String.valueOf(drarenoSerialize.deserializeFromValue(NativeLoad.getDouble(pointer, fieldName), metaData));
                            }
                            return String.valueOf(NativeLoad.getDouble(pointer, fieldName));
                        } else if (dataType == Type.FLOAT) {
                            if (serialize) {
                                return String.valueOf(drarenoSerialize.deserializeFromValue(NativeLoad.getFloat(pointer, fieldName), metaData));
                            }
                            return String.valueOf(NativeLoad.getFloat(pointer, fieldName));
                        } else if (dataType == Type.LONG) {
                            if (serialize) {
                                return String.valueOf(drarenoSerialize.deserializeFromValue(NativeLoad.getLong(pointer, fieldName), metaData));
                            }
                            return String.valueOf(NativeLoad.getLong(pointer, fieldName));
                        } else if (dataType == Type.SHORT) {
                            if (serialize) {
                                return String.valueOf(drarenoSerialize.deserializeFromValue(NativeLoad.getShort(pointer, fieldName), metaData));
                            }
                            return String.valueOf(NativeLoad.getShort(pointer, fieldName));
                        } else if (dataType == Type.BOOLEAN) {
                            if (serialize) {
                                return String.valueOf(drarenoSerialize.deserializeFromValue(NativeLoad.getBoolean(pointer, fieldName), metaData));
                            }
                            return String.valueOf(NativeLoad.getBoolean(pointer, fieldName));
                        } else if (dataType == Type.CHAR) {
                            if (serialize) {
                                return String.valueOf(drarenoSerialize.deserializeFromValue(NativeLoad.getChar(pointer, fieldName), metaData));
                            }
                            return String.valueOf(NativeLoad.getChar(pointer, fieldName));
                        } else if (dataType == Type.BYTE) {
                            if (serialize) {
                                return String.valueOf(drarenoSerialize.deserializeFromValue(NativeLoad.getByte(pointer, fieldName), metaData));
                            }
                            return String.valueOf(NativeLoad.getByte(pointer, fieldName));
                        } else if (dataType == Type.STRING) {
                            if (serialize) {
                                return String.valueOf(drarenoSerialize.deserializeFromValue(NativeLoad.getString(pointer, fieldName), metaData));
                            }
                            return NativeLoad.getString(pointer, fieldName);
                        } else {
                            return "";
                        }
                    } else {
                        // Serializer classes other than the typed ones and DrarenoSerialize are
                        // not read and show as an empty cell.
                        return "";
                    }
                }
            } else {
                // With no serializer, the value is stored with the field's own type.
                Type dataType = Type.classToType(typeOfField);
                if (dataType == Type.INT) {
                    return String.valueOf(NativeLoad.getInt(pointer, fieldName));
                } else if (dataType == Type.DOUBLE) {
                    return String.valueOf(NativeLoad.getDouble(pointer, fieldName));
                } else if (dataType == Type.FLOAT) {
                    return String.valueOf(NativeLoad.getFloat(pointer, fieldName));
                } else if (dataType == Type.LONG) {
                    return String.valueOf(NativeLoad.getLong(pointer, fieldName));
                } else if (dataType == Type.SHORT) {
                    return String.valueOf(NativeLoad.getShort(pointer, fieldName));
                } else if (dataType == Type.BOOLEAN) {
                    return String.valueOf(NativeLoad.getBoolean(pointer, fieldName));
                } else if (dataType == Type.CHAR) {
                    return String.valueOf(NativeLoad.getChar(pointer, fieldName));
                } else if (dataType == Type.BYTE) {
                    return String.valueOf(NativeLoad.getByte(pointer, fieldName));
                } else if (dataType == Type.STRING) {
                    String value = NativeLoad.getString(pointer, fieldName);
                    // Encrypted properties are decrypted only on this branch, using the mode from
                    // the property schema. A decoding failure surfaces as
                    // UnsupportedEncodingException and is reported below.
                    if (propertySchema.isEncrypt()) {
                        value = EncryptUtils.decrypt(value, propertySchema.getEncryptionMode());
                    }

                    return value;
                } else {
                    return "";
                }
            }
        } catch (DrarenoSerializerException e) {
            throw new DrarenoPrintException("Couldn't serialize the value of the field " + fieldName);
        } catch (DrarenoClassesSchemaNotFoundException e) {
            throw new DrarenoPrintException("Schema for the class " + ClassUtil.getSimpleName(clazz) + " could not be found.");
        } catch (DrarenoPropertySchemaNotFoundException e) {
            throw new DrarenoPrintException("PropertySchema for the property " + fieldName + " could not be found.");
        } catch (UnsupportedEncodingException e) {
            throw new DrarenoPrintException("The field \"" + fieldName + "\" could not be decrypted.");
        } catch (DrarenoNativeException e) {
            throw new DrarenoPrintException(e);
        }

        // Reached only when the serializer factory returned no instance.
        return "";
    }

    /**
     * Reads the objectId string property of the native object.
     */
    private static String getObjectId(long pointer) throws DrarenoNativeException {
        return NativeLoad.getString(pointer, "objectId");
    }
}
