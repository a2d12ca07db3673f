/*
 * Encodes an ExternalEntry into a compact byte array and decodes such bytes back into an entry,
 * using PrimitiveCodec for varints, strings, floats, dates and decimals. toBytes drives
 * writeEntry, which writes a fixed header (codec version, class name, routing and primary-key
 * names, template version, uid, a constant, field count, superclass names, flags) followed by one
 * record per field. fromBytes reads the header and records in exactly that order, so any change to
 * one side must be mirrored in the other. writeValue and readValue share one numbering of scalar
 * type ids, and the private readers rebuild typed arrays element by element.
 */
package com.torvelio.support;

import com.torvelio.core.client.ClientUIDHandler;
import com.torvelio.core.client.ExternalEntry;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds only static members, so it keeps no state between calls and each call works on its own
 * streams.
 */
public class PortableEntrySerializer
{

    private static final Logger logger = Logger.getLogger("com.mileren.core.common");

    /**
     * These bit values are ORed into the single flags varint; the reader tests each bit with a
     * mask, so the values must stay distinct powers of two.
     */
    private static final int FLAG_REPLICATABLE = 1;
    private static final int FLAG_FIFO = 2;
    private static final int FLAG_TRANSIENT = 4;
    private static final int FLAG_UNUSED_8 = 8;
    private static final int FLAG_UID_DIRECT = 16;
    private static final int FLAG_HAS_NAMES = 32;
    private static final int FLAG_HAS_TYPES = 64;
    private static final int FLAG_HAS_VALUES = 128;

    /**
     * Writes only values, not names or types, so the reading side must already know the field
     * layout; the field count comes from the length of the values array.
     */
    public static byte[] toBytes(ExternalEntry entry) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            writeEntry(entry.getUID(), entry, entry.getVersionID(), entry.getFieldsValues().length,
                    entry.getFieldsValues(), false, false, true, byteArrayOutputStream);
        } catch (Exception e) {
            e.printStackTrace();
            // The original exception is kept as the cause; the cast is needed because initCause
            // returns Throwable.
            throw (IOException) new IOException(e.toString()).initCause(e);
        }

        return byteArrayOutputStream.toByteArray();
    }


    /**
     * Fills the given entry in place rather than returning a new one; header fields are applied as
     * they are read, so an exception partway leaves the entry partly updated.
     */
    public static void fromBytes(byte[] buff, ExternalEntry entry) throws Exception {
        Object[] newFieldsValues = null;
        String[] fldsNames = null;
        String[] fldsTypes = null;

        ByteArrayInputStream bc = new ByteArrayInputStream(buff);
        ByteStreamReader reader = new ByteStreamReader(bc);

        // Version
        int version = PrimitiveCodec.readVarInt(reader);

        // Class name
        String className = PrimitiveCodec.readString(reader);
        entry.setClassName(className);

        // Routing field name
        String routingColName = PrimitiveCodec.readString(reader);
        // Primary key name
        String primaryKeyColName = PrimitiveCodec.readString(reader);

        // templateid
        int entry_VersionId = PrimitiveCodec.readVarInt(reader);
        // The writer stores the entry's own version here, and -1 means the entry keeps whatever
        // version it already has.
        if (entry_VersionId != -1)
            entry.setVersionID(entry_VersionId);

        // uid
        String uid = PrimitiveCodec.readString(reader);
        // An empty uid is only logged; like a null uid it is never applied, because the assignment
        // below requires a length above zero.
        if (uid != null && uid.length() == 0) {
            if (logger.isLoggable(Level.INFO))
                logger.log(Level.INFO, "Zero length uid");
        }

        // fields count
        PrimitiveCodec.readVarInt(reader);

        // Actual fields count
        int actualFieldsCount = PrimitiveCodec.readVarInt(reader);

        // Get Super classes names
        int superClassesCount = checkCount(PrimitiveCodec.readVarInt(reader), buff);
        // The count is bounded by the buffer size before the array is allocated, so a corrupt
        // value such as 1000000 in a 40-byte buffer fails with IOException instead of a huge
        // allocation.
        String[] superClassesNames = new String[superClassesCount];
        for (int i = 0; i < superClassesCount; i++)
        {
            String superClassName = PrimitiveCodec.readString(reader);
            superClassesNames[i] = superClassName;
        }
        // Superclass names are applied before the flags are read, so they are set even when a
        // later step throws.
        entry.setSuperClassesNames(superClassesNames);
        //flags
        int flags = PrimitiveCodec.readVarInt(reader);

        // Flags only switch properties on; a clear bit leaves the entry's current setting
        // untouched.
        if ((flags & FLAG_FIFO) > 0)
            entry.setFifo(true);

        if ((flags & FLAG_REPLICATABLE) > 0)
            entry.setReplicatable(true);

        if ((flags & FLAG_TRANSIENT) > 0)
            entry.makeTransient();

        // With bit 16 set the stored string is used as the uid directly; otherwise it is combined
        // with the class name by ClientUIDHandler.createUIDFromName.
        boolean compactedUid = ((flags & FLAG_UID_DIRECT) > 0) ? true : false;
        if (uid != null && uid.length() > 0)
        {
            if( compactedUid )
                entry.setUID( uid );
            else
                entry.setUID( ClientUIDHandler.createUIDFromName( uid, className ));
        }

        boolean hasFieldNames = ((flags & FLAG_HAS_NAMES) > 0) ? true : false;
        boolean hasFieldTypes = ((flags & FLAG_HAS_TYPES) > 0) ? true : false;
        boolean hasFieldValues = ((flags & FLAG_HAS_VALUES) > 0) ? true : false;

        // The field count is validated only when some per-field section will be read, since only
        // then are arrays sized from it.
        if (hasFieldNames || hasFieldTypes || hasFieldValues)
            checkCount(actualFieldsCount, buff);

        // field names
        if (hasFieldNames)
            fldsNames = new String[actualFieldsCount];

        // field types
        if (hasFieldTypes)
            fldsTypes = new String[actualFieldsCount];

        // fields values...
        if (hasFieldValues)
            newFieldsValues = new Object[actualFieldsCount];

        // Each field's name, type and value are interleaved in one record, matching the writer's
        // loop, so the sections cannot be read as separate blocks.
        for (int i = 0; i < actualFieldsCount; ++i) {

            if (hasFieldNames)
                fldsNames[i] = PrimitiveCodec.readString(reader);

            if (hasFieldTypes)
                fldsTypes[i] = PrimitiveCodec.readString(reader);

            if (hasFieldValues) {

                // The leading type byte decides how the value is read, not any declared field
                // type.
                byte typeId = PrimitiveCodec.readByte(reader);
                //Null
                if (typeId == -1) {
                    // A null marker leaves the slot at null and moves to the next field.
                    continue;
                }
                // type ids from 50 on denote arrays
                if (typeId < 50) {
                    try {
                        // A failing scalar read is printed and swallowed, leaving that slot null
                        // while decoding continues with the next field.
                        newFieldsValues[i] = readValue(reader, typeId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    int len = PrimitiveCodec.readVarInt(reader);
                    // With a length of zero nothing more is read and the slot stays null.
                    if (len > 0) {
                        checkCount(len, buff);
                        int baseTypeId = TypeCodes.toBaseTypeId(typeId);
                        // Each case matches a base id from writeValue, for example base 2 builds
                        // an int[] and base 6 a Boolean[].
                        switch (baseTypeId) {
                            case 1:
                                newFieldsValues[i] = readStringArray(reader, len);
                                break;
                            case 2:
                                newFieldsValues[i] = readIntArray(reader, len);
                                break;
                            case 3:
                                newFieldsValues[i] = readFloatArray(reader, len);
                                break;
                            case 4:
                                newFieldsValues[i] = readDoubleArray(reader, len);
                                break;
                            case 5:
                                newFieldsValues[i] = readCharArrayArray(reader, len);
                                break;
                            case 6:
                                newFieldsValues[i] = readBooleanArray(reader, len);
                                break;
                            case 8:
                                newFieldsValues[i] = readLongArray(reader, len);
                                break;
                            case 9:
                                newFieldsValues[i] = readShortArray(reader, len);
                                break;
                            case 10:
                                newFieldsValues[i] = readDateArray(reader, len);
                                break;
                            case 11:
                                newFieldsValues[i] = readBigDecimalArray(reader, len);
                                break;
                            default:
                                // Any other base id, including 7, ends up here, and this exception
                                // is not caught, so it leaves fromBytes.
                                throw new Exception("Error");
                        }
                    }
                }
            }
        }

        // When the values flag is clear this stores null; names and types were read only to keep
        // the stream position aligned.
        entry.setFieldsValues(newFieldsValues);

        if (logger.isLoggable(Level.FINE))
            logger.log(Level.FINE, "PortableStreamFormatter - using Uid - " + uid);
    }

    // every counted element occupies at least one byte of the buffer
    private static int checkCount(int count, byte[] buff) throws IOException {
        // Rejects negative counts as well as counts larger than the whole buffer.
        if (count < 0 || count > buff.length)
            throw new IOException("Invalid element count: " + count);
        return count;
    }

    /**
     * The order of writes here is the wire format that fromBytes reads back step by step.
     */
    private static void writeEntry(String uid, ExternalEntry entry, int templateId, int tempFieldsLength, Object[] fieldsValues, boolean storeNames, boolean storeTypes, boolean storeValues, ByteArrayOutputStream byteArrayOutputStream) throws Exception {
        ByteStreamWriter bc = new ByteStreamWriter(byteArrayOutputStream);
        PrimitiveCodec.writeVarInt(bc, PrimitiveCodec.version);
        PrimitiveCodec.writeString(bc, entry.getClassName());
        // write the routing field name

        PrimitiveCodec.writeString(bc, entry.getRoutingFieldName());

        // Write the primary key column name if exists
        PrimitiveCodec.writeString(bc, entry.getPrimaryKeyName());

        // Write the template version for the entry type and meta-data
        PrimitiveCodec.writeVarInt(bc, templateId);

        // write the uid
        PrimitiveCodec.writeString(bc, uid);

        // This constant fills the slot that fromBytes reads and discards just before the actual
        // field count.
        PrimitiveCodec.writeVarInt(bc, 1);

        //Write the actual fields count
        PrimitiveCodec.writeVarInt(bc, tempFieldsLength);

        //Write Super classes names
        String[] superClassesNames = entry.getSuperClassesNames();
        // A null superclass array is written as a count of zero, so it reads back as an empty
        // array.
        int len = 0;
        if (superClassesNames != null)
            len = superClassesNames.length;

        PrimitiveCodec.writeVarInt(bc, len);
        if (superClassesNames != null)
            for (int i = 0; i < len; i++)
                PrimitiveCodec.writeString(bc, superClassesNames[i]);

        //Write entry flags
        int flags = 0;
        // Only the three entry properties and the three section bits are set here, so bit 16 is
        // never written and the reader always takes the createUIDFromName path for uids from this
        // writer.
        if (entry.isFifo())
            flags |= FLAG_FIFO;
        if (entry.isTransient())
            flags |= FLAG_TRANSIENT;
        if (entry.isReplicatable())
            flags |= FLAG_REPLICATABLE;
        if (storeNames)
            flags |= FLAG_HAS_NAMES;
        if (storeTypes)
            flags |= FLAG_HAS_TYPES;
        if (storeValues)
            flags |= FLAG_HAS_VALUES;

        PrimitiveCodec.writeVarInt(bc, flags);

        // Iterates up to tempFieldsLength, so the names, types and values arrays must each have at
        // least that many elements when their section is enabled.
        for (int i = 0; i < tempFieldsLength; i++) {
            //Write field names
            if (storeNames)
                PrimitiveCodec.writeString(bc, entry.getFieldsNames()[i]);
            //Write field types
            if (storeTypes)
                PrimitiveCodec.writeString(bc, entry.getFieldsTypes()[i]);
            //Write field values
            if (storeValues) {
                // A null value is written as the single byte -1 with no payload, which the reader
                // turns back into a null slot.
                if (fieldsValues[i] == null) {
                    bc.writeByte((byte) -1);
                    continue;
                } else {
                    // The type code comes from the entry's declared field type, not from the
                    // runtime class of the value, so the cast inside writeValue fails if the two
                    // disagree.
                    int typeCode = TypeCodes.getTypeIdByClassName(entry.m_FieldsTypes[i]);
                    bc.writeByte((byte) typeCode);
                    if (typeCode < 50)
                        writeValue(bc, typeCode, fieldsValues[i]);
                    else {
                        if (fieldsValues[i] == null)
                            continue;
                        int baseType = TypeCodes.toBaseTypeId(typeCode);
                        //write array length
                        Object arrayValue = fieldsValues[i];
                        // Reflection lets one path handle both primitive arrays such as int[] and
                        // object arrays such as Boolean[].
                        int arrayLength = Array.getLength(arrayValue);
                        PrimitiveCodec.writeVarInt(bc, arrayLength);
                        for (int ii = 0; ii < arrayLength; ii++) {
                            Object val = Array.get(arrayValue, ii);
                            // Primitive array elements are boxed by Array.get and are never null,
                            // so -1 markers arise only from object arrays such as String[] or
                            // Date[].
                            if (val == null) {
                                bc.writeByte((byte) -1);
                                continue;
                            }

                            // Each element carries its own base id; for int[]{7, 9} this writes
                            // the array code, length 2, then base id 2 before each of the two
                            // values.
                            bc.writeByte((byte) baseType);
                            writeValue(bc, baseType, val);
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes only the payload; callers write the type id byte themselves before calling.
     */
    public static void writeValue(ByteStreamWriter bc, int typeId, Object value) throws Exception {
        switch (typeId) {
            case 1: {
                PrimitiveCodec.writeString(bc, (String) value);
                break;
            }
            case 2: {
                PrimitiveCodec.writeVarInt(bc, ((Integer) value).intValue());
                break;
            }
            case 3: {
                PrimitiveCodec.writeFloat(bc, ((Float) value).floatValue());
                break;
            }
            case 4: {
                PrimitiveCodec.writeDouble(bc, ((Double) value).doubleValue());
                break;
            }
            case 5: {
                // Only the low eight bits of the char are written, and readValue widens the byte
                // back with a 0xff mask, so 'A' (65) comes back as 'A'.
                bc.writeByte((byte) ((Character) value).charValue());
                break;
            }
            case 6: {
                // Booleans are stored as varint 1 or 0 rather than as a raw byte.
                boolean val = ((Boolean) value).booleanValue() ? true : false;
                PrimitiveCodec.writeVarInt(bc, val ? 1 : 0);
                break;
            }
            case 7: {
                bc.writeByte(((Byte) value).byteValue());
                break;
            }
            case 8: {
                PrimitiveCodec.writeVarLong(bc, ((Long) value).longValue());
                break;
            }
            case 9: {
                // Any Number is accepted and narrowed to int, so a Short such as 300 is written as
                // the int 300.
                PrimitiveCodec.writeVarInt(bc, ((Number) value).intValue());
                break;
            }
            case 10: {
                PrimitiveCodec.writeDate(bc, (Date) value);
                break;
            }
            case 11: {
                PrimitiveCodec.writeBigDecimal(bc, (BigDecimal) value);
                break;
            }
            default: {
                throw new Exception("Unsupported primitive type");
            }
        }
    }

    /**
     * Boxes every scalar result, so callers unbox or cast according to the type id they passed.
     */
    public static Object readValue(ByteStreamReader reader, int typeId) throws Exception {
        switch (typeId) {
            case 1: {
                return PrimitiveCodec.readString(reader);
            }
            case 2: {
                return Integer.valueOf(PrimitiveCodec.readVarInt(reader));
            }
            case 3: {
                return Float.valueOf(PrimitiveCodec.readFloat(reader));
            }
            case 4: {
                return Double.valueOf(PrimitiveCodec.readDouble(reader));
            }
            case 5: {
                byte b = reader.readByte();
                // The mask keeps the byte unsigned, so byte -1 becomes char 255 rather than a
                // negative value.
                return Character.valueOf((char) (b & 0xff));
            }
            case 6: {
                int bool = PrimitiveCodec.readVarInt(reader);
                // Any positive varint reads as true, so both 1 and 2 decode to true.
                return bool > 0 ? true : false;
            }
            case 7: {
                return Byte.valueOf(PrimitiveCodec.readByte(reader));
            }
            case 8: {
                long val = PrimitiveCodec.readVarLong(reader);
                return Long.valueOf(val);
            }
            case 9: {
                // Type 9 comes back as Integer; readShortArray narrows it with shortValue.
                int dat = PrimitiveCodec.readVarInt(reader);
                return Integer.valueOf(dat);
            }
            case 10: {
                return PrimitiveCodec.readDate(reader);
            }
            case 11: {
                return PrimitiveCodec.readBigDecimal(reader);
            }

            default: {
                throw new Exception("Unsupported primitive type: " + typeId);
            }
        }
    }

    /**
     * The element type byte is passed straight to readValue, so an element whose byte is not 2
     * fails the cast, is printed, and leaves that element at zero.
     */
    private static int[] readIntArray(ByteStreamReader reader, int len) {
        int[] array = new int[len];
        byte baseTypeId = 2;
        for (int i = 0; i < len; i++) {
            // the element type byte precedes each element; a null marker leaves the element at zero
            baseTypeId = reader.readByte();
            try {
                array[i] = (Integer) readValue(reader, baseTypeId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return array;
    }

    /**
     * Shorts travel as int varints, so the Integer from readValue is cast first and then narrowed.
     */
    private static short[] readShortArray(ByteStreamReader reader, int len) {
        short[] array = new short[len];
        byte baseTypeId = 9;
        for (int i = 0; i < len; i++) {
            baseTypeId = reader.readByte();
            try {
                array[i] = ((Integer) readValue(reader, baseTypeId)).shortValue();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return array;
    }

    /**
     * Elements are read as variable-length longs, matching writeValue's case 8.
     */
    private static long[] readLongArray(ByteStreamReader reader, int len) {
        long[] array = new long[len];
        byte baseTypeId = 8;
        for (int i = 0; i < len; i++) {
            baseTypeId = reader.readByte();
            try {
                array[i] = (Long) readValue(reader, baseTypeId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return array;
    }

    /**
     * Unlike the primitive readers, a null marker here leaves a null String, so null elements
     * round-trip.
     */
    private static String[] readStringArray(ByteStreamReader reader, int len) {
        String[] array = new String[len];
        byte baseTypeId = 1;
        for (int i = 0; i < len; i++) {
            baseTypeId = reader.readByte();
            try {

                array[i] = (String) readValue(reader, baseTypeId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return array;
    }

    /**
     * A wrong or null element byte leaves the element at 0.0f after the exception is printed.
     */
    private static float[] readFloatArray(ByteStreamReader reader, int len) {
        float[] array = new float[len];
        byte baseTypeId = 3;
        for (int i = 0; i < len; i++) {
            baseTypeId = reader.readByte();
            try {
                array[i] = (Float) readValue(reader, baseTypeId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return array;
    }

    /**
     * Same per-element pattern as the float reader, with 0.0 as the value left by a failed
     * element.
     */
    private static double[] readDoubleArray(ByteStreamReader reader, int len) {
        double[] array = new double[len];
        byte baseTypeId = 4;
        for (int i = 0; i < len; i++) {
            baseTypeId = reader.readByte();

            try {
                array[i] = (Double) readValue(reader, baseTypeId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return array;
    }

    /**
     * A null marker leaves a null BigDecimal element, so nulls written by the writer come back as
     * nulls.
     */
    private static BigDecimal[] readBigDecimalArray(ByteStreamReader reader, int len) {
        BigDecimal[] array = new BigDecimal[len];
        byte baseTypeId = 11;
        for (int i = 0; i < len; i++) {
            baseTypeId = reader.readByte();

            try {
                array[i] = (BigDecimal) readValue(reader, baseTypeId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return array;
    }

    /**
     * Builds a char[] from one-byte chars; a failed element stays at the zero char.
     */
    private static char[] readCharArrayArray(ByteStreamReader reader, int len) {
        char[] array = new char[len];
        byte baseTypeId = 5;
        for (int i = 0; i < len; i++) {
            baseTypeId = reader.readByte();
            try {
                array[i] = (Character) readValue(reader, baseTypeId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return array;
    }

    /**
     * Returns Boolean[] rather than boolean[], so a null marker leaves a null element instead of
     * false.
     */
    private static Boolean[] readBooleanArray(ByteStreamReader reader, int len) {
        Boolean[] array = new Boolean[len];
        byte baseTypeId = 6;
        for (int i = 0; i < len; i++) {
            baseTypeId = reader.readByte();
            try {
                array[i] = (Boolean) readValue(reader, baseTypeId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return array;
    }

    /**
     * A null marker leaves a null Date element, matching the -1 the writer emits for null Date
     * entries.
     */
    private static java.util.Date[] readDateArray(ByteStreamReader reader, int len) {
        java.util.Date[] array = new java.util.Date[len];
        byte baseTypeId = 10;
        for (int i = 0; i < len; i++) {
            baseTypeId = reader.readByte();
            try {
                array[i] = (java.util.Date) readValue(reader, baseTypeId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return array;
    }

}
