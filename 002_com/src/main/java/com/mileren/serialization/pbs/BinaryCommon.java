/*
 * Maps a Java value type to the one-byte code that tags a field in the portable record. The codes
 * are the ones listed in the class comment.
 */
package com.mileren.serialization.pbs;

import com.mileren.serialization.UserDefinedClass;

import java.math.BigDecimal;
import java.util.Date;

import net.sf.retrotranslator.runtime.java.util.UUID_;

/**
 * Type codes of the portable record fields, as PortableStreamFormatter reads them: 1 to 12 for
 * single values, 48 for a nested object (or a collection of them), 49 for UserDefinedClass bytes
 * and 50 to 61 for arrays of the single value types.
 */
public class BinaryCommon {

    /**
     * The checks run in order and stop at the first match. Most compare the Class exactly, so
     * primitive classes such as int.class match nothing and get 48. Date is the one exception:
     * isAssignableFrom lets subclasses such as java.sql.Timestamp map to 10. Array types compare
     * exactly, so an array of a Date subclass falls through to 48.
     */
    public static byte typetoEnum(Class type) {
        if (type == String.class) return 1;
        if (type == Integer.class) return 2;
        if (type == Float.class) return 3;
        if (type == Double.class) return 4;
        if (type == Character.class) return 5;
        if (type == Boolean.class) return 6;
        if (type == Byte.class) return 7;
        if (type == Long.class) return 8;
        if (type == Short.class) return 9;
        if (Date.class.isAssignableFrom(type)) return 10;
        if (type == BigDecimal.class) return 11;
        if (type == UUID_.class) return 12;
        if (type == UserDefinedClass.class) return 49;
        if (type == String[].class) return 50;
        if (type == int[].class) return 51;
        if (type == float[].class) return 52;
        if (type == double[].class) return 53;
        if (type == char[].class) return 54;
        if (type == boolean[].class) return 55;
        if (type == byte[].class) return 56;
        if (type == long[].class) return 57;
        if (type == short[].class) return 58;
        if (type == Date[].class) return 59;
        if (type == BigDecimal[].class) return 60;
        if (type == UUID_[].class) return 61;
        // Any type not listed above is treated as a nested object.
        return 48;
    }
}
