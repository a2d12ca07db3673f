/*
 * Converts space-side field values into Perst index keys and maps Java wrapper class names to the
 * class used for those keys. The two methods are meant to agree on types: each wrapper, Date and
 * String gets a typed key. Any other object is keyed by its int hash code, and convertClass maps
 * unknown class names to int.class to match.
 */
package com.torvelio.sadapter.GenericPA;

import java.util.Date;

import org.garret.perst.Key;

/**
 * Utility class for data conversions from space to data base representation and
 * vice versa.
 */
public class PerstUtil
{
    
    /**
     * Shorthand that always builds a unique key.
     */
    public static Key generateKey(Object value_)
    {
        return generateKey(value_,true);
    }
    
    public static Key generateKey(Object value_, boolean is_unique_)
    {
        Key res =null;
        
        // A null value gives no key at all, so callers must handle a null result.
        if (value_ == null)
            return null;
        
        // Checks run in a fixed order, and the first matching runtime type picks the Key
        // constructor. Booleans, Dates and Strings keep their own key types.
        if (value_ instanceof Long)
            res = new Key(((Long)value_).longValue(),is_unique_);
        else if (value_ instanceof Short)
            res = new Key(((Short)value_).shortValue(),is_unique_);
        else if (value_ instanceof Integer)
            res = new Key(((Integer)value_).intValue(),is_unique_);

        else if (value_ instanceof Double)
            res = new Key(((Double)value_).doubleValue(),is_unique_);
        else if (value_ instanceof Float)
            res = new Key(((Float)value_).floatValue(),is_unique_);
        else if (value_ instanceof Date)
            res = new Key((Date)value_,is_unique_);
        else if (value_ instanceof Boolean)
            res = new Key(((Boolean)value_).booleanValue(),is_unique_);
        else if (value_ instanceof String)
            res = new Key((String)value_,is_unique_);
        else
        {
            // Fallback for any other type. Unequal objects with the same hashCode get equal keys,
            // so a unique index can treat them as duplicates.
            int hc = value_.hashCode();
            res = new Key(hc, is_unique_);
        }
        
        return res;
    }
    
    /**
     * Throws NullPointerException when javaClass is null, since equals is called on it. Wrapper
     * names map to their primitive classes.
     */
    public static Class convertClass(String javaClass)
    {
        Class resClass = null;
        
        if (javaClass.equals("java.lang.Long"))
            resClass = long.class;
        else if (javaClass.equals("java.lang.Short"))
            resClass = short.class;
        else if (javaClass.equals("java.lang.Integer"))
            resClass = int.class;
        else if (javaClass.equals("java.lang.Double"))
            resClass = double.class;
        else if (javaClass.equals("java.lang.Float"))
            resClass = float.class;
        else if (javaClass.equals("java.util.Date"))
        {
            resClass = Date.class;
        }
        else if (javaClass.equals("java.lang.Boolean"))
            resClass = boolean.class;
        else if (javaClass.equals("java.lang.String"))
        {
            resClass = String.class;
        }
        else if (javaClass.equals("java.lang.Object"))
        {
            // Object fields are given the String key class here, as in the branch above.
            resClass = String.class;
        }
        else
        {
            // Unknown class names map to int.class, matching the hash-code keys that generateKey
            // builds for such values.
            resClass = int.class;
        }
        
        return resClass;
    }
}
