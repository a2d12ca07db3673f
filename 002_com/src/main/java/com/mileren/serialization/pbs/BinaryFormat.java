/*
 * Static helpers that encode and decode primitives, decimals, UUIDs, dates and strings to and from
 * in-memory byte streams. Ints, longs, floats, doubles, chars, shorts and dates share one
 * variable-length scheme built in writeInt and writeLong. UUIDs use fixed eight-byte big-endian
 * halves, and strings use a length prefix followed by one byte per char. No type tags are written,
 * so a reader must call the read methods in exactly the order the writer called the matching write
 * methods.
 */
package com.mileren.serialization.pbs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.util.Date;

import net.sf.retrotranslator.runtime.java.util.UUID_;

public class BinaryFormat
{
    final public static short StreamVersion = 1;

    public static boolean readBoolean(ByteArrayInputStream str)
    {
        // Only a byte of exactly 1 reads as true; any other value reads as false.
        return str.read() == 1;
    }

    public static void writeBoolean(ByteArrayOutputStream str, boolean b)
    {
        str.write(b ? 1 : 0);
    }
    
    public static byte readByte(ByteArrayInputStream str)
    {
        return (byte)str.read();
    }

    public static void writeByte(ByteArrayOutputStream str, byte b)
    {
        str.write(b);
    }

    public static char readChar(ByteArrayInputStream str)
    {
        // Chars and shorts travel through the variable-length int encoding, so small values take
        // one byte, and the cast keeps the low 16 bits.
        return (char)readInt(str);
    }

    public static void writeChar(ByteArrayOutputStream str, char c)
    {
        writeInt(str, (int)c);
    }

    public static void writeShort(ByteArrayOutputStream str, short nData)
    {
        writeInt(str, nData);
    }

    public static short readShort(ByteArrayInputStream str)
    {
        return (short)readInt(str);
    }

    public static void writeInt(ByteArrayOutputStream str, int nData)
    {
        // The first byte holds a sign flag in bit 6 and the low 6 value bits, and each later byte
        // holds 7 more bits. Bit 7 of every byte except the last says another byte follows. For
        // example, 100 is written as 0xA4 (36 plus the continue bit) and then 0x01, while -1
        // becomes ~(-1) = 0 with the sign bit set, giving the single byte 0x40.
        byte bData = 0;

        if (nData < 0)
        {
            bData = 64;
            // handle negative numbers, convert to ones-complement
            nData = ~nData;
        }

        bData |= (byte)(nData & 0x3f);
        // nData is non-negative here, so the arithmetic shift reaches zero and the loop ends,
        // after at most five bytes for an int.
        nData >>= 6;

        while (nData != 0)
        {
            // there are more bytes to write
            bData |= (byte)0x80;
            // write out the accumulated bits
            str.write(bData);

            // Grab 7 more bits
            bData = (byte)(nData & 0x7f);
            nData >>= 7;
        }

        str.write(bData);
    }

    public static int readInt(ByteArrayInputStream str)
    {
        int b = str.read();
        // Reverses writeInt: the first byte supplies the low 6 bits, each continuation byte adds 7
        // bits at the next position, and the sign flag undoes the ones-complement at the end.
        // Reading 0xA4 and then 0x01 gives 36 | (1 << 6) = 100.
        int value = b & 0x3f;
        int cBits = 6;
        boolean fNeg = (b & 0x40) != 0;

        while ((b & 0x80) != 0)
        {
            // another byte was written
            b = str.read();
            value |= (b & 0x7f) << cBits;
            cBits += 7;
        }

        if (fNeg)
            // handle negative numbers
            value = ~value;

        return value;
    }

    public static void writeLong(ByteArrayOutputStream str, long nData)
    {
        // Same layout as writeInt, widened to 64 bits, so a long takes up to ten bytes (6 + 9 × 7
        // bits covers the 63 magnitude bits).
        byte bData = 0;

        if (nData < 0)
        {
            bData = 64;
            // handle negative numbers, convert to ones-complement
            nData = ~nData;
        }

        bData |= (byte)(nData & 0x3f);
        nData >>= 6;

        while (nData != 0)
        {
            // there are more bytes to write
            bData |= (byte)0x80;
            // write out the accumulated bits
            str.write(bData);

            // Grab 7 more bits
            bData = (byte)(nData & 0x7f);
            nData >>= 7;
        }

        str.write(bData);
    }

    public static long readLong(ByteArrayInputStream str)
    {
        int b = str.read();
        long value = b & 0x3f;
        int cBits = 6;
        boolean fNeg = (b & 0x40) != 0;

        while ((b & 0x80) != 0)
        {
            // another byte was written
            b = str.read();
            // The cast to long before shifting lets bits land past position 31; an int shift would
            // wrap at 32.
            value |= (long)(b & 0x7f) << cBits;
            cBits += 7;
        }

        if (fNeg)
            // handle negative numbers
            value = ~value;

        return value;
    }

    /**
     * Always writes exactly eight bytes, most significant first, whatever the magnitude.
     */
    private static void writeFullLong(ByteArrayOutputStream str, long nData)
    {
		str.write((byte)(nData >>> 56));
		str.write((byte)(nData >>> 48));
		str.write((byte)(nData >>> 40));
		str.write((byte)(nData >>> 32));				
		str.write((byte)(nData >>> 24));
		str.write((byte)(nData >>> 16));
		str.write((byte)(nData >>>  8));
		str.write((byte)(nData >>>  0));
    }

    private static long readFullLong(ByteArrayInputStream str)
    {
    	// Each byte is masked to 0..255 before shifting so that sign extension can't spill into
    	// higher bits, and the bytes are reassembled most significant first to match
    	// writeFullLong.
    	long result = ((long)((byte)str.read()) & 0xFF) << 56; 
		result += ((long)((byte)str.read()) & 0xFF) << 48;
		result += ((long)((byte)str.read()) & 0xFF) << 40;
		result += ((long)((byte)str.read()) & 0xFF) << 32;
		result += ((long)((byte)str.read()) & 0xFF) << 24;
		result += ((long)((byte)str.read()) & 0xFF) << 16;
		result += ((long)((byte)str.read()) & 0xFF) <<  8;
		result += ((long)((byte)str.read()) & 0xFF) <<  0;
		
		return result;
    }
    
    public static void writeFloat(ByteArrayOutputStream str, float flt)
    {
        // get uiBits = *( (unsigned int *) (&fltSrc) )
        int uiBits = Float.floatToIntBits(flt);
        // The raw IEEE 754 bit pattern goes through the variable-length int encoding, so a
        // negative float, whose sign bit is set, takes the ones-complement path.
        writeInt(str, uiBits);
    }

    public static float readFloat(ByteArrayInputStream str)
    {
        int bits = readInt(str);
        return Float.intBitsToFloat(bits);
    }

    public static void writeDouble(ByteArrayOutputStream str, double dbl)
    {
        // get lDbl = *( (unsigned long *) (&dbl) )
        long lDbl = Double.doubleToLongBits(dbl);
        // Zero costs one byte, while most other doubles keep their exponent in the high bits and
        // so need many bytes.
        writeLong(str, lDbl);
    }

    public static double readDouble(ByteArrayInputStream str)
    {
        long bits = readLong(str);
        return Double.longBitsToDouble(bits);
    }

    public static BigDecimal readDecimal(ByteArrayInputStream str)
    {
        return new BigDecimal(readString(str));
    }

    public static void writeDecimal(ByteArrayOutputStream str, BigDecimal bd)
    {
        // The decimal travels as its engineering-notation string, which the BigDecimal string
        // constructor parses back to the same numeric value.
        writeString(str, bd.toEngineeringString());
    }

    public static void writeUUID(ByteArrayOutputStream str, UUID_ uuid)
    {
        // The least significant half goes first; readUUID reads in that same order and then passes
        // the halves to the constructor as (most, least).
        writeFullLong(str, uuid.getLeastSignificantBits());
        writeFullLong(str, uuid.getMostSignificantBits());
    }

    public static UUID_ readUUID(ByteArrayInputStream str)
    {
        long least = readFullLong(str);
		long most = readFullLong(str);
		return new UUID_(most, least);
    }

    public static Date readDateTime(ByteArrayInputStream str)
    {
        long value = readLong(str);
        return new Date(value);
    }

    public static void writeDateTime(ByteArrayOutputStream str, Date date)
    {
        // Dates are stored as milliseconds since the epoch, using the variable-length long
        // encoding.
        long timestamp = date.getTime();
        writeLong(str, timestamp);
    }

    public static String readString(ByteArrayInputStream str)
    {
        int length = readInt(str);
        
        // A zero or negative length prefix yields the empty string without reading any further
        // bytes.
        if (length > 0)
        {
            // A prefix larger than the bytes left fails here, before the array is allocated.
            if (length > str.available())
                throw new IllegalArgumentException("String length " + length + " exceeds remaining stream size " + str.available());
            byte[] bytes = new byte[length];
            str.read(bytes, 0, length);
            
            char[] chars = new char[length];
            // Each byte is widened to a char in the range 0..255, which reverses the narrowing
            // done in writeString.
            for (int i = 0; i < length;)
                chars[i] = (char)(bytes[i++] & 0xFF);
            
            return new String(chars);
        }
        else
            return "";
    }

    public static void writeString(ByteArrayOutputStream str, String string)
    {
        char[] chars = string.toCharArray();
        int length = chars.length;
        // The prefix counts chars, and each char becomes exactly one byte, so it equals the byte
        // count that readString expects.
        writeInt(str, length);
                
        if (length > 0)
        {
            byte[] bytes = new byte[length];
            // The cast keeps only the low 8 bits of each char.
            for (int i = 0; i < length;)
            	bytes[i] = (byte)chars[i++];
            
            str.write(bytes, 0, length);
        }
    }
}
