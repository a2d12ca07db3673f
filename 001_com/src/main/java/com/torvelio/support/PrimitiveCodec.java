/*
 * Encodes primitives, strings, dates, decimals and byte arrays into a compact byte stream and
 * decodes them back, building every value on a variable-length integer format. Each write method
 * has a matching read method, and the pairs must be used in the same order on both sides, since
 * nothing in the stream marks the type of a value.
 */
package com.torvelio.support;

import java.math.BigDecimal;
import java.util.Date;

public class PrimitiveCodec {
    public static int version = 1;

    /**
     * The first byte carries six value bits, a sign flag 0x40 and a continue flag 0x80; later
     * bytes carry seven bits each. Negatives are stored as their complement, so -1 becomes 0 and
     * fits in the single byte 0x40. For 100, the first byte is 0x24 with 0x80 set, giving 0xA4;
     * then 0x01 carries the remaining 1, which is shifted left by six on read.
     */
    public static void writeVarInt(ByteStreamWriter out, int value) {
        int sign = 0;
        if (value < 0) {
            sign = 0x40;
            value = ~value;
        }

        byte b = (byte) (value & 0x3f | sign);
        value >>>= 6;
        while (value != 0) {
            out.writeByte((byte) (b | 0x80));
            b = (byte) (value & 0x7f);
            value >>>= 7;
        }
        out.writeByte(b);
    }

    public static int readVarInt(ByteStreamReader in) {
        byte b = in.readByte();
        int sign = b & 0x40;
        int value = b & 0x3f;

        for (int pos = 6; (b & 0x80) != 0; pos += 7) {
            b = in.readByte();
            value |= (b & 0x7f) << pos;
        }

        // Undoes the complement taken on write, so a sign flag with value 0 reads back as -1.
        return sign == 0 ? value : ~value;
    }

    /**
     * Same layout as writeVarInt; a long needs at most ten bytes, six bits plus nine groups of
     * seven.
     */
    public static void writeVarLong(ByteStreamWriter out, long value) {
        int sign = 0;
        if (value < 0) {
            sign = 0x40;
            value = ~value;
        }

        byte b = (byte) ((int) (value & 0x3f) | sign);
        value >>>= 6;
        while (value != 0) {
            out.writeByte((byte) (b | 0x80));
            b = (byte) ((int) (value & 0x7f));
            value >>>= 7;
        }
        out.writeByte(b);
    }

    public static long readVarLong(ByteStreamReader in) {
        byte b = in.readByte();
        int sign = b & 0x40;
        long value = b & 0x3f;

        for (int pos = 6; (b & 0x80) != 0; pos += 7) {
            b = in.readByte();
            value |= (long) (b & 0x7f) << pos;
        }

        return sign == 0 ? value : ~value;
    }

    public static void writeLongString(ByteStreamWriter out, long value) {
        writeString(out, Long.toString(value));
    }

    public static void writeString(ByteStreamWriter out, String value) {
        if (value == null) {
            // Null writes the same length 0 as an empty string, and readChars returns null for
            // length 0, so both read back as null.
            writeVarInt(out, 0);
            return;
        }
        writeChars(out, value.toCharArray());
    }

    public static void writeChars(ByteStreamWriter out, char[] chars) {
        int size = chars.length;
        writeVarInt(out, size);

        if (size > 0) {
            byte[] bytes = new byte[size];
            for (int i = 0; i < size; i++) {
                // Keeps only the low eight bits of each char, so only characters 0 to 255 survive
                // the round trip through readChars.
                bytes[i] = (byte) chars[i];
            }
            out.writeBytes(bytes, 0, size);
        }
    }

    public static BigDecimal readBigDecimal(ByteStreamReader in) {
        // Goes through the reader's own readString, not this class's readString.
        return new BigDecimal(in.readString());
    }

    public static void writeBigDecimal(ByteStreamWriter out, BigDecimal value) {
        writeString(out, value.toEngineeringString());
    }

    public static Date readDate(ByteStreamReader in) {
        long date = readVarLong(in);
        return new Date(date);
    }

    public static void writeDate(ByteStreamWriter out, Date value) {
        writeVarLong(out, value.getTime());
    }

    public static void writeFloat(ByteStreamWriter out, float value) {
        // Writes the raw IEEE bits, so a negative float, whose bit pattern is a negative int,
        // takes the complement path of writeVarInt.
        writeVarInt(out, Float.floatToIntBits(value));
    }

    public static float readFloat(ByteStreamReader in) {
        return Float.intBitsToFloat(readVarInt(in));
    }

    public static void writeDouble(ByteStreamWriter out, double value) {
        writeVarLong(out, Double.doubleToLongBits(value));
    }

    public static double readDouble(ByteStreamReader in) {
        return Double.longBitsToDouble(readVarLong(in));
    }

    public static void writeBytes(ByteStreamWriter out, byte[] value) {
        int size = value.length;
        writeVarInt(out, size);
        out.writeBytes(value, 0, size);
    }

    public static byte[] readBytes(ByteStreamReader in) {
        int size = readVarInt(in);
        byte[] value = new byte[size];
        in.readBytes(value, 0, size);
        return value;
    }

    public static String readString(ByteStreamReader in) {
        char[] chars = readChars(in);
        return chars == null ? null : new String(chars);
    }

    public static byte readByte(ByteStreamReader in) {
        byte[] value = new byte[1];
        in.readBytes(value, 0, 1);
        return value[0];
    }

    public static char[] readChars(ByteStreamReader in) {
        int size = readVarInt(in);

        if (size > 0) {
            byte[] bytes = new byte[size];
            in.readBytes(bytes, 0, size);

            char[] chars = new char[size];
            for (int i = 0; i < size; i++) {
                chars[i] = (char) (bytes[i] & 0xff);
            }

            return chars;
        }
        return null;
    }
}
