/*
 * Computes the sum, minimum, maximum and mean of one named field over a list of Drareno objects by
 * reflection. Each method turns the class into its simple name and reads that class's property
 * schemas from DrarenoStorePool to learn the field's primitive type. It then reads the public
 * field from every element with the Field getter for that type. The type decides both the
 * accumulator and the boxed type of the returned Object, so callers must cast according to the
 * schema type. Nothing is kept between calls, and schema or reflection failures are printed and
 * returned as null.
 */
package io.drareno.tasks;

import io.drareno.DrarenoObject;
import io.drareno.DrarenoStorePool;
import io.drareno.constants.Type;
import io.drareno.exceptions.DrarenoClassesSchemaNotFoundException;
import io.drareno.schemas.PropertySchema;
import io.drareno.utils.ClassUtil;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/**
 * The property is looked up on clazz, not on E, so every list element must be an instance of the
 * class that declares the field. Otherwise the Field getters throw IllegalArgumentException, which
 * none of the catch blocks handle.
 */
public class AggregationsTask<E extends DrarenoObject> {

    /*
        Compute the sum of a property in a list of Drareno objects.
     */
    public Object sum(Class<? extends DrarenoObject> clazz, String property, List<E> list) {
        // An empty list is allowed here and yields the zero of the type, or true for BOOLEAN,
        // because the loops simply never run.
        try {
            // The schema store is keyed by this simple name, so two classes with the same simple
            // name in different packages resolve to the same schema.
            String clazzName = ClassUtil.getSimpleName(clazz);

            // Get the schema of the current class
            Map<String, PropertySchema> propertySchemas = DrarenoStorePool.getClassSchemaByName(clazzName)
                    // Set to null so that it returns all the properties including the inherited ones
                    .getPropertySchemas(null);
            // If the property is not in the schema map, propertySchema is null and the next line
            // throws NullPointerException, which is not among the caught exceptions.
            PropertySchema propertySchema = propertySchemas.get(property);
            // Only the schema's primitive type picks the branch below; the declared Java type of
            // the field is never inspected.
            Type dataType = propertySchema.getPrimitiveType();

            // Get the property that we want to sum up
            Field field = clazz.getField(property);

            // Class.getField only finds public fields, including inherited public ones; a
            // non-public field lands in the NoSuchFieldException catch and the method returns
            // null.
            if (dataType == Type.INT) {
                // The int accumulator wraps silently on overflow, for example 2147483647 + 1 gives
                // -2147483648.
                int result = 0;

                for (DrarenoObject object : list) {
                    result += field.getInt(object);
                }

                return result;
            }
            else if (dataType == Type.LONG) {
                Long result = 0L;

                for (DrarenoObject object : list) {
                    result += field.getLong(object);
                }

                return result;
            }
            else if (dataType == Type.FLOAT) {
                Float result = 0.0F;

                for (DrarenoObject object : list) {
                    result += field.getFloat(object);
                }

                return result;
            }
            else if (dataType == Type.DOUBLE) {
                Double result = 0.0;

                for (DrarenoObject object : list) {
                    result += field.getDouble(object);
                }

                return result;
            }
            else if (dataType == Type.SHORT) {
                // SHORT and BYTE values are widened into an int accumulator, so the sum does not
                // wrap at the small type's limit and comes back as an Integer: 30000 + 30000
                // returns 60000.
                int result = 0;

                for (DrarenoObject object : list) {
                    result += field.getShort(object);
                }

                return result;
            }
            else if (dataType == Type.BOOLEAN) {
                // For BOOLEAN the "sum" is a logical AND of all values: [true, false, true] gives
                // false.
                Boolean result = true;

                for (DrarenoObject object : list) {
                    result = result && field.getBoolean(object);
                }

                return result;
            }
            else if (dataType == Type.BYTE) {
                int result = 0;

                for (DrarenoObject object : list) {
                    result += field.getByte(object);
                }

                return result;
            }
            else if (dataType == Type.CHAR) {
                // A char accumulator wraps modulo 65536 and is returned boxed as a Character, not
                // a number.
                char result = 0x0;

                for (DrarenoObject object : list) {
                    result += field.getChar(object);
                }

                return result;
            }
            else if (dataType == Type.STRING) {
                // String concatenation of field.get results means a null field value contributes
                // the text "null"; [“a”, null] gives "anull".
                String result = "";

                for (DrarenoObject object : list) {
                    result += field.get(object);
                }

                return result;
            }

            // Reached when the schema type matches none of the branches above.
            return null;

        } catch (IllegalAccessException e) {
            // All three checked failures are only printed to standard error, so callers cannot
            // tell a failure apart from an unhandled type, since both return null.
            e.printStackTrace();
            return null;
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            return null;
        } catch (DrarenoClassesSchemaNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /*
        Return the minimum value of a property in a list of Drareno objects.
     */
    public Object min(Class<? extends DrarenoObject> clazz, String property, List<E> list) {
        // Returns early because min reads element 0 as its starting value and would fail on an
        // empty list.
        if (list.isEmpty()) {
            return null;
        }
        try {
            String clazzName = ClassUtil.getSimpleName(clazz);

            // Get the schema of the current class
            Map<String, PropertySchema> propertySchemas = DrarenoStorePool.getClassSchemaByName(clazzName)
                    // Set to null so that it returns all the properties including the inherited ones
                    .getPropertySchemas(null);
            PropertySchema propertySchema = propertySchemas.get(property);
            Type dataType = propertySchema.getPrimitiveType();

            // Get the property that we want to get the min of
            Field field = clazz.getField(property);

            if (dataType == Type.INT) {
                // The first element seeds the result and the loop starts at index 1, so a
                // one-element list returns that element's value.
                int result = field.getInt(list.get(0));

                for (int i = 1; i < list.size(); ++i) {
                    int tmp = field.getInt(list.get(i));
                    if (tmp < result) {
                        result = tmp;
                    }
                }

                return result;
            }
            else if (dataType == Type.LONG) {
                // The boxed Long values are unboxed for the comparison, so this compares numeric
                // values, not object identity.
                Long result = field.getLong(list.get(0));

                for (int i = 1; i < list.size(); ++i) {
                    Long tmp = field.getLong(list.get(i));
                    if (tmp < result) {
                        result = tmp;
                    }
                }

                return result;
            }
            else if (dataType == Type.FLOAT) {
                Float result = field.getFloat(list.get(0));

                for (int i = 1; i < list.size(); ++i) {
                    Float tmp = field.getFloat(list.get(i));
                    // Any comparison with NaN is false, so NaN values after the first are skipped;
                    // if the first element is NaN, the result stays NaN.
                    if (tmp < result) {
                        result = tmp;
                    }
                }

                return result;
            }
            else if (dataType == Type.DOUBLE) {
                Double result = field.getDouble(list.get(0));

                for (int i = 1; i < list.size(); ++i) {
                    Double tmp = field.getDouble(list.get(i));
                    if (tmp < result) {
                        result = tmp;
                    }
                }

                return result;
            }
            else if (dataType == Type.SHORT) {
                // Unlike sum, min keeps the field's own type, so SHORT returns a Short and BYTE
                // returns a Byte.
                short result = field.getShort(list.get(0));

                for (int i = 1; i < list.size(); ++i) {
                    short tmp = field.getShort(list.get(i));
                    if (tmp < result) {
                        result = tmp;
                    }
                }

                return result;
            }
            else if (dataType == Type.BOOLEAN) {
                // BOOLEAN and STRING have no ordering here; the UnsupportedOperationException is
                // unchecked and escapes the method instead of becoming null.
                throw new UnsupportedOperationException();
            }
            else if (dataType == Type.BYTE) {
                byte result = field.getByte(list.get(0));

                for (int i = 1; i < list.size(); ++i) {
                    byte tmp = field.getByte(list.get(i));
                    if (tmp < result) {
                        result = tmp;
                    }
                }

                return result;
            }
            else if (dataType == Type.CHAR) {
                // Chars compare by their UTF-16 code unit value, so 'Z' (90) is smaller than 'a'
                // (97).
                char result = field.getChar(list.get(0));

                for (int i = 1; i < list.size(); ++i) {
                    char tmp = field.getChar(list.get(i));
                    if (tmp < result) {
                        result = tmp;
                    }
                }

                return result;
            }
            else if (dataType == Type.STRING) {
                throw new UnsupportedOperationException();
            }

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (DrarenoClassesSchemaNotFoundException e) {
            e.printStackTrace();
        }

        // Reached after a caught exception or when the schema type matches no branch.
        return null;
    }

    /*
        Return the maximum value of a property in a list of Drareno objects.
     */
    public Object max(Class<? extends DrarenoObject> clazz, String property, List<E> list) {
        // Same empty-list guard as min, because element 0 seeds the running maximum.
        if (list.isEmpty()) {
            return null;
        }
        try {
            String clazzName = ClassUtil.getSimpleName(clazz);

            // Get the schema of the current class
            Map<String, PropertySchema> propertySchemas = DrarenoStorePool.getClassSchemaByName(clazzName)
                    // Set to null so that it returns all the properties including the inherited ones
                    .getPropertySchemas(null);
            PropertySchema propertySchema = propertySchemas.get(property);
            Type dataType = propertySchema.getPrimitiveType();

            // Get the property that we want to get the max of
            Field field = clazz.getField(property);

            if (dataType == Type.INT) {
                int result = field.getInt(list.get(0));

                for (int i = 1; i < list.size(); ++i) {
                    int tmp = field.getInt(list.get(i));
                    // A strict greater-than keeps the first of several equal maxima; for
                    // primitives this makes no visible difference.
                    if (tmp > result) {
                        result = tmp;
                    }
                }

                return result;
            }
            else if (dataType == Type.LONG) {
                Long result = field.getLong(list.get(0));

                for (int i = 1; i < list.size(); ++i) {
                    Long tmp = field.getLong(list.get(i));
                    if (tmp > result) {
                        result = tmp;
                    }
                }

                return result;
            }
            else if (dataType == Type.FLOAT) {
                Float result = field.getFloat(list.get(0));

                for (int i = 1; i < list.size(); ++i) {
                    Float tmp = field.getFloat(list.get(i));
                    // A NaN value never compares greater, so it is skipped unless it is the first
                    // element, in which case NaN is returned.
                    if (tmp > result) {
                        result = tmp;
                    }
                }

                return result;
            }
            else if (dataType == Type.DOUBLE) {
                Double result = field.getDouble(list.get(0));

                for (int i = 1; i < list.size(); ++i) {
                    Double tmp = field.getDouble(list.get(i));
                    if (tmp > result) {
                        result = tmp;
                    }
                }

                return result;
            }
            else if (dataType == Type.SHORT) {
                short result = field.getShort(list.get(0));

                for (int i = 1; i < list.size(); ++i) {
                    short tmp = field.getShort(list.get(i));
                    if (tmp > result) {
                        result = tmp;
                    }
                }

                return result;
            }
            else if (dataType == Type.BOOLEAN) {
                // Throws instead of returning null, so callers must catch the exception for
                // BOOLEAN and STRING properties.
                throw new UnsupportedOperationException();
            }
            else if (dataType == Type.BYTE) {
                byte result = field.getByte(list.get(0));

                for (int i = 1; i < list.size(); ++i) {
                    byte tmp = field.getByte(list.get(i));
                    if (tmp > result) {
                        result = tmp;
                    }
                }

                return result;
            }
            else if (dataType == Type.CHAR) {
                char result = field.getChar(list.get(0));

                for (int i = 1; i < list.size(); ++i) {
                    char tmp = field.getChar(list.get(i));
                    if (tmp > result) {
                        result = tmp;
                    }
                }

                return result;
            }
            else if (dataType == Type.STRING) {
                throw new UnsupportedOperationException();
            }

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (DrarenoClassesSchemaNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

    /*
        Return the average/mean value of a property in a list of Drareno objects.
     */
    public Object avg(Class<? extends DrarenoObject> clazz, String property, List<E> list) {
        // The guard also prevents a division by zero in the list.size() divisions below.
        if (list.isEmpty()) {
            return null;
        }
        try {
            String clazzName = ClassUtil.getSimpleName(clazz);

            // Get the schema of the current class
            Map<String, PropertySchema> propertySchemas = DrarenoStorePool.getClassSchemaByName(clazzName)
                    // Set to null so that it returns all the properties including the inherited ones
                    .getPropertySchemas(null);
            PropertySchema propertySchema = propertySchemas.get(property);
            Type dataType = propertySchema.getPrimitiveType();

            // Get the property that we want to average
            Field field = clazz.getField(property);

            // The sum is built exactly as in sum and then divided by the list size, so the same
            // overflow behaviour applies before the division.
            if (dataType == Type.INT) {
                int result = 0;

                for (DrarenoObject object : list) {
                    result += field.getInt(object);
                }

                // This is integer division, so the mean is truncated toward zero: values 1, 2, 2,
                // 2 sum to 7 and 7 / 4 returns 1 as an Integer.
                return result / list.size();
            }
            else if (dataType == Type.LONG) {
                Long result = 0L;

                for (DrarenoObject object : list) {
                    result += field.getLong(object);
                }

                // The Long is unboxed and divided as long, truncating too, so 5L / 2 returns 2L.
                return result / list.size();
            }
            else if (dataType == Type.FLOAT) {
                Float result = 0.0F;

                for (DrarenoObject object : list) {
                    result += field.getFloat(object);
                }

                // FLOAT and DOUBLE divide in floating point and keep fractions: 1.0 and 2.0 give
                // 1.5.
                return result / list.size();
            }
            else if (dataType == Type.DOUBLE) {
                Double result = 0.0;

                for (DrarenoObject object : list) {
                    result += field.getDouble(object);
                }

                return result / list.size();
            }
            else if (dataType == Type.SHORT) {
                // SHORT, BYTE and CHAR all average through an int accumulator and return an
                // Integer, so a CHAR average is a number, not a character.
                int result = 0;

                for (DrarenoObject object : list) {
                    result += field.getShort(object);
                }

                return result / list.size();
            }
            else if (dataType == Type.BOOLEAN) {
                throw new UnsupportedOperationException();
            }
            else if (dataType == Type.BYTE) {
                int result = 0;

                for (DrarenoObject object : list) {
                    result += field.getByte(object);
                }

                return result / list.size();
            }
            else if (dataType == Type.CHAR) {
                int result = 0x0;

                for (DrarenoObject object : list) {
                    result += field.getChar(object);
                }

                // With 'a' (97) and 'c' (99) the sum is 196 and 196 / 2 returns 98.
                return result / list.size();
            }
            else if (dataType == Type.STRING) {
                throw new UnsupportedOperationException();
            }

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (DrarenoClassesSchemaNotFoundException e) {
            e.printStackTrace();
        }

        // Reached after a caught exception or for an unmatched schema type.
        return null;
    }
}
