package io.drareno.query;

import io.drareno.DrarenoList;
import io.drareno.DrarenoObject;
import io.drareno.DrarenoStorePool;
import io.drareno.constants.Type;
import io.drareno.exceptions.DrarenoClassesSchemaNotFoundException;
import io.drareno.exceptions.DrarenoPropertySchemaNotFoundException;
import io.drareno.exceptions.DrarenoQueryException;
import io.drareno.interfaces.IDrarenoSerializer;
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
import io.drareno.utils.EncryptUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class enables searches on a DrarenoList.
 * It works this way: it has a field in which
 * it will add a selection clause to a SQL query.
 *
 * It also allows grouping the clauses within brackets, by
 * using the beginGroup method.
 * */
public class DrarenoQuery<E extends DrarenoObject>{
    /**
     * Passed on to each new query and connectors object, so chained clauses all target the same
     * list.
     */
    private DrarenoList<E> referenceToList;
    /**
     * Used for every property lookup: encryption, serializer choice and type checks all read from
     * it.
     */
    private List<ClassSchema> classSchemas;

    /**
     * The SQL selection text accumulated so far. Each clause method appends to it and never
     * removes anything.
     */
    private String where;

    /**
     * The where text passed in is extended in place by every clause method. The same text is
     * handed on to the returned connectors, so the chain builds one continuous string.
     */
    public DrarenoQuery(String where, DrarenoList<E> list){
        this.where = where;
        this.referenceToList = list;
        this.classSchemas = new ArrayList<>();

        for(String className : list.getClassNames()){
            try{
                // Schemas are resolved once, in list class order. That order decides which class
                // answers a property name lookup.
                this.classSchemas.add(DrarenoStorePool.getClassSchemaByName(className));
            }catch (DrarenoClassesSchemaNotFoundException ex){
                // A missing class schema is only printed. That class is left out, so its
                // properties are then treated as having no encryption and no serializer.
                ex.printStackTrace();
            }
        }
    }

    /**
     * Begins a group of clauses.
     * @return A DrarenoQuery object to chain with nested clauses.
     * */
    public DrarenoQuery<E> beginGroup(){
        where = where.concat(" ( ");
        return new DrarenoQuery<E>(where, referenceToList);
    }

    /**
     * Assert that property starts with given value.
     * @return A DrarenoConnectors object.
     * */
    public <T> DrarenoConnectors<E> startsWith(String property, T value) throws DrarenoQueryException {
        String serializedValue = this.serializeValueIfSerialized(property, value);
        // || is SQL string concatenation, so the pattern is assembled by the database and
        // serializedValue must already be a valid SQL expression. A String serializer yielding abc
        // gives 'abc' || '%'.
        serializedValue = serializedValue + " || '%'";
        return where(property, serializedValue, Operations.LIKE, false);
    }

    /**
     * Assert that property starts with given value.
     *
     * @param value The String to check against.
     * @return A DrarenoConnectors object.
     * */
    public DrarenoConnectors<E> startsWith(String property, String value){
        // Encryption runs before the wildcard is added, so only the stored form of the prefix is
        // matched.
        value = this.encryptIfIsEncrypted(property, value);
        // The trim runs after "%" is appended, so trailing spaces of the value survive: "ab "
        // becomes "ab %". If the property has a String serializer, it receives the value with the
        // wildcard already attached.
        value = value + "%";
        return where(property, value.trim(), Operations.LIKE);
    }

    public <T> DrarenoConnectors<E> endsWith(String property, T value) throws DrarenoQueryException {
        String serializedValue = this.serializeValueIfSerialized(property, value);
        // Same approach as the generic startsWith, with the wildcard in front: 'abc' becomes '%'
        // || 'abc'.
        serializedValue = "'%' || " + serializedValue;
        return where(property, serializedValue, Operations.LIKE, false);
    }

    /**
     * Assert that property ends with a given value.
     *
     * @param value The String to check against.
     * @return A DrarenoConnectors object.
     * */
    public DrarenoConnectors<E> endsWith(String property, String value){
        value = this.encryptIfIsEncrypted(property, value);
        // Leading spaces survive the trim for the same reason: " ab" becomes "% ab".
        value = "%" + value;
        return where(property, value.trim(), Operations.LIKE);
    }

    /**
     * Assert that property equals to a given object.
     *
     * @param value The T object to check against.
     * @return A DrarenoConnectors object.
     * */
    public <T> DrarenoConnectors<E> equalsTo(String property, T value) throws DrarenoQueryException {
        // Java picks the more specific String, DrarenoObject and primitive overloads before this
        // one. This path is taken for other object types. With a serializer, the value's class
        // must equal the property's type class or DrarenoQueryException is thrown.
        String serializedValue = this.serializeValueIfSerialized(property, value);
        return where(property, serializedValue, Operations.EQUALS, false);
    }

    /**
     * Assert that property equals to a given DrarenoObject.
     *
     * @param value The DrarenoObject to check against.
     * @return A DrarenoConnectors object.
     * */
    public DrarenoConnectors<E> equalsTo(String property, DrarenoObject value){
        // Matches on the referenced object's id rather than its fields. A null value throws a
        // NullPointerException here.
        return where(property, value.getObjectId(), Operations.EQUALS);
    }

    /**
     * Assert that property equals to a given String.
     *
     * @param value The String to check against.
     * @return A DrarenoConnectors object.
     * */
    public DrarenoConnectors<E> equalsTo(String property, String value){
        // Encryption comes before the trim and the optional serialization in where. A null value
        // throws a NullPointerException at the trim.
        value = this.encryptIfIsEncrypted(property, value);
        return where(property, value.trim(), Operations.EQUALS);
    }

    /**
     * Assert that property equals to a given value.
     *
     * @param value The value to check against.
     * @return A DrarenoConnectors object.
     * */
    public DrarenoConnectors<E> equalsTo(String property, int value){
        return where(property, value, Operations.EQUALS);
    }

    /**
     * Assert that property equals to a given value.
     *
     * @param value The value to check against.
     * @return A DrarenoConnectors object.
     * */
    public DrarenoConnectors<E> equalsTo(String property, boolean value){
        return where(property, value, Operations.EQUALS);
    }

    /**
     * Assert that property equals to a given value.
     *
     * @param value The value to check against.
     * @return A DrarenoConnectors object.
     * */
    public DrarenoConnectors<E> equalsTo(String property, float value){
        return where(property, value, Operations.EQUALS);
    }

    /**
     * Assert that property equals to a given value.
     *
     * @param value The value to check against.
     * @return A DrarenoConnectors object.
     * */
    public DrarenoConnectors<E> equalsTo(String property, double value){
        return where(property, value, Operations.EQUALS);
    }

    /**
     * Assert that property equals to a given value.
     *
     * @param value The value to check against.
     * @return A DrarenoConnectors object.
     * */
    public DrarenoConnectors<E> equalsTo(String property, char value){
        return where(property, value, Operations.EQUALS);
    }

    /**
     * Assert that property equals to a given value.
     *
     * @param value The value to check against.
     * @return A DrarenoConnectors object.
     * */
    public DrarenoConnectors<E> equalsTo(String property, short value){
        return where(property, value, Operations.EQUALS);
    }

    /**
     * Assert that property equals to a given value.
     *
     * @param value The value to check against.
     * @return A DrarenoConnectors object.
     * */
    public DrarenoConnectors<E> equalsTo(String property, byte value){
        return where(property, value, Operations.EQUALS);
    }

    /**
     * Assert that property equals to a given value.
     *
     * @param value The value to check against.
     * @return A DrarenoConnectors object.
     * */
    public DrarenoConnectors<E> equalsTo(String property, long value){
        return where(property, value, Operations.EQUALS);
    }

    /**
     * Assert that property does not equal to a given object.
     *
     * @param value The T object to check against.
     * @return A DrarenoConnectors object.
     * */
    public <T> DrarenoConnectors<E> notEqualsTo(String property, T value) throws DrarenoQueryException {
        String serializedValue = this.serializeValueIfSerialized(property, value);
        return where(property, serializedValue, Operations.NOT_EQUALS, false);
    }

    /**
     * Assert that property does not equal to a given String.
     *
     * @param value The String to check against.
     * @return A DrarenoConnectors object.
     * */
    public DrarenoConnectors<E> notEqualsTo(String property, String value){
        value = this.encryptIfIsEncrypted(property, value);
        return where(property, value.trim(), Operations.NOT_EQUALS);
    }

    /**
     * Assert that property does not equal to a given value.
     *
     * @param value The value to check against.
     * @return A DrarenoConnectors object.
     * */
    public DrarenoConnectors<E> notEqualsTo(String property, int value){
        return where(property, value, Operations.NOT_EQUALS);
    }

    /**
     * Assert that property does not equal to a given value.
     *
     * @param value The value to check against.
     * @return A DrarenoConnectors object.
     * */
    public DrarenoConnectors<E> notEqualsTo(String property, boolean value){
        return where(property, value, Operations.NOT_EQUALS);
    }

    /**
     * Assert that property does not equal to a given value.
     *
     * @param value The value to check against.
     * @return A DrarenoConnectors object.
     * */
    public DrarenoConnectors<E> notEqualsTo(String property, float value){
        return where(property, value, Operations.NOT_EQUALS);
    }

    /**
     * Assert that property does not equal to a given value.
     *
     * @param value The value to check against.
     * @return A DrarenoConnectors object.
     * */
    public DrarenoConnectors<E> notEqualsTo(String property, double value){
        return where(property, value, Operations.NOT_EQUALS);
    }

    /**
     * Assert that property does not equal to a given value.
     *
     * @param value The value to check against.
     * @return A DrarenoConnectors object.
     * */
    public DrarenoConnectors<E> notEqualsTo(String property, char value){
        return where(property, value, Operations.NOT_EQUALS);
    }

    /**
     * Assert that property does not equal to a given value.
     *
     * @param value The value to check against.
     * @return A DrarenoConnectors object.
     * */
    public DrarenoConnectors<E> notEqualsTo(String property, short value){
        return where(property, value, Operations.NOT_EQUALS);
    }

    /**
     * Assert that property does not equal to a given value.
     *
     * @param value The value to check against.
     * @return A DrarenoConnectors object.
     * */
    public DrarenoConnectors<E> notEqualsTo(String property, byte value){
        return where(property, value, Operations.NOT_EQUALS);
    }

    /**
     * Assert that property does not equal to a given value.
     *
     * @param value The value to check against.
     * @return A DrarenoConnectors object.
     * */
    public DrarenoConnectors<E> notEqualsTo(String property, long value){
        return where(property, value, Operations.NOT_EQUALS);
    }

    /**
     * Assert that property is between the given interval.
     *
     * @param firstValue The first value to check against.
     * @param secondValue The second value to check against.
     * @return A DrarenoConnectors object.
     * */
    public <T> DrarenoConnectors<E> between(String property, T firstValue, T secondValue) throws DrarenoQueryException {
        String serializedFirstValue = this.serializeValueIfSerialized(property, firstValue);
        String serializedSecondValue = this.serializeValueIfSerialized(property, secondValue);

        return between(property, serializedFirstValue,
                serializedSecondValue, false);
    }

    /**
     * Assert that property is between the given interval.
     *
     * @param firstValue The first value to check against.
     * @param secondValue The second value to check against.
     * @return A DrarenoConnectors object.
     * */
    public DrarenoConnectors<E> between(String property, String firstValue, String secondValue){
        // firstValue.getClass() is always String.class here, so a null firstValue throws a
        // NullPointerException. With a String serializer both ends are serialized and passed as
        // ready SQL. Encryption is not applied on this branch.
        if(this.checkSerializer(property, firstValue.getClass())){
            firstValue = this.serializeValueIfSerialized(property, firstValue);
            secondValue = this.serializeValueIfSerialized(property, secondValue);

            return between(property, firstValue,
                    secondValue, false);
        }

        // Without a String serializer both ends are encrypted and quoted by the private between.
        // Unlike the other String overloads, these values are not trimmed.
        return between(property, firstValue,
                secondValue, true);
    }

    /**
     * Assert that property is between the given interval.
     *
     * @param firstValue The first value to check against.
     * @param secondValue The second value to check against.
     * @return A DrarenoConnectors object.
     * */
    public DrarenoConnectors<E> between(String property, int firstValue, int secondValue){
        String serializedFirstValue = this.serializeValueIfSerialized(property, firstValue);
        String serializedSecondValue = this.serializeValueIfSerialized(property, secondValue);

        return between(property, serializedFirstValue,
                serializedSecondValue, false);
    }

    /**
     * Assert that property is between the given interval.
     *
     * @param firstValue The first value to check against.
     * @param secondValue The second value to check against.
     * @return A DrarenoConnectors object.
     * */
    public DrarenoConnectors<E> between(String property, float firstValue, float secondValue){
        String serializedFirstValue = this.serializeValueIfSerialized(property, firstValue);
        String serializedSecondValue = this.serializeValueIfSerialized(property, secondValue);

        return between(property, serializedFirstValue,
                serializedSecondValue, false);
    }

    /**
     * Assert that property is between the given interval.
     *
     * @param firstValue The first value to check against.
     * @param secondValue The second value to check against.
     * @return A DrarenoConnectors object.
     * */
    public DrarenoConnectors<E> between(String property, double firstValue, double secondValue){
        String serializedFirstValue = this.serializeValueIfSerialized(property, firstValue);
        String serializedSecondValue = this.serializeValueIfSerialized(property, secondValue);

        return between(property, serializedFirstValue,
                serializedSecondValue, false);
    }

    /**
     * Assert that property is between the given interval.
     *
     * @param firstValue The first value to check against.
     * @param secondValue The second value to check against.
     * @return A DrarenoConnectors object.
     * */
    public DrarenoConnectors<E> between(String property, long firstValue, long secondValue){
        String serializedFirstValue = this.serializeValueIfSerialized(property, firstValue);
        String serializedSecondValue = this.serializeValueIfSerialized(property, secondValue);

        return between(property, serializedFirstValue,
                serializedSecondValue, false);
    }

    /**
     * Assert that property is between the given interval.
     *
     * @param firstValue The first value to check against.
     * @param secondValue The second value to check against.
     * @return A DrarenoConnectors object.
     * */
    public DrarenoConnectors<E> between(String property, short firstValue, short secondValue){
        String serializedFirstValue = this.serializeValueIfSerialized(property, firstValue);
        String serializedSecondValue = this.serializeValueIfSerialized(property, secondValue);

        return between(property, serializedFirstValue,
                serializedSecondValue, false);
    }

    /**
     * Assert that property is between the given interval.
     *
     * @param firstValue The first value to check against.
     * @param secondValue The second value to check against.
     * @return A DrarenoConnectors object.
     * */
    public DrarenoConnectors<E> between(String property, char firstValue, char secondValue){
        String serializedFirstValue = this.serializeValueIfSerialized(property, firstValue);
        String serializedSecondValue = this.serializeValueIfSerialized(property, secondValue);

        return between(property, serializedFirstValue,
                serializedSecondValue, false);
    }

    /**
     * Assert that property is between the given interval.
     *
     * @param firstValue The first value to check against.
     * @param secondValue The second value to check against.
     * @return A DrarenoConnectors object.
     * */
    public DrarenoConnectors<E> between(String property, byte firstValue, byte secondValue){
        String serializedFirstValue = this.serializeValueIfSerialized(property, firstValue);
        String serializedSecondValue = this.serializeValueIfSerialized(property, secondValue);

        return between(property, serializedFirstValue,
                serializedSecondValue, false);
    }

    /**
     * Assert that property is between the given interval.
     *
     * @param firstValue The first value to check against.
     * @param secondValue The second value to check against.
     * @return A DrarenoConnectors object.
     * */
    public DrarenoConnectors<E> between(String property, boolean firstValue, boolean secondValue){
        // Boolean.class is used because the primitive arguments are boxed before serialization, so
        // a schema typed as the boxed class is the only one that matches.
        if(this.checkSerializer(property, Boolean.class)) {
            String serializedFirstValue = this.serializeValueIfSerialized(property, firstValue);
            String serializedSecondValue = this.serializeValueIfSerialized(property, secondValue);

            return between(property, serializedFirstValue,
                    serializedSecondValue, false);
        }

        // Without a Boolean serializer the bounds are written as 0 and 1, as in the boolean where
        // overload.
        String fv = "0";
        String sv = "0";

        if(firstValue){
            fv = "1";
        }
        if(secondValue){
            sv = "1";
        }

        return between(property, fv, sv, false);
    }

    /**
     * Assert that property is greater than the given value.
     *
     * @param value The T object to check against.
     * @return A DrarenoConnectors object.
     * */
    public <T> DrarenoConnectors<E> greaterThan(String property, T value) throws DrarenoQueryException {
        String serializedValue = this.serializeValueIfSerialized(property, value);
        return where(property, serializedValue, Operations.GREATER_THAN, false);
    }

    /**
     * Assert that property is greater than the given value.
     *
     * @param value The String object to check against.
     * @return A DrarenoConnectors object.
     * */
    public DrarenoConnectors<E> greaterThan(String property, String value){
        value = this.encryptIfIsEncrypted(property, value);
        return where(property, value.trim(), Operations.GREATER_THAN);
    }

    /**
     * Assert that property is greater than the given value.
     *
     * @param value The value to check against.
     * @return A DrarenoConnectors object.
     * */
    public DrarenoConnectors<E> greaterThan(String property, int value){
        return where(property, value, Operations.GREATER_THAN);
    }

    /**
     * Assert that property is greater than the given value.
     *
     * @param value The value to check against.
     * @return A DrarenoConnectors object.
     * */
    public DrarenoConnectors<E> greaterThan(String property, float value){
        return where(property, value, Operations.GREATER_THAN);
    }

    /**
     * Assert that property is greater than the given value.
     *
     * @param value The value to check against.
     * @return A DrarenoConnectors object.
     * */
    public DrarenoConnectors<E> greaterThan(String property, double value){
        return where(property, value, Operations.GREATER_THAN);
    }

    /**
     * Assert that property is greater than the given value.
     *
     * @param value The value to check against.
     * @return A DrarenoConnectors object.
     * */
    public DrarenoConnectors<E> greaterThan(String property, short value){
        return where(property, value, Operations.GREATER_THAN);
    }

    /**
     * Assert that property is greater than the given value.
     *
     * @param value The value to check against.
     * @return A DrarenoConnectors object.
     * */
    public DrarenoConnectors<E> greaterThan(String property, long value){
        return where(property, value, Operations.GREATER_THAN);
    }

    /**
     * Assert that property is greater than the given value.
     *
     * @param value The value to check against.
     * @return A DrarenoConnectors object.
     * */
    public DrarenoConnectors<E> greaterThan(String property, char value){
        return where(property, value, Operations.GREATER_THAN);
    }

    /**
     * Assert that property is greater than the given value.
     *
     * @param value The value to check against.
     * @return A DrarenoConnectors object.
     * */
    public DrarenoConnectors<E> greaterThan(String property, byte value){
        return where(property, value, Operations.GREATER_THAN);
    }

    /**
     * Assert that property is greater than the given value.
     *
     * @param value The value to check against.
     * @return A DrarenoConnectors object.
     * */
    public DrarenoConnectors<E> greaterThan(String property, boolean value){
        return where(property, value, Operations.GREATER_THAN);
    }

    /**
     * Assert that property is less than the given value.
     *
     * @param value The T object to check against.
     * @return A DrarenoConnectors object.
     * */
    public <T> DrarenoConnectors<E> lessThan(String property, T value) throws DrarenoQueryException {
        String serializedValue = this.serializeValueIfSerialized(property, value);
        return where(property, serializedValue, Operations.LESS_THAN, false);
    }

    /**
     * Assert that property is less than the given value.
     *
     * @param value The String object to check against.
     * @return A DrarenoConnectors object.
     * */
    public DrarenoConnectors<E> lessThan(String property, String value){
        value = this.encryptIfIsEncrypted(property, value);
        return where(property, value.trim(), Operations.LESS_THAN);
    }

    /**
     * Assert that property is less than the given value.
     *
     * @param value The value to check against.
     * @return A DrarenoConnectors object.
     * */
    public DrarenoConnectors<E> lessThan(String property, int value){
        return where(property, value, Operations.LESS_THAN);
    }

    /**
     * Assert that property is less than the given value.
     *
     * @param value The value to check against.
     * @return A DrarenoConnectors object.
     * */
    public DrarenoConnectors<E> lessThan(String property, float value){
        return where(property, value, Operations.LESS_THAN);
    }

    /**
     * Assert that property is less than the given value.
     *
     * @param value The value to check against.
     * @return A DrarenoConnectors object.
     * */
    public DrarenoConnectors<E> lessThan(String property, double value){
        return where(property, value, Operations.LESS_THAN);
    }

    /**
     * Assert that property is less than the given value.
     *
     * @param value The value to check against.
     * @return A DrarenoConnectors object.
     * */
    public DrarenoConnectors<E> lessThan(String property, short value){
        return where(property, value, Operations.LESS_THAN);
    }

    /**
     * Assert that property is less than the given value.
     *
     * @param value The value to check against.
     * @return A DrarenoConnectors object.
     * */
    public DrarenoConnectors<E> lessThan(String property, long value){
        return where(property, value, Operations.LESS_THAN);
    }

    /**
     * Assert that property is less than the given value.
     *
     * @param value The value to check against.
     * @return A DrarenoConnectors object.
     * */
    public DrarenoConnectors<E> lessThan(String property, char value){
        return where(property, value, Operations.LESS_THAN);
    }

    /**
     * Assert that property is less than the given value.
     *
     * @param value The value to check against.
     * @return A DrarenoConnectors object.
     * */
    public DrarenoConnectors<E> lessThan(String property, byte value){
        return where(property, value, Operations.LESS_THAN);
    }

    /**
     * Assert that property is less than the given value.
     *
     * @param value The value to check against.
     * @return A DrarenoConnectors object.
     * */
    public DrarenoConnectors<E> lessThan(String property, boolean value){
        return where(property, value, Operations.LESS_THAN);
    }

    /**
     * Assert that property is greater than or equal to the given value.
     *
     * @param value The T object to check against.
     * @return A DrarenoConnectors object.
     * */
    public <T> DrarenoConnectors<E> greaterThanOrEqualTo(String property, T value) throws DrarenoQueryException {
        String serializedValue = this.serializeValueIfSerialized(property, value);
        return where(property, serializedValue, Operations.GREATER_THAN_OR_EQUALS, false);
    }

    /**
     * Assert that property is greater than or equal to the given value.
     *
     * @param value The String object to check against.
     * @return A DrarenoConnectors object.
     * */
    public DrarenoConnectors<E> greaterThanOrEqualTo(String property, String value){
        value = this.encryptIfIsEncrypted(property, value);
        return where(property, value.trim(), Operations.GREATER_THAN_OR_EQUALS);
    }

    /**
     * Assert that property is greater than or equal to the given value.
     *
     * @param value The value to check against.
     * @return A DrarenoConnectors object.
     * */
    public DrarenoConnectors<E> greaterThanOrEqualTo(String property, int value){
        return where(property, value, Operations.GREATER_THAN_OR_EQUALS);
    }

    /**
     * Assert that property is greater than or equal to the given value.
     *
     * @param value The value to check against.
     * @return A DrarenoConnectors object.
     * */
    public DrarenoConnectors<E> greaterThanOrEqualTo(String property, float value){
        return where(property, value, Operations.GREATER_THAN_OR_EQUALS);
    }

    /**
     * Assert that property is greater than or equal to the given value.
     *
     * @param value The value to check against.
     * @return A DrarenoConnectors object.
     * */
    public DrarenoConnectors<E> greaterThanOrEqualTo(String property, double value){
        return where(property, value, Operations.GREATER_THAN_OR_EQUALS);
    }

    /**
     * Assert that property is greater than or equal to the given value.
     *
     * @param value The value to check against.
     * @return A DrarenoConnectors object.
     * */
    public DrarenoConnectors<E> greaterThanOrEqualTo(String property, short value){
        return where(property, value, Operations.GREATER_THAN_OR_EQUALS);
    }

    /**
     * Assert that property is greater than or equal to the given value.
     *
     * @param value The value to check against.
     * @return A DrarenoConnectors object.
     * */
    public DrarenoConnectors<E> greaterThanOrEqualTo(String property, long value){
        return where(property, value, Operations.GREATER_THAN_OR_EQUALS);
    }

    /**
     * Assert that property is greater than or equal to the given value.
     *
     * @param value The value to check against.
     * @return A DrarenoConnectors object.
     * */
    public DrarenoConnectors<E> greaterThanOrEqualTo(String property, char value){
        return where(property, value, Operations.GREATER_THAN_OR_EQUALS);
    }

    /**
     * Assert that property is greater than or equal to the given value.
     *
     * @param value The value to check against.
     * @return A DrarenoConnectors object.
     * */
    public DrarenoConnectors<E> greaterThanOrEqualTo(String property, byte value){
        return where(property, value, Operations.GREATER_THAN_OR_EQUALS);
    }

    /**
     * Assert that property is greater than or equal to the given value.
     *
     * @param value The value to check against.
     * @return A DrarenoConnectors object.
     * */
    public DrarenoConnectors<E> greaterThanOrEqualTo(String property, boolean value){
        return where(property, value, Operations.GREATER_THAN_OR_EQUALS);
    }

    /**
     * Assert that property is less than or equal to the given value.
     *
     * @param value The T object to check against.
     * @return A DrarenoConnectors object.
     * */
    public <T> DrarenoConnectors<E> lessThanOrEqualTo(String property, T value) throws DrarenoQueryException {
        String serializedValue = this.serializeValueIfSerialized(property, value);
        return where(property, serializedValue, Operations.LESS_THAN_OR_EQUALS, false);
    }

    /**
     * Assert that property is less than or equal to the given value.
     *
     * @param value The String object to check against.
     * @return A DrarenoConnectors object.
     * */
    public DrarenoConnectors<E> lessThanOrEqualTo(String property, String value){
        value = this.encryptIfIsEncrypted(property, value);
        return where(property, value.trim(), Operations.LESS_THAN_OR_EQUALS);
    }

    /**
     * Assert that property is less than or equal to the given value.
     *
     * @param value The value to check against.
     * @return A DrarenoConnectors object.
     * */
    public DrarenoConnectors<E> lessThanOrEqualTo(String property, int value){
        return where(property, value, Operations.LESS_THAN_OR_EQUALS);
    }

    /**
     * Assert that property is less than or equal to the given value.
     *
     * @param value The value to check against.
     * @return A DrarenoConnectors object.
     * */
    public DrarenoConnectors<E> lessThanOrEqualTo(String property, float value){
        return where(property, value, Operations.LESS_THAN_OR_EQUALS);
    }

    /**
     * Assert that property is less than or equal to the given value.
     *
     * @param value The value to check against.
     * @return A DrarenoConnectors object.
     * */
    public DrarenoConnectors<E> lessThanOrEqualTo(String property, double value){
        return where(property, value, Operations.LESS_THAN_OR_EQUALS);
    }

    /**
     * Assert that property is less than or equal to the given value.
     *
     * @param value The value to check against.
     * @return A DrarenoConnectors object.
     * */
    public DrarenoConnectors<E> lessThanOrEqualTo(String property, short value){
        return where(property, value, Operations.LESS_THAN_OR_EQUALS);
    }

    /**
     * Assert that property is less than or equal to the given value.
     *
     * @param value The value to check against.
     * @return A DrarenoConnectors object.
     * */
    public DrarenoConnectors<E> lessThanOrEqualTo(String property, long value){
        return where(property, value, Operations.LESS_THAN_OR_EQUALS);
    }

    /**
     * Assert that property is less than or equal to the given value.
     *
     * @param value The value to check against.
     * @return A DrarenoConnectors object.
     * */
    public DrarenoConnectors<E> lessThanOrEqualTo(String property, char value){
        return where(property, value, Operations.LESS_THAN_OR_EQUALS);
    }

    /**
     * Assert that property is less than or equal to the given value.
     *
     * @param value The value to check against.
     * @return A DrarenoConnectors object.
     * */
    public DrarenoConnectors<E> lessThanOrEqualTo(String property, byte value){
        return where(property, value, Operations.LESS_THAN_OR_EQUALS);
    }

    /**
     * Assert that property is less than or equal to the given value.
     *
     * @param value The value to check against.
     * @return A DrarenoConnectors object.
     * */
    public DrarenoConnectors<E> lessThanOrEqualTo(String property, boolean value){
        return where(property, value, Operations.LESS_THAN_OR_EQUALS);
    }

    private DrarenoConnectors<E> where(String property, int value, String operation) throws DrarenoQueryException {
        String serializedValue = this.serializeValueIfSerialized(property, value);
        // false marks the value as ready SQL, so the serialized number is not quoted.
        return where(property, serializedValue, false, operation);
    }

    private DrarenoConnectors<E> where(String property, float value, String operation) {
        String serializedValue = this.serializeValueIfSerialized(property, value);
        return where(property, serializedValue, false, operation);
    }

    private DrarenoConnectors<E> where(String property, double value, String operation) {
        String serializedValue = this.serializeValueIfSerialized(property, value);
        return where(property, serializedValue, false, operation);
    }

    private DrarenoConnectors<E> where(String property, short value, String operation) {
        String serializedValue = this.serializeValueIfSerialized(property, value);
        return where(property, serializedValue, false, operation);
    }

    private DrarenoConnectors<E> where(String property, char value, String operation) {
        String serializedValue = this.serializeValueIfSerialized(property, value);
        return where(property, serializedValue, false, operation);
    }

    private DrarenoConnectors<E> where(String property, long value, String operation) {
        String serializedValue = this.serializeValueIfSerialized(property, value);
        return where(property, serializedValue, false, operation);
    }

    private DrarenoConnectors<E> where(String property, boolean value, String operation) {
        // With a Boolean serializer the value goes through it. Otherwise booleans are written as
        // the literals 1 and 0, even when the property has a serializer for some other type.
        // Unlike the other primitive overloads, that case does not throw.
        if(this.checkSerializer(property, Boolean.class)){
            String serializedValue = this.serializeValueIfSerialized(property, value);
            return where(property, serializedValue, false, operation);
        }else if(value) {
            // Booleans without a Boolean serializer are written as 1 for true and 0 for false.
            return where(property, "1", false, operation);
        }else{
            return where(property, "0", false, operation);
        }
    }

    private DrarenoConnectors<E> where(String property, byte value, String operation) {
        String serializedValue = this.serializeValueIfSerialized(property, value);
        return where(property, serializedValue, false, operation);
    }

    private DrarenoConnectors<E> where(String property, String value, String operation, boolean serialize){
        if(serialize){
            // DrarenoQueryException escapes from here even though this method declares no throws.
            // It compiles only because the exception is unchecked, so every String overload can
            // throw it at run time.
            String serializedValue = this.serializeValueIfSerialized(property, value);
            // The text is quoted here only when no serializer claims String for this property. A
            // String serializer has already produced SQL-ready text, quoted by its own branch
            // where needed, so quoting again would nest the quotes. A serializer for any other
            // type never gets this far, because the serialize call above throws first.
            return where(property, serializedValue, !this.checkSerializer(property, value.getClass()), operation);
        }

        return where(property, value, false, operation);
    }

    /**
     * A plain String value always goes through the serialize-and-quote path.
     */
    private DrarenoConnectors<E> where(String property, String value, String operation){
        return where(property, value, operation, true);
    }

    /** Appends a selection clause to the query. */
    private DrarenoConnectors<E> where(String property, String value, boolean isString, String operation){
        where = where.concat(property.concat(" ").concat(operation).concat(" "));

        // When isString is false the value is written verbatim, so it must already be valid SQL (a
        // number, 1/0, or quoted text).
        if(isString){
            where = where.concat(toSqlString(value));
        }else{
            where = where.concat(value);
        }

        // No AND/OR is written here. The returned connectors object carries the text built so far.
        return new DrarenoConnectors<E>(where, referenceToList);
    }

    private DrarenoConnectors<E> between(String property, String value, String value2, boolean isString){
        if(isString) {
            // Encryption happens before quoting, so the escaping in toSqlString applies to the
            // ciphertext.
            value = encryptIfIsEncrypted(property, value);
            value2 = encryptIfIsEncrypted(property, value2);

            where = where.concat(property).concat(" BETWEEN ").concat(toSqlString(value)).concat(" AND ").concat(toSqlString(value2));
            return new DrarenoConnectors<E>(where, referenceToList);
        }else{
            where = where.concat(property).concat(" BETWEEN ").concat(value).concat(" AND ").concat(value2);
            return new DrarenoConnectors<E>(where, referenceToList);
        }
    }

    /** Wraps a String object in simple quotes, escaping the quotes inside, to use it in the SQL query. */
    private String toSqlString(String string){
        // Embedded quotes are doubled: O'Brien becomes 'O''Brien'. A null string throws a
        // NullPointerException.
        return "'".concat(string.replace("'", "''")).concat("'");
    }

    /**
     * Encrypts a given value if it has to be.
     *
     * @param property The name of the property to check if is encrypted.
     * @param value The value to be encrypted.
     *
     * @return A String with the value given or the value encrypted if property is encrypted.
     * */
    private String encryptIfIsEncrypted(String property, String value){
        try {
            PropertySchema propertySchema = this.getPropertySchemaByName(property);

            // Properties not found in any schema are returned unchanged, as are unencrypted ones.
            if(propertySchema == null || !propertySchema.isEncrypt()){
                return value;
            }

            return EncryptUtils.encrypt(value, propertySchema.getEncryptionMode());
        }catch (UnsupportedEncodingException ex){
            // If the encoding is unsupported the plain value is used, so the clause then compares
            // against unencrypted text.
            return value;
        }
    }

    /**
     * Find a given PropertySchema by its name.
     *
     * @param name The name of the PropertySchema to find
     *
     * @return The PropertySchema with that name if found; null otherwise
     * */
    private PropertySchema getPropertySchemaByName(String name){
        // The catch sits outside the loop, so the first class schema that throws not-found ends
        // the whole search with null. Later schemas are never asked. Only a match found before any
        // throwing schema is returned, and when several classes share a property name the earliest
        // in list order wins.
        try {
            for (ClassSchema cls : this.classSchemas) {
                PropertySchema propertySchema = cls.getPropertySchemaByName(name);
                if (propertySchema != null) {
                    return propertySchema;
                }
            }
        }catch (DrarenoPropertySchemaNotFoundException ex){
            return null;
        }

        return null;
    }

    /**
     * Serializes a value if its property name is a serialized one
     */
    private <T> String serializeValueIfSerialized(String property, T value) throws DrarenoQueryException {
        PropertySchema propertySchema = this.getPropertySchemaByName(property);

        // Without a serializer the value falls straight to String.valueOf at the end and goes in
        // unquoted. A null value therefore becomes the word null.
        if(propertySchema != null && propertySchema.hasSerializer()){
            Class<? extends IDrarenoSerializer> serializerClass = propertySchema.getSerializerClass();
            if(serializerClass != null){
                // value.getClass() is the boxed class for primitive callers (Integer for an int).
                // checkSerializer compares with ==, so this passes only when the schema's type
                // class is exactly that boxed class. Otherwise the exception is thrown. A null
                // value fails here with a NullPointerException before any check.
                this.checkIfSerializerValid(property, value.getClass());

                DrarenoBaseSerialize drarenoSerializer = DrarenoSerializerFactory.getSerializer(serializerClass);
                if(drarenoSerializer != null){
                    // The serializer is told the property's declared type before it converts the
                    // value.
                    drarenoSerializer.setInputType(propertySchema.getTypeClass());
                    // A fresh, empty map is passed each time. Whatever the serializer writes into
                    // it is discarded.
                    Map<String, Object> metaData = new HashMap<>();

                    // The first matching branch wins. Numeric, boolean, char and byte results are
                    // written bare. Only String results are wrapped in quotes.
                    if(drarenoSerializer instanceof DrarenoSerializeToInt){
                        return String.valueOf(((DrarenoSerializeToInt) drarenoSerializer).serializeToValue(value, metaData));
                    }else if(drarenoSerializer instanceof DrarenoSerializeToDouble){
                        return String.valueOf(((DrarenoSerializeToDouble) drarenoSerializer).serializeToValue(value, metaData));
                    }else if(drarenoSerializer instanceof DrarenoSerializeToFloat){
                        return String.valueOf(((DrarenoSerializeToFloat) drarenoSerializer).serializeToValue(value, metaData));
                    }else if(drarenoSerializer instanceof DrarenoSerializeToLong){
                        return String.valueOf(((DrarenoSerializeToLong) drarenoSerializer).serializeToValue(value, metaData));
                    }else if(drarenoSerializer instanceof DrarenoSerializeToShort){
                        return String.valueOf(((DrarenoSerializeToShort) drarenoSerializer).serializeToValue(value, metaData));
                    }else if(drarenoSerializer instanceof DrarenoSerializeToBoolean){
                        return String.valueOf(((DrarenoSerializeToBoolean) drarenoSerializer).serializeToValue(value, metaData));
                    }else if(drarenoSerializer instanceof DrarenoSerializeToChar){
                        return String.valueOf(((DrarenoSerializeToChar) drarenoSerializer).serializeToValue(value, metaData));
                    }else if(drarenoSerializer instanceof DrarenoSerializeToByte){
                        return String.valueOf(((DrarenoSerializeToByte) drarenoSerializer).serializeToValue(value, metaData));
                    }else if(drarenoSerializer instanceof DrarenoSerializeToString){
                        return toSqlString(String.valueOf(((DrarenoSerializeToString) drarenoSerializer).serializeToValue(value, metaData)));
                    }else if(drarenoSerializer instanceof DrarenoSerialize){
                        // For the general serializer, quoting depends on the property's declared
                        // primitive type rather than on the serializer class. Only Type.STRING is
                        // quoted.
                        DrarenoSerialize drarenoSerialize = (DrarenoSerialize) drarenoSerializer;
                        Type dataType = propertySchema.getPrimitiveType();

                        if(dataType == Type.STRING){
                            return toSqlString(String.valueOf(drarenoSerialize.serializeToValue(value, metaData)));
                        }else{
                            return String.valueOf(drarenoSerialize.serializeToValue(value, metaData));
                        }

                    }

                }
            }
        }

        // Reached when there is no serializer, when the factory returns null, or when the
        // serializer matches none of the branches above. The value is then written unquoted, e.g.
        // 42 gives "42".
        return String.valueOf(value);
    }

    /**
     * Checks if a serializer for a given class is valid.
     * Basically checks whether a serializer input type is the
     * same as the type of the object being serialized
     * */
    private boolean checkSerializer(String property, Class type){
        PropertySchema propertySchema = this.getPropertySchemaByName(property);

        if(propertySchema != null && propertySchema.hasSerializer()){
            // An exact class match is required: a subclass or the primitive class counterpart does
            // not count. A property with no serializer always gives false, whatever its type.
            if(propertySchema.getTypeClass() == type) {
                return true;
            }
        }

        return false;
    }

    private void checkIfSerializerValid(String property, Class type) throws DrarenoQueryException {
        // Throws for a serializer whose type class differs from the value's class, and also
        // whenever the property has no serializer. It is only called after a serializer has been
        // confirmed.
        if(!this.checkSerializer(property, type)){
            throw new DrarenoQueryException("Object passed as value is not valid for this property.");
        }
    }

    /**
     * These SQL operator strings are inserted between the property name and the value, with single
     * spaces around them.
     */
    private class Operations{
        private static final String EQUALS = "=";
        private static final String LIKE = "LIKE";
        private static final String NOT_EQUALS = "!=";
        private static final String GREATER_THAN = ">";
        private static final String LESS_THAN = "<";
        private static final String GREATER_THAN_OR_EQUALS = ">=";
        private static final String LESS_THAN_OR_EQUALS = "<=";
    }

}
