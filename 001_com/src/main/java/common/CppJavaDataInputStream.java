/*
 * Reads values written by a C++ peer in a tagged binary form. Most public readers first read a
 * 4-byte big-endian type tag, check it against the code expected for their type (0 byte, 1
 * boolean, 2 char, 3 short, 4 int, 5 long, 6 float, 7 double, 8 long double, 9 string, 10 array),
 * and only then read the payload. The private ...Primitive methods read the bare payload and are
 * reused for array elements, where one header covers every element. Fixed-size integers are
 * decoded big-endian through the shared buf array, while long doubles follow the bigEndian flag.
 * Arrays are read as tag, element code, dimension count and sizes, then built recursively by
 * createArray and readArrayElements.
 */
package common;

import interfaces_.LongDouble_12;
import interfaces_.LongDouble_16;
import interfaces_.LongDouble_8;

import java.io.DataInput;
import java.io.FilterInputStream;
import java.io.InputStream;
import java.io.PushbackInputStream;

/**
 * DataInputStream conversion class to read Java primitive types representation
 * as in C++
 */
public class CppJavaDataInputStream extends FilterInputStream implements
		DataInput
{

	// Common Java - CPP primitive methods

	/**
	 * read integer
	 */
	private int readIntPrimitive() throws java.io.IOException
	{
		// Reads four bytes into the shared buffer and decodes them most significant first;
		// readFully throws EOFException if the stream ends early.
		readFully(buf, 0, 4);
		return convertToInt(buf);
	}

	/**
	 * read long
	 */
	private long readLongPrimitive() throws java.io.IOException
	{
		// Reads eight bytes, big-endian; this is also the length prefix that readString uses.
		readFully(buf, 0, 8);
		return convertToLong(buf);
	}

	/**
	 * read char
	 */
	private char readCharPrimitive() throws java.io.IOException
	{
		// Reads two bytes, big-endian, as one UTF-16 code unit; e.g. 0x00 0x41 gives 'A'.
		readFully(buf, 0, 2);
		return convertToChar(buf);
	}

	// CppJavaDataInputStream methods

	public final char readWChar() throws java.io.IOException
	{
		// Wide chars use the same tag 2 and two-byte form as readChar.
		return readChar();
	}

	/**
	 * Same wire form as readLong: tag 5, then eight bytes.
	 */
	public final long readLongLong() throws java.io.IOException
	{
		return readLong();
	}

	/**
	 * byte order used when reading long doubles
	 */
	public boolean bigEndian = false;

	public final LongDouble_16 readLongDouble16() throws java.io.IOException,
			ClassNotFoundException
	{
		// The tag is 8 for all three long double widths, so the caller chooses the width, not the
		// stream.
		int type = readIntPrimitive();
		verifyType(type, 8);
		return readLongDouble16Primitive();
	}

	public final LongDouble_12 readLongDouble12() throws java.io.IOException,
			ClassNotFoundException
	{
		int type = readIntPrimitive();
		verifyType(type, 8);
		return readLongDouble12Primitive();
	}

	public final LongDouble_8 readLongDouble8() throws java.io.IOException,
			ClassNotFoundException
	{
		int type = readIntPrimitive();
		verifyType(type, 8);
		return readLongDouble8Primitive();
	}

	private final LongDouble_16 readLongDouble16Primitive()
			throws java.io.IOException, ClassNotFoundException
	{
		byte[] LongDouble = readLongDoublePrimitive();
		LongDouble_16 ret;
		// With bigEndian set, the bytes are passed in reverse, so the last byte read becomes the
		// first constructor argument.
		if (bigEndian == true)
		// big endian: last field first, as the writer sends it
		{
			ret = new LongDouble_16(LongDouble[15], LongDouble[14],
					LongDouble[13], LongDouble[12], LongDouble[11],
					LongDouble[10], LongDouble[9], LongDouble[8],
					LongDouble[7], LongDouble[6], LongDouble[5], LongDouble[4],
					LongDouble[3], LongDouble[2], LongDouble[1], LongDouble[0]);
		}
		else
		// little endian: byte0 first
		{
			ret = new LongDouble_16(LongDouble[0], LongDouble[1],
					LongDouble[2], LongDouble[3], LongDouble[4], LongDouble[5],
					LongDouble[6], LongDouble[7], LongDouble[8], LongDouble[9],
					LongDouble[10], LongDouble[11], LongDouble[12],
					LongDouble[13], LongDouble[14], LongDouble[15]);
		}
		return ret;
	}

	private final LongDouble_12 readLongDouble12Primitive()
			throws java.io.IOException, ClassNotFoundException
	{
		byte[] LongDouble = readLongDoublePrimitive();
		LongDouble_12 ret;
		if (bigEndian == true)
		// big endian: last field first, as the writer sends it
		{
			ret = new LongDouble_12(LongDouble[11], LongDouble[10],
					LongDouble[9], LongDouble[8], LongDouble[7], LongDouble[6],
					LongDouble[5], LongDouble[4], LongDouble[3], LongDouble[2],
					LongDouble[1], LongDouble[0]);
		}
		else
		// little endian: byte0 first
		{
			ret = new LongDouble_12(LongDouble[0], LongDouble[1],
					LongDouble[2], LongDouble[3], LongDouble[4], LongDouble[5],
					LongDouble[6], LongDouble[7], LongDouble[8], LongDouble[9],
					LongDouble[10], LongDouble[11]);
		}
		return ret;
	}

	private final LongDouble_8 readLongDouble8Primitive()
			throws java.io.IOException, ClassNotFoundException
	{
		byte[] LongDouble = readLongDoublePrimitive();
		LongDouble_8 ret;
		if (bigEndian == true)
		// big endian: last field first, as the writer sends it
		{
			ret = new LongDouble_8(LongDouble[7], LongDouble[6], LongDouble[5],
					LongDouble[4], LongDouble[3], LongDouble[2], LongDouble[1],
					LongDouble[0]);
		}
		else
		// little endian: byte0 first
		{
			ret = new LongDouble_8(LongDouble[0], LongDouble[1], LongDouble[2],
					LongDouble[3], LongDouble[4], LongDouble[5], LongDouble[6],
					LongDouble[7]);
		}
		return ret;
	}

	private final byte[] readLongDoublePrimitive() throws java.io.IOException
	{
		// Always consumes sixteen bytes, one at a time through readBytePrimitive, whichever width
		// the caller builds, so every long double array element takes sixteen bytes.
		byte[] ret = new byte[16];
		for (int i = 0; i < 16; i++)
		{
			ret[i] = readBytePrimitive();
		}
		return ret;
	}

	private final void verifyType(int type, int wanted)
			throws java.io.IOException
	{
		// A mismatch throws IOException with the stream positioned just after the tag.
		if (type != wanted)
		{
			String message = "Read error :: wanted : " + wanted + "; read : "
					+ type;
			throw (new java.io.IOException(message));
		}
	}

	/**
	 * readString
	 */
	public final String readString() throws java.io.IOException
	{
		// Wire form is tag 9, an 8-byte length, then that many two-byte chars; e.g. length 2
		// followed by 0x00 0x48 0x00 0x69 yields "Hi". A zero length returns an empty string.
		int type = readIntPrimitive();
		verifyType(type, 9);
		long length = readLongPrimitive();
		String text = "";
		for (long i = 0; i < length; i++)
		{
			text += readCharPrimitive();
		}
		return text;
	}

	// Original DataInputStream methods

	public CppJavaDataInputStream(InputStream in)
	{
		super(in);
	}

	/**
	 * Eight-byte scratch buffer shared by every fixed-size read. The next read overwrites it, so
	 * each convertTo call consumes it straight away.
	 */
	byte buf[] = new byte[8];

	@Override
	public final int read(byte[] b) throws java.io.IOException
	{
		// Raw reads pass straight to the wrapped stream with no tag, unlike the typed readers.
		return in.read(b, 0, b.length);
	}

	@Override
	public final int read(byte[] b, int off, int len) throws java.io.IOException
	{
		return in.read(b, off, len);
	}

	@Override
	public final boolean readBoolean() throws java.io.IOException
	{
		int type = readIntPrimitive();
		verifyType(type, 1);
		return readBooleanPrimitive();
	}

	/**
	 * readBoolean
	 */
	private final boolean readBooleanPrimitive() throws java.io.IOException
	{
		// Reads one byte: -1 at end of stream becomes EOFException, and any nonzero byte is true.
		return convertToBoolean(in.read());
	}

	@Override
	public final byte readByte() throws java.io.IOException
	{
		int type = readIntPrimitive();
		verifyType(type, 0);
		return readBytePrimitive();
	}

	/**
	 * readByte
	 */
	private final byte readBytePrimitive() throws java.io.IOException
	{
		// A negative read result means end of stream and becomes EOFException; otherwise the low
		// eight bits become a signed byte.
		return convertToByte(in.read());
	}

	@Override
	public final char readChar() throws java.io.IOException
	{
		int type = readIntPrimitive();
		verifyType(type, 2);
		return readCharPrimitive();
	}

	@Override
	public final double readDouble() throws java.io.IOException
	{
		int type = readIntPrimitive();
		verifyType(type, 7);
		return readDoublePrimitive();
	}

	/**
	 * readDouble
	 */
	private final double readDoublePrimitive() throws java.io.IOException
	{
		// the writer sends the double bits as a full int64 value: [5][8 bytes]
		return Double.longBitsToDouble(readLong());
	}

	@Override
	public final float readFloat() throws java.io.IOException
	{
		int type = readIntPrimitive();
		verifyType(type, 6);
		return readFloatPrimitive();
	}

	/**
	 * readFloat
	 */
	private final float readFloatPrimitive() throws java.io.IOException
	{
		// Takes four bytes as IEEE 754 bits with no extra tag. By contrast, readDoublePrimitive
		// goes through readLong, so each double, even inside an array, carries its own tag 5.
		return Float.intBitsToFloat(readIntPrimitive());
	}

	@Override
	public final void readFully(byte[] b) throws java.io.IOException
	{
		readFully(b, 0, b.length);
	}

	@Override
	public final void readFully(byte[] buf, int offset, int len)
			throws java.io.IOException
	{
		// A negative length is rejected; zero returns without reading.
		if (len < 0)
			throw new java.lang.IndexOutOfBoundsException("Negative length: "
					+ len);
		while (len > 0)
		{
			// The wrapped stream may return fewer bytes than asked, so the loop reads until len
			// bytes have arrived; -1 becomes EOFException.
			int numread = in.read(buf, offset, len);
			if (numread < 0)
				throw new java.io.EOFException();
			len -= numread;
			offset += numread;
		}
	}

	@Override
	public final int readInt() throws java.io.IOException
	{
		int type = readIntPrimitive();
		verifyType(type, 4);
		// After tag 4 the payload is four big-endian bytes; e.g. 0x00 0x00 0x01 0x02 gives 258.
		return readIntPrimitive();
	}

	/**
	 * This is not java.io's implementation
	 */
	@Override
	@Deprecated
	public final String readLine() throws java.io.IOException
	{
		StringBuffer strb = new StringBuffer();
		int c;
		// Reads untagged single bytes and appends each as a char, so only one-byte text decodes as
		// written; the loop stops at LF, CR or end of stream.
		while (((c = in.read()) != '\n') && (c != -1))
		{
			if (c == '\r')
			{ // one may get 0x0d 0x0a pairs...
				// For CR LF both bytes are consumed. For CR followed by another byte, that byte is
				// pushed back, and on first use the wrapped stream is replaced by a
				// PushbackInputStream so later reads see it.
				int next_c = in.read();

				if ((next_c != '\n') && (next_c != -1))
				{
					// it is not end-of-line, push it back
					if (!(in instanceof PushbackInputStream))
						in = new PushbackInputStream(in);

					PushbackInputStream pbin = (PushbackInputStream) in;

					pbin.unread(next_c);
				}
				break;
			}
			strb.append((char) c);
		}

		// Returns null only when the stream ends before any character; an empty line returns an
		// empty string.
		return (c == -1 && strb.length() == 0) ? null : strb.toString();
	}

	@Override
	public final long readLong() throws java.io.IOException
	{
		int type = readIntPrimitive();
		verifyType(type, 5);
		return readLongPrimitive();
	}

	@Override
	public final short readShort() throws java.io.IOException
	{
		int type = readIntPrimitive();
		verifyType(type, 3);
		return readShortPrimitive();
	}

	/**
	 * readShort()
	 */
	private final short readShortPrimitive() throws java.io.IOException
	{
		// Reads two untagged bytes as a signed value; e.g. 0xFF 0xFE gives -2.
		readFully(buf, 0, 2);
		return convertToShort(buf);
	}

	@Override
	public final int readUnsignedByte() throws java.io.IOException
	{
		// No tag here, unlike readByte; the result is 0 to 255.
		return convertToUnsignedByte(in.read());
	}

	@Override
	public final int readUnsignedShort() throws java.io.IOException
	{
		// Reads two untagged bytes; 0xFF 0xFE give 65534, where readShortPrimitive would give -2.
		readFully(buf, 0, 2);
		return convertToUnsignedShort(buf);
	}

	@Override
	public final String readUTF() throws java.io.IOException
	{
		return readUTF(this);
	}

	public static final String readUTF(DataInput in) throws java.io.IOException
	{
		// the writer sends the byte count as a short value, with its descriptor: [3][2 bytes]
		int UTFlen = in.readShort() & 0xffff;
		// The mask turns the signed short into 0 to 65535, so up to 65535 untagged bytes follow.
		byte[] buf = new byte[UTFlen];
		in.readFully(buf, 0, UTFlen);
		return convertFromUTF(buf);
	}

	@Override
	public final int skipBytes(int n) throws java.io.IOException
	{
		if (n <= 0)
			return 0;
		try
		{
			// skip may skip fewer than n bytes; the count it reports is what is returned.
			return (int) in.skip(n);
		}
		catch (java.io.EOFException e)
		{
			// end of stream counts as all bytes skipped
			return n;
		}
	}

	// Bit conversion methods

	static boolean convertToBoolean(int b) throws java.io.EOFException
	{
		if (b < 0)
			throw new java.io.EOFException();
		else if (b != 0)
			return true;
		else
			return false;
	}

	static byte convertToByte(int i) throws java.io.EOFException
	{
		if (i < 0)
			throw new java.io.EOFException();
		else
			return (byte) i;
	}

	static int convertToUnsignedByte(int i) throws java.io.EOFException
	{
		if (i < 0)
			throw new java.io.EOFException();
		else
			return i & 0xff;
	}

	static char convertToChar(byte[] buf)
	{
		// The cast to char keeps only the low sixteen bits, so the sign extension of buf[0] does
		// not leak into the result.
		return (char) (((buf[0] << 8) | (buf[1] & 0xff)));
	}

	/**
	 * convertToShort()
	 */
	static short convertToShort(byte[] buf)
	{
		return (short) (((buf[0] << 8) | (buf[1] & 0xff)));
	}

	static int convertToUnsignedShort(byte[] buf)
	{
		return (((buf[0] & 0xff) << 8) | (buf[1] & 0xff));
	}

	static int convertToInt(byte[] buf)
	{
		// Each byte is masked to 0 to 255 before shifting, so negative bytes do not spread ones
		// into the higher bits.
		return (((buf[0] & 0xff) << 24) | ((buf[1] & 0xff) << 16)
				| ((buf[2] & 0xff) << 8) | (buf[3] & 0xff));
	}

	/**
	 * convertToLong()
	 */
	static long convertToLong(byte[] buf)
	{
		return (((long) (buf[0] & 0xff) << 56)
				| ((long) (buf[1] & 0xff) << 48)
				| ((long) (buf[2] & 0xff) << 40)
				| ((long) (buf[3] & 0xff) << 32)
				| ((long) (buf[4] & 0xff) << 24)
				| ((long) (buf[5] & 0xff) << 16)
				| ((long) (buf[6] & 0xff) << 8) | ((long) (buf[7] & 0xff) << 0));
	}

	/**
	 * convertFromUTF()
	 */
	static String convertFromUTF(byte[] buf) throws java.io.EOFException,
			java.io.UTFDataFormatException
	{
		// Decodes one-, two- and three-byte sequences; a four-byte lead byte, a stray continuation
		// byte or a truncated sequence throws UTFDataFormatException.
		StringBuffer strbuf = new StringBuffer(buf.length / 2 + 2);
		for (int i = 0; i < buf.length;)
		{
			if ((buf[i] & 0x80) == 0)
			{ // one byte
				strbuf.append((char) ((buf[i++] & 0xff)));
			}
			else if ((buf[i] & 0xe0) == 0xc0)
			{ // two bytes
				if ((i + 1 < buf.length) && ((buf[i + 1] & 0xc0) == 0x80))
				{
					// Two bytes: e.g. 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 233.
					strbuf
							.append((char) (((buf[i++] & 0x1f) << 6) | (buf[i++] & 0x3f)));
				}
				else
				{
					throw new java.io.UTFDataFormatException();
				}
			}
			else if ((buf[i] & 0xf0) == 0xe0)
			{ // three bytes
				if ((i + 2 < buf.length) && ((buf[i + 1] & 0xc0) == 0x80)
						&& ((buf[i + 2] & 0xc0) == 0x80))
				{
					// Three bytes: e.g. 0xE2 0x82 0xAC gives (2 << 12) | (2 << 6) | 0x2C = 8364.
					strbuf.append((char) (((buf[i++] & 0x0f) << 12)
							| ((buf[i++] & 0x3f) << 6) | (buf[i++] & 0x3f)));
				}
				else
				{
					throw new java.io.UTFDataFormatException();
				}
			}
			else
			{
				throw new java.io.UTFDataFormatException();
			}
		}
		return strbuf.toString();
	}

	// Arrays

	/**
	 * readArrayElements()
	 */
	private Object readArrayElements(Object array, Class clazz, char type,
			int nbDims, int[] dims, int index) throws ClassNotFoundException,
			java.io.IOException

	{
		// init
		Class clazzi = null;
		// Long double classes are checked first because they are neither primitive nor String and
		// would otherwise fall into the nested-array branch below.
		clazzi = (new LongDouble_16()).getClass();
		// LongDoubles
		if (clazz == clazzi)
		{
			LongDouble_16[] cast_array = (LongDouble_16[]) array;
			for (int i = 0; i < cast_array.length; i++)
			{
				cast_array[i] = readLongDouble16Primitive();
			}
			return array;
		}
		clazzi = (new LongDouble_12()).getClass();
		if (clazz == clazzi)
		{
			LongDouble_12[] cast_array = (LongDouble_12[]) array;
			for (int i = 0; i < cast_array.length; i++)
			{
				cast_array[i] = readLongDouble12Primitive();
			}
			return array;
		}
		clazzi = (new LongDouble_8()).getClass();
		if (clazz == clazzi)
		{
			LongDouble_8[] cast_array = (LongDouble_8[]) array;
			for (int i = 0; i < cast_array.length; i++)
			{
				cast_array[i] = readLongDouble8Primitive();
			}
			return array;
		}

		// other
		String emptyString = "";
		// init ends

		// object: nested array dimension
		if (!(clazz.isPrimitive()) && !(clazz == emptyString.getClass()))
		{
			// Any other class is an inner array type. Each slot is filled by a recursive
			// createArray call for the next dimension, which reads that sub-array's elements from
			// the stream.
			Object[] cast_array = (Object[]) array;
			for (int i = 0; i < cast_array.length; i++)
			{
				cast_array[i] = createArray(array, type, nbDims, dims, index);
			}
			return array;
		}

		// The primitive branches read untagged elements and fall through to the final return; the
		// element class that createArray passes decides which branch runs.
		if (clazz == boolean.class)
		{
			boolean[] cast_array = (boolean[]) array;
			for (int i = 0; i < cast_array.length; i++)
				cast_array[i] = readBooleanPrimitive();
		}

		if (clazz == byte.class)
		{
			byte[] cast_array = (byte[]) array;
			for (int i = 0; i < cast_array.length; i++)
				cast_array[i] = readBytePrimitive();
		}

		if (clazz == char.class)
		{
			char[] cast_array = (char[]) array;
			for (int i = 0; i < cast_array.length; i++)
				cast_array[i] = readCharPrimitive();
		}

		if (clazz == double.class)
		{
			double[] cast_array = (double[]) array;
			for (int i = 0; i < cast_array.length; i++)
				cast_array[i] = readDoublePrimitive();
		}

		if (clazz == float.class)
		{
			float[] cast_array = (float[]) array;
			for (int i = 0; i < cast_array.length; i++)
				cast_array[i] = readFloatPrimitive();
		}

		if (clazz == int.class)
		{
			int[] cast_array = (int[]) array;
			for (int i = 0; i < cast_array.length; i++)
				cast_array[i] = readIntPrimitive();
		}

		if (clazz == long.class)
		{
			long[] cast_array = (long[]) array;
			for (int i = 0; i < cast_array.length; i++)
				cast_array[i] = readLongPrimitive();
		}

		if (clazz == short.class)
		{
			short[] cast_array = (short[]) array;
			for (int i = 0; i < cast_array.length; i++)
				cast_array[i] = readShortPrimitive();
		}

		// string
		if (clazz == emptyString.getClass())
		{
			// Each string element still carries its own tag 9 and length.
			String[] cast_array = (String[]) array;
			for (int i = 0; i < cast_array.length; i++)
				cast_array[i] = readString();
			return array;
		}

		return array;
	}

	/**
	 * createArray()
	 */
	private Object createArray(Object array, char type, int nbDims, int[] dims,
			int index) throws ClassNotFoundException, java.io.IOException
	{
		// init
		String className = "";
		Class componentType = null;
		// index counts the dimensions already built; it equals nbDims only when nbDims is 0, in
		// which case the null array passed in is returned.
		if (index != nbDims)
		{
			// Adds one '[' per dimension below the next one; e.g. nbDims 3 at index 0 gives "[[",
			// later completed to "[[I" for type 'I'.
			for (int j = 0; j < (nbDims - index - 1); j++)
			{ // define the proper componentType
				className = className + '[';
			}
			if (index == nbDims - 1)
			{ // last dimension: create the array of the element type
				// At the deepest level the element array is allocated directly. An unlisted type
				// code leaves array and componentType null, and readArrayElements then throws
				// NullPointerException on the null class.
				switch (type)
				{
					case 'Z':
						componentType = boolean.class;
						array = new boolean[dims[index]];
						break;
					case 'B':
						componentType = byte.class;
						array = new byte[dims[index]];
						break;
					case 'S':
						componentType = short.class;
						array = new short[dims[index]];
						break;
					case 'I':
						componentType = int.class;
						array = new int[dims[index]];
						break;
					case 'J':
						componentType = long.class;
						array = new long[dims[index]];
						break;
					case 'F':
						componentType = float.class;
						array = new float[dims[index]];
						break;
					case 'D':
						componentType = double.class;
						array = new double[dims[index]];
						break;
					case 'C':
						componentType = char.class;
						array = new char[dims[index]];
						break;
					case 'W':
						String emptyString = "";
						componentType = emptyString.getClass();
						array = new String[dims[index]];
						break;
					case 'K':
						componentType = (new LongDouble_16()).getClass();
						array = new LongDouble_16[dims[index]];
						break;
					case 'L':
						componentType = (new LongDouble_12()).getClass();
						array = new LongDouble_12[dims[index]];
						break;
					case 'M':
						componentType = (new LongDouble_8()).getClass();
						array = new LongDouble_8[dims[index]];
						break;
				}
			}
			else
			{
				if (type == 'W')
					className = className + "Ljava.lang.String;";
				else if (type == 'K' || type == 'L' || type == 'M')
					className = className + "Linterfaces_.LongDouble_" + (type == 'K' ? 16 : type == 'L' ? 12 : 8) + ";";
				else
					className = className + type;
				// Class.forName resolves the JVM array name. E.g. nbDims 2 with type 'I' at index
				// 0 gives "[I", so newInstance makes an int[][] of dims[0] rows, each null until
				// readArrayElements fills it.
				componentType = Class.forName(className);
				array = java.lang.reflect.Array
						.newInstance(componentType, dims[index]);
			}
			// Elements are read depth first, so row 0 is fully read before row 1 is created.
			array = readArrayElements(array, componentType, type, nbDims, dims,
					index + 1);
			return array;
		}
		else
		{
			return array;
		}
	}

	// element type code read by readArrayTypes()
	char arrayType = (char) 0;

	private void readArrayTypes() throws java.io.IOException
	{
		// The array header is tag 10 followed by the element code as a two-byte char, stored in
		// arrayType for the caller that reads it next.
		int type = readIntPrimitive();
		if (type != 10)
		{
			throw new java.io.IOException("Array read error :: wanted : "
					+ 10 + "; read : " + type);
		}
		arrayType = readCharPrimitive();
	}

	// DEFINE SIZE HERE
	public int sizeOfLongDouble = 16;

	public final Object readArray() throws ClassNotFoundException,
			java.io.IOException
	{
		readArrayTypes();
		// The writer's code 'K' means any long double, and sizeOfLongDouble picks the Java width.
		// 16 stays 'K', 12 maps to 'L' and 8 to 'M'; any other size returns null after only the
		// header has been read.
		if (arrayType == 'K')
		{
			if (sizeOfLongDouble == 16)
				return readArray('K');
			else if (sizeOfLongDouble == 12)
				return readArray('L');
			else if (sizeOfLongDouble == 8)
				return readArray('M');
			else
				return null;
		}
		else
			return readArray(arrayType);
	}

	/**
	 * readArray and return the array
	 */
	private final Object readArray(char type) throws ClassNotFoundException,
			java.io.IOException
	{
		// define vars
		Object array = null;
		// The sizes follow the header: a 4-byte count, then one 4-byte size per dimension.
		int nbDims = readIntPrimitive();
		if (nbDims < 0)
		{
			throw new java.io.IOException(
					"Array read error :: negative dimension count : " + nbDims);
		}
		// The size array starts at most 8 long and grows only as sizes actually arrive, so a huge
		// count with a short stream ends in EOFException rather than one large allocation. E.g. a
		// count of 20 grows 8, 16, 20.
		int dims[] = new int[Math.min(nbDims, 8)];
		for (int i = 0; i < nbDims; i++)
		{
			if (i == dims.length)
			{
				int[] grown = new int[dims.length
						+ Math.min(nbDims - dims.length, dims.length)];
				System.arraycopy(dims, 0, grown, 0, dims.length);
				dims = grown;
			}
			dims[i] = readIntPrimitive();
			if (dims[i] < 0)
			{
				throw new java.io.IOException(
						"Array read error :: negative dimension size : "
								+ dims[i]);
			}
		}

		return createArray(array, type, nbDims, dims, 0);
	}

	/**
	 * readBooleanArray
	 */
	public final Object readBooleanArray() throws ClassNotFoundException,
			java.io.IOException
	{
		// Each typed array reader accepts only its own element code; otherwise it throws
		// IOException with the stream already past the header.
		readArrayTypes();

		if (arrayType != 'Z')
		{
			java.io.IOException e2 = new java.io.IOException(
					"Array error :: wanted : "
							+ 1 + " read : " + arrayType);
			throw e2;
		}
		else
			return readArray('Z');
	}

	/**
	 * readCharArray
	 */
	public final Object readCharArray() throws ClassNotFoundException,
			java.io.IOException
	{
		readArrayTypes();
		if (arrayType != 'C')
		{
			java.io.IOException e2 = new java.io.IOException(
					"Array error :: wanted : "
							+ 2 + " read : " + arrayType);
			throw e2;
		}
		else
			return readArray('C');
	}

	/**
	 * readByteArray
	 */
	public final Object readByteArray() throws ClassNotFoundException,
			java.io.IOException
	{
		readArrayTypes();

		if (arrayType != 'B')
		{
			java.io.IOException e2 = new java.io.IOException(
					"Array error :: wanted : "
							+ 0 + " read : " + arrayType);
			throw e2;
		}
		else
			return readArray('B');
	}

	/**
	 * readShortArray()
	 */
	public final Object readShortArray() throws ClassNotFoundException,
			java.io.IOException
	{
		readArrayTypes();

		if (arrayType != 'S')
		{
			java.io.IOException e2 = new java.io.IOException(
					"Array error :: wanted : "
							+ 3 + " read : " + arrayType);
			throw e2;
		}
		else
			return readArray('S');
	}

	/**
	 * readIntArray
	 */
	public final Object readIntArray() throws ClassNotFoundException,
			java.io.IOException
	{
		readArrayTypes();
		if (arrayType != 'I')
		{
			java.io.IOException e2 = new java.io.IOException(
					"Array error :: wanted : "
							+ 4 + " read : " + arrayType);
			throw e2;
		}
		else
			return readArray('I');
	}

	/**
	 * readLongArray
	 */
	public final Object readLongArray() throws ClassNotFoundException,
			java.io.IOException
	{
		readArrayTypes();

		if (arrayType != 'J')
		{
			java.io.IOException e2 = new java.io.IOException(
					"Array error :: wanted : "
							+ 5 + " read : " + arrayType);
			throw e2;
		}
		else
			return readArray('J');
	}

	/**
	 * readFloatArray
	 */
	public final Object readFloatArray() throws ClassNotFoundException,
			java.io.IOException
	{
		readArrayTypes();

		if (arrayType != 'F')
		{
			java.io.IOException e2 = new java.io.IOException(
					"Array error :: wanted : "
							+ 6 + " read : " + arrayType);
			throw e2;
		}
		else
			return readArray('F');
	}

	/**
	 * readDoubleArray
	 */
	public final Object readDoubleArray() throws ClassNotFoundException,
			java.io.IOException
	{
		readArrayTypes();
		if (arrayType != 'D')
		{
			java.io.IOException e2 = new java.io.IOException(
					"Array error :: wanted : "
							+ 7 + " read : " + arrayType);
			throw e2;
		}
		else
			return readArray('D');
	}

	/**
	 * readLongDoubleArray
	 */
	public final Object readLongDouble16Array() throws ClassNotFoundException,
			java.io.IOException
	{
		readArrayTypes();
		// 'K' is taken as is here; sizeOfLongDouble is not consulted, unlike in readArray().
		if (arrayType != 'K')
		{
			java.io.IOException e2 = new java.io.IOException(
					"Array error :: wanted : "
							+ 7 + " read : " + arrayType);
			throw e2;
		}
		else
			return readArray('K');
	}

	/**
	 * readLongDoubleArray
	 */
	public final Object readLongDouble12Array() throws ClassNotFoundException,
			java.io.IOException
	{
		readArrayTypes();
		if (arrayType != 'L')
		{
			java.io.IOException e2 = new java.io.IOException(
					"Array error :: wanted : "
							+ 7 + " read : " + arrayType);
			throw e2;
		}
		else
			return readArray('L');
	}

	/**
	 * readLongDoubleArray
	 */
	public final Object readLongDouble8Array() throws ClassNotFoundException,
			java.io.IOException
	{
		readArrayTypes();
		if (arrayType != 'M')
		{
			java.io.IOException e2 = new java.io.IOException(
					"Array error :: wanted : "
							+ 7 + " read : " + arrayType);
			throw e2;
		}
		else
			return readArray('M');
	}

	/**
	 * readStringArray
	 */
	public final Object readStringArray() throws ClassNotFoundException,
			java.io.IOException
	{
		readArrayTypes();
		if (arrayType != 'W')
		{
			java.io.IOException e2 = new java.io.IOException(
					"Array error :: wanted : "
							+ 9 + " read : " + arrayType);
			throw e2;
		}
		else
			return readArray('W');
	}

}
