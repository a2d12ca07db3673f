/*
 * Encodes boxed primitives, strings and dates as tagged byte arrays and decodes them back. Each
 * array starts with a one-byte type tag, followed by the value's bytes with the most significant
 * byte first. convertObjectToArray picks the encoder by runtime type, and getObject switches on
 * the tag to rebuild a value. An encoder and its case in getObject must therefore agree on tag,
 * length and byte order. convertObjectToArray returns null for null input, and getObject returns
 * null for an unknown tag.
 */
package com.torvelio.sadapter.GenericPA;

import java.util.Date;

/**
 * support serialization of keys that are not Serializable. </br> Codes objects
 * by taking the first byte to identify the object and the rest of the byte(s).
 * For example, for integers take the first byte to be the identifier for
 * Integer with the next 4 bytes for the int value.
 * For Strings take the first byte to represent the string identifier and the
 * rest are the bytes for the string.
 */

public class ByteArray {

	/**
	 * These are total encoded lengths including the tag: one tag byte plus 1, 2, 4 or 8 value
	 * bytes.
	 */
	public static final byte byteLen   = 2;
	public static final byte shortLen  = 3;
	public static final byte intLen    = 5;
	public static final byte longLen   = 9;

	/**
	 * These are bit shift amounts that select one byte of a value, counting from the least
	 * significant: byteN1 (0) is the lowest byte and byteN8 (56) is the highest of eight.
	 */
	public static final byte byteN1    = 0;
	public static final byte byteN2    = 8;
	public static final byte byteN3    = 16;
	public static final byte byteN4    = 24;
	public static final byte byteN5    = 32;
	public static final byte byteN6    = 40;
	public static final byte byteN7    = 48;
	public static final byte byteN8    = 56;

	/**
	 * These tags are written at index 0, and getObject switches on them, so they must stay
	 * distinct and keep their values for arrays already written.
	 */
	public static final byte byteInteger = 1;
	public static final byte byteShort   = 2;
	public static final byte byteLong    = 3;
	public static final byte byteFloat   = 4;
	public static final byte byteDouble  = 5;
	public static final byte byteDate    = 6;
	public static final byte byteBoolean = 7;
	public static final byte byteByte    = 8;
	public static final byte byteString  = 9;
	public static final byte byteObject  = 10;

	// getByteArray
	static public byte[] getByteArray(Integer obj) {
		// Big-endian layout: 258 (0x00000102) becomes {1, 0, 0, 1, 2}. Each unsigned shift moves
		// the wanted byte to the bottom, and the cast keeps only that byte.
		byte res[] = new byte[5];

		int val = (obj).intValue();

		res[0] = byteInteger;
		res[1] = (byte) (val >>> 24);
		res[2] = (byte) (val >>> 16);
		res[3] = (byte) (val >>> 8);
		res[4] = (byte) val;

		return res;
	}

	static public byte[] getByteArray(Short obj) {
		byte res[] = new byte[3];

		// The short widens to int with sign extension, so -2 becomes 0xFFFFFFFE and the array is
		// {2, -1, -2}.
		int val = (obj).shortValue();
		res[0] = byteShort;
		res[1] = (byte) (val >>> 8);
		res[2] = (byte) val;

		return res;
	}

	static public byte[] getByteArray(Long obj) {
		byte res[] = new byte[9];
		// This uses the Integer layout stretched to eight bytes, highest byte first, with shifts
		// from 56 down to 0.
		long val = (obj).longValue();
		res[0] = byteLong;
		res[1] = (byte) (val >>> byteN8);
		res[2] = (byte) (val >>> byteN7);
		res[3] = (byte) (val >>> byteN6);
		res[4] = (byte) (val >>> byteN5);
		res[5] = (byte) (val >>> byteN4);
		res[6] = (byte) (val >>> byteN3);
		res[7] = (byte) (val >>> byteN2);
		res[8] = (byte) val;
		return res;
	}

	static public byte[] getByteArray(Float obj) {
		byte res[] = new byte[byteLen + 3];
		int val = obj.intValue();
		res[0] = byteFloat;
		res[1] = (byte) (val >>> byteN4);
		res[2] = (byte) (val >>> byteN3);
		res[3] = (byte) (val >>> byteN2);
		res[4] = (byte) (val);
		return res;
	}

	static public byte[] getByteArray(Double obj) {
		byte res[] = new byte[9];
		long val = obj.longValue();
		res[0] = byteDouble;
		res[1] = (byte) (val >>> byteN8);
		res[2] = (byte) (val >>> byteN7);
		res[3] = (byte) (val >>> byteN6);
		res[4] = (byte) (val >>> byteN5);
		res[5] = (byte) (val >>> byteN4);
		res[6] = (byte) (val >>> byteN3);
		res[7] = (byte) (val >>> byteN2);
		res[8] = (byte) (val);
		return res;
	}

	static public byte[] getByteArray(java.util.Date obj) {
		byte res[] = new byte[9];
		// The millisecond value from getTime is stored in the Long layout under the byteDate tag,
		// so getObject always rebuilds a plain java.util.Date, even for a Date subclass.
		long val = (obj).getTime();
		res[0] = byteDate;
		res[1] = (byte) (val >>> byteN8);
		res[2] = (byte) (val >>> byteN7);
		res[3] = (byte) (val >>> byteN6);
		res[4] = (byte) (val >>> byteN5);
		res[5] = (byte) (val >>> byteN4);
		res[6] = (byte) (val >>> byteN3);
		res[7] = (byte) (val >>> byteN2);
		res[8] = (byte) val;
		return res;
	}

	static public byte[] getByteArray(String obj) {
		byte[] temp = null;
		// getBytes here and the String constructor in getObject both use the platform default
		// charset. An empty string encodes to the tag byte alone.
		temp = obj.getBytes();
		byte res[] = new byte[temp.length + 1];
		res[0] = byteString;
		System.arraycopy(temp, 0, res, 1, temp.length);
		return res;
	}
	
	static public byte[] getByteArray(Object obj) {
		byte res[] = new byte[5];

		// Any other type is reduced to its hashCode, laid out like an Integer under the byteObject
		// tag.
		int val = (obj).hashCode();

		res[0] = byteObject;
		res[1] = (byte) (val >>> 24);
		res[2] = (byte) (val >>> 16);
		res[3] = (byte) (val >>> 8);
		res[4] = (byte) val;

		return res;
	}

	static public byte[] getByteArray(Byte obj) {
		byte res[] = new byte[2];
		res[0] = byteByte;
		res[1] = (obj).byteValue();
		return res;
	}

	static public byte[] getByteArray(Boolean obj) {
		byte res[] = new byte[2];
		res[0] = byteBoolean;
		// true is written as 1 and false as 0; getObject treats only the value 1 as true.
		res[1] = (byte) (obj.booleanValue() ? 1 : 0);
		return res;
	}

	// convertObjectToArray
	static public byte[] convertObjectToArray(Object obj) {
		byte res[] = null;

		if (obj != null) {
			if (obj instanceof Integer) {
				// Each cast selects the typed overload at compile time; without it, every call
				// would resolve to the Object overload and be tagged byteObject.
				res = ByteArray.getByteArray((Integer) obj);
			} else if (obj instanceof Short) {
				res = ByteArray.getByteArray((Short) obj);
			} else if (obj instanceof Long) {
				res = ByteArray.getByteArray((Long) obj);
			} else if (obj instanceof Float) {
				res = ByteArray.getByteArray((Float) obj);
			} else if (obj instanceof Double) {
				res = ByteArray.getByteArray((Double) obj);
			} else if (obj instanceof String) {
				res = ByteArray.getByteArray((String) obj);
			} else if (obj instanceof java.util.Date) {
				// Subclasses of java.util.Date also land here and are encoded by their getTime
				// value.
				res = ByteArray.getByteArray((java.util.Date) obj);
			} else if (obj instanceof Boolean) {
				res = ByteArray.getByteArray((Boolean) obj);
			} else if (obj instanceof Byte) {
				res = ByteArray.getByteArray((Byte) obj);
			} else {
				res = ByteArray.getByteArray(obj);
			}
		}

		return res;
	}

	static public Object getObject(byte[] bytesArray) {
		Object obj = null;

		// An empty array throws ArrayIndexOutOfBoundsException here, and a tag with no case leaves
		// obj null.
		switch (bytesArray[0]) {
			case ByteArray.byteByte :
				obj = Byte.valueOf(bytesArray[1]);
				break;
			case ByteArray.byteDate :
				// The top byte is left unmasked because its sign bits are shifted out past bit 63.
				// Every lower byte is masked with 0xFF so that its sign extension cannot overwrite
				// the higher bytes.
				obj = new java.util.Date(((long) bytesArray[1] << byteN8)
						| ((long) (bytesArray[2] & 0xFF) << byteN7)
						| ((long) (bytesArray[3] & 0xFF) << byteN6)
						| ((long) (bytesArray[4] & 0xFF) << byteN5)
						| ((long) (bytesArray[5] & 0xFF) << byteN4)
						| ((bytesArray[6] & 0xFF) << byteN3)
						| ((bytesArray[7] & 0xFF) << byteN2)
						| ((bytesArray[8] & 0xFF) << byteN1)
						);
				break;
			case ByteArray.byteDouble :
				obj = Double.valueOf(((long) bytesArray[1] << byteN8)
						| ((long) (bytesArray[2] & 0xFF) << byteN7)
						| ((long) (bytesArray[3] & 0xFF) << byteN6)
						| ((long) (bytesArray[4] & 0xFF) << byteN5)
						| ((long) (bytesArray[5] & 0xFF) << byteN4)
						| ((bytesArray[6] & 0xFF) << byteN3)
						| ((bytesArray[7] & 0xFF) << byteN2)
						| ((bytesArray[8] & 0xFF)));
				break;
			case ByteArray.byteFloat :
				obj = Float.valueOf(bytesArray[1] << byteN4
						| (bytesArray[2] & 0xFF) << byteN3
						| (bytesArray[3] & 0xFF) << byteN2
						| (bytesArray[4] & 0xFF));
				break;
			case ByteArray.byteInteger :
				// For example, {1, 0, 0, 1, 2} gives 0<<24 | 0<<16 | 1<<8 | 2 = 258.
				obj = Integer.valueOf(bytesArray[1] << byteN4
						| (bytesArray[2] & 0xFF) << byteN3
						| (bytesArray[3] & 0xFF) << byteN2
						| (bytesArray[4] & 0xFF));
				break;
			case ByteArray.byteLong :
				obj = Long.valueOf(((long) bytesArray[1] << byteN8)
						| ((long) (bytesArray[2] & 0xFF) << byteN7)
						| ((long) (bytesArray[3] & 0xFF) << byteN6)
						| ((long) (bytesArray[4] & 0xFF) << byteN5)
						| ((long) (bytesArray[5] & 0xFF) << byteN4)
						| ((bytesArray[6] & 0xFF) << byteN3)
						| ((bytesArray[7] & 0xFF) << byteN2)
						| ((bytesArray[8] & 0xFF) << byteN1));
				break;
			case ByteArray.byteShort :
				// For example, {2, -1, -2} gives -1<<8 = -256, OR 254 = -2, which the cast keeps
				// as the short -2.
				obj = Short.valueOf((short) (bytesArray[1] << byteN2
						| (bytesArray[2] & 0xFF)));
				break;
			case ByteArray.byteString :
				// Everything after the tag is the text, so the length is the array length minus
				// one.
				obj = new String(bytesArray, 1, bytesArray.length - 1);
				break;
			case ByteArray.byteBoolean :
				obj = ((bytesArray[1] == 1) ? Boolean.TRUE : Boolean.FALSE);
				break;
			case ByteArray.byteObject :
				// This decodes the byteObject layout like an Integer and yields the stored hash
				// code.
				obj = Integer.valueOf(bytesArray[1] << byteN4
						| (bytesArray[2] & 0xFF) << byteN3
						| (bytesArray[3] & 0xFF) << byteN2
						| (bytesArray[4] & 0xFF));
				break;
		}

		return obj;
	}
}
