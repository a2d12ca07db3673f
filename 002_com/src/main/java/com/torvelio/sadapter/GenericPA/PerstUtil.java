/*
 * Converts plain Java values into Perst index keys and maps wrapper class names to the field
 * classes stored for them. generateKey picks the Key constructor that matches the runtime type.
 * convertClass covers the same eight names: Long, Short, Integer, Double, Float, Date, Boolean and
 * String. A type added to one method has no counterpart in the other until it is added there too.
 */
package com.torvelio.sadapter.GenericPA;

import java.util.Date;

import org.garret.perst.Key;

/**
 * Use handle conversion of key and field value objects to keys
 * and also conversion of java classes to Perst classes.
 */

public class PerstUtil {
	
/**
 * Returns null for a null value. Otherwise the first matching type test chooses the Key
 * constructor, and included is passed to it unchanged. A value of any other class is keyed by its
 * hashCode as an int, so two unequal objects that share a hash code produce equal keys.
 */
static public Key generateKey(Object obj, boolean included) {
			
	Key rt = null;
			
	if (obj == null)
		rt = null;
	else if ((obj instanceof Long))
	    rt = new Key(((Long) obj).longValue(), included);
	else if ((obj instanceof Short))
		rt = new Key(((Short) obj).shortValue(), included);
	else if ((obj instanceof Integer))
		rt = new Key(((Integer) obj).intValue(), included);
	else if ((obj instanceof Double))
		rt = new Key(((Double) obj).doubleValue(), included);
	else if ((obj instanceof Float))
		rt = new Key(((Float) obj).floatValue(), included);
	else if ((obj instanceof Date))
		rt = new Key((Date)obj, included);
	else if ((obj instanceof Boolean))
		rt = new Key(((Boolean) obj).booleanValue(), included);
	else if ((obj instanceof String))
		rt = new Key((String) obj, included);
	else
		rt = new Key(obj.hashCode(), included);
		
	return rt;
	}

static public Key generateKey(Object obj){
		return generateKey(obj, true);
	}	

/**
 * Wrapper names map to their primitive classes, so "java.lang.Integer" gives int.class, while Date
 * and String map to themselves. Any unlisted name falls through to int.class, which fits the int
 * hash-code key generateKey builds for unknown objects. A null name throws NullPointerException at
 * the first equals call.
 */
static public Class convertClass(String clazz){
	Class cz = null;
	if (clazz.equals("java.lang.Long"))
	    cz = long.class;
	else if (clazz.equals("java.lang.Short"))
	    cz = short.class;
	else if (clazz.equals("java.lang.Integer"))
		cz = int.class;
	else if (clazz.equals("java.lang.Double"))
		cz = double.class;
	else if (clazz.equals("java.lang.Float"))
		cz = float.class;
	else if (clazz.equals("java.util.Date"))
		cz = Date.class;
	else if (clazz.equals("java.lang.Boolean"))
		cz = boolean.class;
	else if (clazz.equals("java.lang.String"))
		cz = String.class;
	else if (clazz.equals("java.lang.Object"))
		cz = String.class;	// Object is stored as String
	else
		cz = int.class;
	
	return cz;
}
}
