/*
 * Converts an ExternalEntry to a compact byte stream and back. Each record holds a header short,
 * the class name, the UID (an empty string when there is none), the version, a flag int and a
 * field count, then one type-code byte per field followed by that field's payload. Nested objects
 * and collections are written recursively as complete records through the shared POJO converter
 * and rebuilt the same way on read. marsh and unmarsh cache the result on a
 * MarshalledExternalEntry, and the public entry points log any RuntimeException before rethrowing
 * it.
 */
package com.mileren.serialization.pbs;

import com.mileren.converter.IPojoToEntryConverter;
import com.mileren.converter.pojo.Pojo2ExternalEntryConverter;
import com.mileren.serialization.UserDefinedClass;
import com.torvelio.core.IGSEntry;
import com.torvelio.core.client.ExternalEntry;
import com.torvelio.core.exception.internal.PBSInternalSpaceException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.sf.retrotranslator.runtime.java.util.UUID_;

/**
 * Every member is static, and each call builds its own stream. The only shared state is the logger
 * and the converter.
 */
public class PortableStreamFormatter {

    /**
     * Used at FINE to report the UID that was read, and at SEVERE by handleException.
     */
    private static final Logger _logger = java.util.logging.Logger.getLogger("com.mileren.core.common");

    //  FLAG bit masks
    private final static int BITMAP_TRANSIENT = 1;
    /**
     * Set on every write as the starting flag value. The read path tests only the transient, FIFO
     * and replicate bits.
     */
    private final static int BITMAP_UID_AUTOGENERATE = 2;
    private final static int BITMAP_FIFO = 4;
    /**
     * The four masks are distinct powers of two (1, 2, 4, 8), so they can be OR'd into one int and
     * tested independently.
     */
    private static final int BITMAP_REPLICATE = 1 << 3;

    /**
     * Turns nested values into entries on write, and entries back into POJOs on read. One instance
     * serves every call.
     */
    private static final IPojoToEntryConverter POJO_CONVERTER =
            new Pojo2ExternalEntryConverter();

    /**
     * Decodes the cached stream into the entry itself at most once. The unmarshed flag is set only
     * after fromBytes returns, so a failed decode leaves it unset and a later call tries again.
     * Entries with no stream bytes are left untouched.
     */
    public static void unmarsh(MarshalledExternalEntry marshExtEntry) {

        byte[] byteStream = marshExtEntry.getStreamBytes();

        if (!marshExtEntry.isUnMarshed() &&
                (byteStream != null)) {

            // unmarshal the underlying byte stream to the
            // wrapped external entry
            fromBytes(byteStream, marshExtEntry);

            marshExtEntry.setUnMarshed();
        }
    }

    /**
     * Encodes lazily: while stream bytes are present they are kept as they are, and field changes
     * are not re-encoded here. Returns the same object it was given.
     */
    public static MarshalledExternalEntry marsh(MarshalledExternalEntry marshExtEntry) {
        if (marshExtEntry.getStreamBytes() == null) {
            marshExtEntry.setByteStream(getBytes(marshExtEntry));
        }

        return marshExtEntry;
    }

    /**
     * Only RuntimeExceptions are caught. They are logged at SEVERE and rethrown unchanged, so
     * callers see the original exception.
     */
    public static byte[] getBytes(ExternalEntry extEntry) {
        try {
            return writeExternalSerialization(extEntry);
        } catch (RuntimeException e) {
            handleException(e);
            throw e;
        }
    }

    /**
     * Fills the given entry in place rather than creating a new one. Failures get the same
     * log-and-rethrow handling as getBytes.
     */
    public static void fromBytes(byte[] input, ExternalEntry ee) {
        try {
            readExternalSerialization(input, ee);
        } catch (RuntimeException e) {
            handleException(e);
            throw e;
        }
    }

    private static void readExternalSerialization(byte[] input, ExternalEntry ee) {
        ByteArrayInputStream reader = new ByteArrayInputStream(input);
        readExternalSerializationEx(reader, ee);
    }

    /**
     * Reads from the reader's current position and leaves it just past this record, which lets
     * readPbsStream decode nested records back to back from one stream. The order and width of
     * every item must match writeExternalSerializationEx exactly.
     */
    public static void readExternalSerializationEx(ByteArrayInputStream reader, ExternalEntry ee) {
        // The writer puts 1 here. The value is read only to advance the stream and is not checked.
        BinaryFormat.readShort(reader);

        //1 - Class Name
        String className = BinaryFormat.readString(reader);
        ee.setClassName(className);

        // The writer stores an absent UID as an empty string, so such a record leaves whatever UID
        // the target entry already has.
        String uid = BinaryFormat.readString(reader);
        if (uid.length() > 0)
            ee.setUID(uid);


        // The stored version is applied only if it is not -1 and the target's version is still 0,
        // so reading into an entry that already has a version keeps that version.
        int version = BinaryFormat.readInt(reader);
        if (version != -1 && ee.getVersion() == 0)
            ee.setVersionID(version);

        // Example: a stored value of 7 (2|1|4) makes the entry transient and FIFO, and sets
        // replicatable to false because bit 8 is clear. Transient is only ever switched on here,
        // while FIFO and replicatable are set to whatever the bits say.
        int specialFlags = BinaryFormat.readInt(reader);
        if ((specialFlags & BITMAP_TRANSIENT) != 0)
            ee.makeTransient();

        boolean isFifo = (specialFlags & BITMAP_FIFO) != 0;
        ee.setFifo(isFifo);

        boolean isReplicatable = (specialFlags & BITMAP_REPLICATE) != 0;
        ee.setReplicatable(isReplicatable);

        // Checked against the remaining bytes by readLength. Slots whose code is the null marker
        // stay null in this array.
        int fieldCount = readLength(reader);
        Object[] valuesArray = new Object[fieldCount];

        for (int i = 0; i < valuesArray.length; i++) {
            byte code = BinaryFormat.readByte(reader);

            // null value marker
            if (code == 127)
                continue;

            // Code ranges: below 48 is a single scalar, 48 is a nested object or collection, and
            // above 48 is an array. Code 49 holds the raw bytes of a user-defined class, which are
            // read as a byte array and then wrapped back into UserDefinedClass.
            if (code < 48) {
                valuesArray[i] = readPrimitiveTypeValue(reader, code);
            } else if (code == 48) {
                valuesArray[i] = readPbsStream(reader);
            } else {
                valuesArray[i] = readPrimitiveTypeArray(reader, code);
                if (code == 49)
                    valuesArray[i] = new UserDefinedClass((byte[]) valuesArray[i]);
            }
        }

        ee.setFieldsValues(valuesArray);

        // Guarded so the message string is built only when FINE logging is enabled.
        if (_logger.isLoggable(Level.FINE)) {
            _logger.log(Level.FINE,
                    new StringBuffer()
                            .append("PortableStreamFormatter - using UID - ")
                            .append(uid).toString());
        }
    }

    /**
     * Each nested object is a full record, with its own header and flags. It is decoded into a
     * fresh ExternalEntry and then converted to a POJO.
     */
    private static Object convertFromByteArrayToPojo(ByteArrayInputStream reader) {
        //convert entry to Pojo
        ExternalEntry ee = new ExternalEntry();

        readExternalSerializationEx(reader, ee);
        return POJO_CONVERTER.toPojoFromIGSEntry(ee);
    }

    /**
     * Recursive: marker 48 yields one converted object, and 62 yields a length followed by that
     * many nested items, returned as Object[]. Collections therefore come back as Object[] even
     * when an ArrayList was written. Any other marker returns null without consuming further
     * bytes.
     */
    private static Object readPbsStream(ByteArrayInputStream reader) {
        byte code = BinaryFormat.readByte(reader);

        switch (code) {
            // single pbs object
            case 48:
                return convertFromByteArrayToPojo(reader);

            // pbs collection
            case 62:
                // Validated like the field count, so a corrupt collection length throws instead of
                // allocating a huge array.
                int length = readLength(reader);
                Object[] retValue = new Object[length];
                for (int i = 0; i < retValue.length; i++) {
                    retValue[i] = readPbsStream(reader);
                }
                return retValue;
        }
        return null;
    }

    /**
     * Writes the layout read by readExternalSerializationEx. Changing the order or width of any
     * item here requires the same change there.
     */
    private static void writeExternalSerializationEx(ByteArrayOutputStream writer, ExternalEntry ee) {
        BinaryFormat.writeShort(writer, (short) 1);

        //1 - Class Name
        BinaryFormat.writeString(writer, ee.getClassName());

        //2 - UID
        if (ee.getUID() != null)
            BinaryFormat.writeString(writer, ee.getUID());
        else
            BinaryFormat.writeString(writer, "");

        //3 - Version
        BinaryFormat.writeInt(writer, ee.getVersion());

        //4 - flags
        int specialFlags = BITMAP_UID_AUTOGENERATE;   // by default uid is autogenerate
        // Flags start at the UID-autogenerate bit, so the written int is at least 2. For example,
        // a transient, replicatable entry writes 2|1|8 = 11.
        if (ee.isTransient())
            specialFlags |= BITMAP_TRANSIENT;

        if (ee.isFifo())
            specialFlags |= BITMAP_FIFO;

        if (ee.isReplicatable())
            specialFlags |= BITMAP_REPLICATE;

        BinaryFormat.writeInt(writer, specialFlags);

        //5 - field count
        //6 - field values
        Object[] values = ee.getFieldsValues();

        // The field array's length is written directly, so a null array throws
        // NullPointerException here. The reader trusts this count to size its value array.
        BinaryFormat.writeInt(writer, values.length);

        for (int i = 0; i < values.length; i++) {
            Object value = values[i];

            // A null field is written as the single marker byte 127 with no payload, which the
            // reader skips.
            if (value == null) {
                BinaryFormat.writeByte(writer, (byte) 127);
                continue;
            }

            // The code chosen from the value's runtime class decides both the payload layout
            // written here and the reader branch that decodes it.
            byte code = BinaryCommon.typetoEnum(value.getClass());
            BinaryFormat.writeByte(writer, code);

            if (code < 48) { //if basic types
                writePrimitiveTypeValue(writer, code, value);
            } else if (code == 48) // if serialized object
            {
                writePbsStream(writer, value);
            } else {
                // A user-defined class value is written as its byte content, taking the same path
                // as a plain byte array.
                if (code == 49)
                    value = ((UserDefinedClass) value).getBytes();

                writePrimitiveTypeArray(writer, code, value);
            }
        }
    }

    /**
     * Each call uses its own in-memory buffer. Nested objects are encoded through here as well and
     * then copied into the parent's buffer.
     */
    private static byte[] writeExternalSerialization(ExternalEntry ee) {
        ByteArrayOutputStream writer = new ByteArrayOutputStream();
        writeExternalSerializationEx(writer, ee);
        return writer.toByteArray();
    }

    /**
     * Object[] and ArrayList both become a 62 collection. Any other value is converted to an entry
     * and written after a 48 marker as a complete nested record. Collection elements pass through
     * this method again, so collections may nest.
     */
    private static void writePbsStream(ByteArrayOutputStream writer, Object value) {
        if (value instanceof Object[]) {
            writePBSArray(writer, (Object[]) value);
        } else if (value instanceof ArrayList) {
            writePBSArray(writer, ((ArrayList) value).toArray());
        } else {
            BinaryFormat.writeByte(writer, (byte) 48); // mark this is pbs object

            IGSEntry entry = POJO_CONVERTER.toEntry(value);

            // The converter's result is cast to ExternalEntry, so any other IGSEntry type would
            // throw ClassCastException here.
            byte[] result = writeExternalSerialization((ExternalEntry) entry);
            writer.write(result, 0, result.length);
        }
    }

    private static void writePBSArray(ByteArrayOutputStream writer, Object[] array) {
        BinaryFormat.writeByte(writer, (byte) 62); // mark this is pbs collection
        // Read back by readLength on the other side, which accepts the count only if it does not
        // exceed the bytes that remain.
        BinaryFormat.writeInt(writer, array.length); // write length
        for (int i = 0; i < array.length; i++) {
            writePbsStream(writer, array[i]);
        }
    }

    private static void writePrimitiveTypeArray(
            ByteArrayOutputStream writer,
            byte code,
            Object value) {
        // Array.getLength works on both primitive and object arrays, so one path covers every
        // array code. The element count precedes the elements.
        int length = Array.getLength(value);

        BinaryFormat.writeInt(writer, length);

        // Byte arrays (56) and user-defined class bytes (49) are copied as one block. Every other
        // element type is written one element at a time.
        switch (code) {
            case 49:
            case 56:
                writer.write((byte[]) value, 0, length);
                break;
            default:
                for (int j = 0; j < length; j++)
                    writePrimitiveTypeArrayMemeberValue(writer, code, value, j);
                break;
        }

    }

    /**
     * Reads one element by reflection, so the code must agree with the array's component type;
     * otherwise the Array accessor throws IllegalArgumentException.
     */
    private static void writePrimitiveTypeArrayMemeberValue(
            ByteArrayOutputStream writer,
            byte code,
            Object array,
            int index) {
        switch (code) {
            case 56:
            case 49: {
                byte byteValue = Array.getByte(array, index);
                BinaryFormat.writeByte(writer, byteValue);
                break;
            }
            // Each string element carries a presence byte: 127 alone for null, or 1 followed by
            // the string. readStringArray mirrors this.
            case 50: {
                String stringValue = (String) Array.get(array, index);

                if (stringValue == null) {
                    BinaryFormat.writeByte(writer, (byte) 127);
                    break;
                }

                BinaryFormat.writeByte(writer, (byte) 1);
                BinaryFormat.writeString(writer, stringValue);
                break;
            }
            case 51: {
                int intValue = Array.getInt(array, index);
                BinaryFormat.writeInt(writer, intValue);
                break;
            }
            case 52: {
                float floatValue = Array.getFloat(array, index);
                BinaryFormat.writeFloat(writer, floatValue);
                break;
            }
            case 53: {
                double doubleValue = Array.getDouble(array, index);
                BinaryFormat.writeDouble(writer, doubleValue);
                break;
            }
            case 54: {
                char charValue = Array.getChar(array, index);
                BinaryFormat.writeChar(writer, charValue);
                break;
            }
            case 55: {
                boolean booleanValue = Array.getBoolean(array, index);
                BinaryFormat.writeBoolean(writer, booleanValue);
                break;
            }
            case 57: {
                long longValue = Array.getLong(array, index);
                BinaryFormat.writeLong(writer, longValue);
                break;
            }
            case 58: {
                short shortValue = Array.getShort(array, index);
                BinaryFormat.writeInt(writer, shortValue);
                break;
            }
            case 59: {
                Date dateValue = (Date) Array.get(array, index);
                BinaryFormat.writeDateTime(writer, dateValue);
                break;
            }
            case 60: {
                BigDecimal bigDecimal = (BigDecimal) Array.get(array, index);
                BinaryFormat.writeDecimal(writer, bigDecimal);
                break;
            }
            case 61: {
                UUID_ uuidValue = (UUID_) Array.get(array, index);
                BinaryFormat.writeUUID(writer, uuidValue);
                break;
            }
            // Codes outside 49 to 61 end the write with PBSInternalSpaceException.
            default:
                throw new PBSInternalSpaceException("Unsupported primitive type: " + code);

        }

    }

    /**
     * Codes 1 to 12 are the scalar forms of the element types of array codes 50 to 61; for
     * example, 2 is Integer and 51 is int[]. The value's boxed class must match the code, or the
     * cast throws ClassCastException.
     */
    public static void writePrimitiveTypeValue(ByteArrayOutputStream writer,
                                               byte code,
                                               Object value) {
        switch (code) {
            case 1:
                BinaryFormat.writeString(writer, (String) value);
                break;
            case 2:
                BinaryFormat.writeInt(writer, (Integer) value);
                break;
            case 3:
                BinaryFormat.writeFloat(writer, (Float) value);
                break;
            case 4:
                BinaryFormat.writeDouble(writer, (Double) value);
                break;
            case 5:
                BinaryFormat.writeChar(writer, (Character) value);
                break;
            case 6:
                BinaryFormat.writeBoolean(writer, (Boolean) value);
                break;
            case 7:
                BinaryFormat.writeByte(writer, (Byte) value);
                break;
            case 8:
                BinaryFormat.writeLong(writer, (Long) value);
                break;
            case 9:
                BinaryFormat.writeInt(writer, (Short) value);
                break;
            case 10:
                BinaryFormat.writeDateTime(writer, (Date) value);
                break;
            case 11:
                BinaryFormat.writeDecimal(writer, (BigDecimal) value);
                break;
            case 12:
                BinaryFormat.writeUUID(writer, (UUID_) value);
                break;
            default:
                throw new PBSInternalSpaceException("Unsupported primitive type: " + code);
        }

    }

    /**
     * Returns the value boxed, so readInt's int comes back as an Integer. The switch must cover
     * the same codes as writePrimitiveTypeValue.
     */
    public static Object readPrimitiveTypeValue(ByteArrayInputStream reader, int code) {
        switch (code) {
            case 1:
                return BinaryFormat.readString(reader);
            case 2:
                return BinaryFormat.readInt(reader);
            case 3:
                return BinaryFormat.readFloat(reader);
            case 4:
                return BinaryFormat.readDouble(reader);
            case 5:
                return BinaryFormat.readChar(reader);
            case 6:
                return BinaryFormat.readBoolean(reader);
            case 7:
                return BinaryFormat.readByte(reader);
            case 8:
                return BinaryFormat.readLong(reader);
            case 9:
                return BinaryFormat.readShort(reader);
            case 10:
                return BinaryFormat.readDateTime(reader);
            case 11:
                return BinaryFormat.readDecimal(reader);
            case 12:
                return BinaryFormat.readUUID(reader);
            default:
                throw new PBSInternalSpaceException("Unsupported primitive type: " + code);
        }
    }

    /**
     * The length is read and checked before the switch, so even an unknown code consumes four
     * bytes before the exception is thrown.
     */
    private static Object readPrimitiveTypeArray(ByteArrayInputStream reader, byte code) {
        int length = readLength(reader);

        switch (code) {
            case 49:
            case 56:
                return readByteArray(reader, length);
            case 50:
                return readStringArray(reader, length);
            case 51:
                return readIntegerArray(reader, length);
            case 52:
                return readFloatArray(reader, length);
            case 53:
                return readDoubleArray(reader, length);
            case 54:
                return readCharArray(reader, length);
            case 55:
                return readBoolArray(reader, length);
            case 57:
                return readLongArray(reader, length);
            case 58:
                return readShortArray(reader, length);
            case 59:
                return readDateArray(reader, length);
            case 60:
                return readDecimalArray(reader, length);
            case 61:
                return readUUIDArray(reader, length);
            default:
                throw new PBSInternalSpaceException("Unknown primitive type: " + code);

        }
    }

    /**
     * Returns a count from 0 up to the number of unread bytes. For example, with 10 bytes
     * remaining, a stored length of 11 throws PBSInternalSpaceException.
     */
    private static int readLength(ByteArrayInputStream reader) {
        int length = BinaryFormat.readInt(reader);
        // every element takes at least one byte of the remaining stream
        if (length < 0 || length > reader.available())
            throw new PBSInternalSpaceException("Invalid length: " + length);
        return length;
    }

    private static int[] readIntegerArray(ByteArrayInputStream reader, int length) {
        int[] result = new int[length];

        for (int i = 0; i < length; i++)
            result[i] = BinaryFormat.readInt(reader);

        return result;
    }

    private static short[] readShortArray(ByteArrayInputStream reader, int length) {
        short[] result = new short[length];

        for (int i = 0; i < length; i++)
            result[i] = BinaryFormat.readShort(reader);

        return result;
    }

    /**
     * Reads the whole block in one call. readLength has already checked the length against the
     * available bytes.
     */
    private static byte[] readByteArray(ByteArrayInputStream reader, int length) {
        byte[] result = new byte[length];
        reader.read(result, 0, result.length);
        return result;
    }

    private static long[] readLongArray(ByteArrayInputStream reader, int length) {
        long[] result = new long[length];

        for (int i = 0; i < length; i++) {
            result[i] = BinaryFormat.readLong(reader);
        }

        return result;
    }

    /**
     * A null element was written as the marker byte 127 alone and stays null here. Any other
     * marker byte means a string follows.
     */
    private static String[] readStringArray(ByteArrayInputStream reader, int length) {
        String[] result = new String[length];

        for (int i = 0; i < length; i++) {
            byte isNull = BinaryFormat.readByte(reader);
            if (isNull == 127)
                continue;

            result[i] = BinaryFormat.readString(reader);
        }

        return result;
    }

    private static float[] readFloatArray(ByteArrayInputStream reader, int length) {
        float[] result = new float[length];

        for (int i = 0; i < length; i++)
            result[i] = BinaryFormat.readFloat(reader);

        return result;
    }

    private static double[] readDoubleArray(ByteArrayInputStream reader, int length) {
        double[] result = new double[length];

        for (int i = 0; i < length; i++)
            result[i] = BinaryFormat.readDouble(reader);

        return result;
    }

    private static BigDecimal[] readDecimalArray(ByteArrayInputStream reader, int length) {
        BigDecimal[] result = new BigDecimal[length];

        for (int i = 0; i < length; i++)
            result[i] = BinaryFormat.readDecimal(reader);

        return result;
    }

    private static UUID_[] readUUIDArray(ByteArrayInputStream reader, int length) {
        UUID_[] result = new UUID_[length];

        for (int i = 0; i < length; i++)
            result[i] = BinaryFormat.readUUID(reader);

        return result;
    }

    private static char[] readCharArray(ByteArrayInputStream reader, int length) {
        char[] result = new char[length];

        for (int i = 0; i < length; i++)
            result[i] = BinaryFormat.readChar(reader);

        return result;
    }

    /**
     * A boolean is taken as true only when its byte is exactly 1. Any other byte value reads as
     * false.
     */
    private static boolean[] readBoolArray(ByteArrayInputStream reader, int length) {
        boolean[] result = new boolean[length];

        for (int i = 0; i < length; i++)
            result[i] = (BinaryFormat.readByte(reader) == 1);

        return result;
    }

    private static Date[] readDateArray(ByteArrayInputStream reader, int length) {
        Date[] result = new Date[length];

        for (int i = 0; i < length; i++)
            result[i] = BinaryFormat.readDateTime(reader);

        return result;
    }

    /**
     * Logs at SEVERE with the cause and does not rethrow; its callers do that themselves. The same
     * message is used for both reads and writes.
     */
    private static void handleException(Exception e) {
        if (_logger.isLoggable(Level.SEVERE))
            _logger.log(Level.SEVERE, "Failed to serialize data ", e);
    }

}
