package com.mileren.converter.pojo;

import com.mileren.converter.ConversionException;

/**
 * This class is responsible for translating a string containing a primitive type value to the equivalent 
 * wrapped object.
 */
public final class Primitive {

	/**
	 * The wrapped object containing the primitive type value
	 */
	private Object value;
	
	/** 
	 * Creates a new instance of the parser. Parses the String valeu and creates the corresponding 
	 * wrapped primitive type.
	 * 
	 * @param primitiveType the primitive type class
	 * @param value the value to be converted. cannot be null.
	 * @throws ConversionException in case it was not able to recognize the primitive type as a 
	 * primitive type, or if the value is null.
	 */
	public Primitive(Class primitiveType, String value)
	{
		// Class.getName() gives "int" for int.class but "java.lang.Integer" for Integer.class, so
		// wrapper classes are rejected below.
		this(primitiveType.getName(), value);
	}

	/** 
	 * Creates a new instance of the parser. Parses the String valeu and creates the corresponding 
	 * wrapped primitive type.
	 * 
	 * @param primitiveTypeName the primitive type name
	 * @param value the value to be converted. cannot be null.
	 * @throws ConversionException in case it was not able to recognize the primitive type as a 
	 * primitive type, or if the value is null.
	 */
	// todo: should be package protected?
	public Primitive(String primitiveTypeName, String value)
	{
		// This check runs before the type check, so a null value fails even for an unsupported
		// type.
		if (value == null)
			throw new ConversionException("value can not be null.");
		
		if (primitiveTypeName.equals(boolean.class.getName()))
		{
			// This never throws: anything but "true", in any case, becomes false.
			this.value = Boolean.parseBoolean(value);
		}
		else if (primitiveTypeName.equals(byte.class.getName()))
		{
			// Parse errors, including out-of-range input such as "200" for byte, surface as
			// NumberFormatException, not ConversionException.
			this.value = Byte.valueOf(Byte.parseByte(value));
		}
		else if (primitiveTypeName.equals(short.class.getName()))
		{
			this.value = Short.valueOf(Short.parseShort(value));
		}
		else if (primitiveTypeName.equals(char.class.getName()))
		{
			// Only the first character is used, so "abc" gives 'a'. An empty string throws
			// StringIndexOutOfBoundsException.
			this.value = Character.valueOf(value.charAt(0));
		}
		else if (primitiveTypeName.equals(int.class.getName()))
		{
			this.value = Integer.valueOf(Integer.parseInt(value));
		}
		else if (primitiveTypeName.equals(long.class.getName()))
		{
			this.value = Long.valueOf(Long.parseLong(value));
		}
		else if (primitiveTypeName.equals(float.class.getName()))
		{
			// Unlike the integer parsers, the floating-point parsers ignore surrounding blanks and
			// accept forms such as "1e3" or "NaN".
			this.value = Float.valueOf(Float.parseFloat(value));
		}
		else if (primitiveTypeName.equals(double.class.getName()))
		{
			this.value = Double.valueOf(Double.parseDouble(value));
		}
		else
			throw new ConversionException("The null value type class must be one of the following primitive" +
					" types : boolean; byte; short; char; int; long; float; or double. Previously, it was : " + 
					primitiveTypeName);	
	}

	public Object getValue()
	{
		return value;
	}
}
