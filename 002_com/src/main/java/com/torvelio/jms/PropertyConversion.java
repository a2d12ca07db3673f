/*
 * Static helpers that read a stored value as a requested type. Each method accepts the wrapper
 * types that widen without loss to its target, parses a String with the wrapper's valueOf, and
 * throws MessageFormatException for anything else. Null is handed to valueOf as a null String, so
 * it gives false for boolean, NumberFormatException for the integer types and NullPointerException
 * for float and double.
 */
package com.torvelio.jms;

import javax.jms.MessageFormatException;

/**
 * The JMS 1.1 value conversions allowed when reading a message property, a map message entry or
 * a stream message item as another type (a value written as one type read as another).
 */
class PropertyConversion {

    private PropertyConversion() {
    }

    /**
     * Builds the exception rather than throwing it, so callers write throw badType(...) and the
     * compiler sees the method end.
     */
    private static MessageFormatException badType(Object v, String to) {
        return new MessageFormatException("Cannot convert " + (v == null ? "null" : v.getClass().getName()) + " to " + to);
    }

    static boolean toBoolean(Object v) throws MessageFormatException {
        if (v instanceof Boolean)
            return ((Boolean) v).booleanValue();
        // Boolean.valueOf reads any text other than true, in any case, as false, so "yes" reads as
        // false and "TRUE" as true.
        if (v == null || v instanceof String)
            return Boolean.valueOf((String) v).booleanValue();
        throw badType(v, "boolean");
    }

    static byte toByte(Object v) throws MessageFormatException {
        if (v instanceof Byte)
            return ((Byte) v).byteValue();
        if (v == null || v instanceof String)
            return Byte.valueOf((String) v).byteValue();
        throw badType(v, "byte");
    }

    static short toShort(Object v) throws MessageFormatException {
        // Only the narrower integer types widen to short; an Integer such as 70000 is refused
        // rather than truncated.
        if (v instanceof Byte || v instanceof Short)
            return ((Number) v).shortValue();
        if (v == null || v instanceof String)
            return Short.valueOf((String) v).shortValue();
        throw badType(v, "short");
    }

    static char toChar(Object v) throws MessageFormatException {
        if (v instanceof Character)
            return ((Character) v).charValue();
        // char has no String form, so null is the one input that ends in NullPointerException
        // instead of MessageFormatException.
        if (v == null)
            throw new NullPointerException("null cannot be read as char");
        throw badType(v, "char");
    }

    static int toInt(Object v) throws MessageFormatException {
        if (v instanceof Byte || v instanceof Short || v instanceof Integer)
            return ((Number) v).intValue();
        if (v == null || v instanceof String)
            return Integer.valueOf((String) v).intValue();
        throw badType(v, "int");
    }

    static long toLong(Object v) throws MessageFormatException {
        if (v instanceof Byte || v instanceof Short || v instanceof Integer || v instanceof Long)
            return ((Number) v).longValue();
        if (v == null || v instanceof String)
            return Long.valueOf((String) v).longValue();
        throw badType(v, "long");
    }

    static float toFloat(Object v) throws MessageFormatException {
        if (v instanceof Float)
            return ((Float) v).floatValue();
        if (v == null || v instanceof String)
            return Float.valueOf((String) v).floatValue();
        throw badType(v, "float");
    }

    static double toDouble(Object v) throws MessageFormatException {
        if (v instanceof Float || v instanceof Double)
            return ((Number) v).doubleValue();
        if (v == null || v instanceof String)
            return Double.valueOf((String) v).doubleValue();
        throw badType(v, "double");
    }

    static String toString(Object v) throws MessageFormatException {
        if (v == null)
            return null;
        // Every type except byte[] has a String form through its toString; a byte array has none.
        if (v instanceof byte[])
            throw badType(v, "String");
        return v.toString();
    }

    static byte[] toBytes(Object v) throws MessageFormatException {
        if (v == null)
            return null;
        // The stored array itself is returned, not a copy.
        if (v instanceof byte[])
            return (byte[]) v;
        throw badType(v, "byte[]");
    }
}
