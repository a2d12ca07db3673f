/*
 * A single static helper that reads a long out of a loosely typed field.
 */
package com.torvelio.jms.utils;

/**
 * Converts the loosely typed values kept in a message entry's fields.
 */
public class ConversionHelper {

    private ConversionHelper() {
    }

    /**
     * @return the value as a long: a Number's long value, a String parsed, 0 for null
     * @throws NumberFormatException if the value is a String that is no number
     * @throws ClassCastException if the value is of another type
     */
    public static long getLong(Object value) {
        // Null counts as 0, so an unset field reads the same as zero.
        if (value == null)
            return 0L;
        if (value instanceof Number)
            return ((Number) value).longValue();
        // Surrounding spaces are trimmed first, so " 42 " parses to 42; a Double 3.9 would instead
        // go through longValue and give 3.
        if (value instanceof String)
            return Long.parseLong(((String) value).trim());
        throw new ClassCastException("Cannot convert " + value.getClass().getName() + " to long");
    }
}
