/*
 * Maps Java types onto a fixed set of tags, each with an integer code. It converts both ways: from
 * Class to tag, from int code to tag, and from tag to a JSON kind name and a lowercase type name.
 * Any input it does not recognise becomes UNKNOWN.
 */
package io.drareno.constants;

/**
 * Enum that defines all the allowed types to map any Java type.
 */
public enum Type {
    BOOLEAN(0),
    CHAR(1),
    SHORT(2),
    INT(3),
    LONG(4),
    FLOAT(6),
    DOUBLE(7),
    STRING(11),
    BYTE(12),
    UNKNOWN(32);

    /**
     * The codes have gaps: 5, 8, 9 and 10 have no constant, so intToType turns them into UNKNOWN.
     */
    private int value;

    Type(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The switch works on the raw code rather than the constant. Every numeric-like tag, BOOLEAN
     * and CHAR included, returns "Number".
     */
    public String getJsonValue() {
        switch (value) {
            case 0: // BOOLEAN
            case 1: // CHAR
            case 2: // SHORT
            case 3: // INT
            case 4: // LONG
            case 6: // FLOAT
            case 7: // DOUBLE
            case 12: // BYTE
                return "Number";
            case 11: // STRING
                return "String";
        }
        // STRING and UNKNOWN (code 32) both end up returning "String".
        return "String";
    }

    @Override
    public String toString() {
        switch (this) {
            case CHAR:
                return "char";
            case SHORT:
                return "short";
            case BOOLEAN:
                return "boolean";
            case BYTE:
                return "byte";
            case INT:
                return "int";
            case LONG:
                return "long";
            case FLOAT:
                return "float";
            case DOUBLE:
                return "double";
            case STRING:
                return "String";
            case UNKNOWN:
                return "unknown";
        }
        return "Type not specified in " + getClass().getName() + " class in toString method";
    }

    /**
     * Compares the input with each constant's code in turn and returns the first match, so
     * intToType(11) gives STRING.
     */
    public static Type intToType(int primitiveType) {

        // The following could be done with a standard for or by a binarySearch

        if (primitiveType == STRING.getValue()) {
            return STRING;
        }
        if (primitiveType == INT.getValue()) {
            return INT;
        }
        if (primitiveType == FLOAT.getValue()) {
            return FLOAT;
        }
        if (primitiveType == DOUBLE.getValue()) {
            return DOUBLE;
        }
        if (primitiveType == LONG.getValue()) {
            return LONG;
        }
        if (primitiveType == SHORT.getValue()) {
            return SHORT;
        }
        if (primitiveType == BOOLEAN.getValue()) {
            return BOOLEAN;
        }
        if (primitiveType == CHAR.getValue()) {
            return CHAR;
        }
        if (primitiveType == BYTE.getValue()) {
            return BYTE;
        }
        if (primitiveType == UNKNOWN.getValue()) {
            return UNKNOWN;
        }
        // Any code with no match, such as 5 or a negative number, gives UNKNOWN rather than an
        // error.
        return UNKNOWN;
    }

    /**
     * This functions parses a class to a primitive.
     *
     * Example: transforms and Integer class to an int flag.
     * @param type
     * @return
     */
    public static Type classToType(Class type) {
        // String is checked first. A null argument throws NullPointerException here.
        if (String.class.isAssignableFrom(type)) {
            return Type.STRING;
        } else if (type.getName().equals("int") || Integer.class.isAssignableFrom(type)) {
            return Type.INT;
        } else if (type.getName().equals("float") || Float.class.isAssignableFrom(type)) {
            return Type.FLOAT;
        } else if (type.getName().equals("double") || Double.class.isAssignableFrom(type)) {
            return Type.DOUBLE;
        } else if (type.getName().equals("long") || Long.class.isAssignableFrom(type)) {
            return Type.LONG;
        }  else if (type.getName().equals("short") || Short.class.isAssignableFrom(type)) {
            return Type.SHORT;
        } else if (type.getName().equals("boolean") || Boolean.class.isAssignableFrom(type)) {
            return Type.BOOLEAN;
        } else if (type.getName().equals("char") || Character.class.isAssignableFrom(type)) {
            return Type.CHAR;
        } else if (type.getName().equals("byte") || Byte.class.isAssignableFrom(type)) {
            return Type.BYTE;
        }
        // Any class not matched above, such as Object, Void or an array type, gives UNKNOWN. For
        // example, Object.class fails the String check because Object is not a subtype of String.
        return Type.UNKNOWN;
    }
}
