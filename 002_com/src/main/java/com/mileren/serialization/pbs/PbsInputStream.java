/*
 * Reads the values of a command from a byte array in the exact order the sender wrote them. Every
 * method delegates to BinaryFormat, and each read advances the position inherited from
 * ByteArrayInputStream.
 */
package com.mileren.serialization.pbs;

import java.io.ByteArrayInputStream;
import java.util.UUID;

/**
 * Reads the values of a command sent by the native side, in the encoding of BinaryFormat (ints
 * and longs as varints, strings as length plus one byte per char). A nullable value is a boolean
 * "has value" followed by the value.
 */
public class PbsInputStream extends ByteArrayInputStream {

    /**
     * ByteArrayInputStream reads from the given array in place, so the caller must not change it
     * while a command is being read.
     */
    public PbsInputStream(byte[] buffer) {
        super(buffer);
    }

    public byte readByte() {
        return BinaryFormat.readByte(this);
    }

    public boolean readBoolean() {
        return BinaryFormat.readBoolean(this);
    }

    public short readShort() {
        return BinaryFormat.readShort(this);
    }

    public int readInt() {
        return BinaryFormat.readInt(this);
    }

    public long readLong() {
        return BinaryFormat.readLong(this);
    }

    public float readFloat() {
        return BinaryFormat.readFloat(this);
    }

    public double readDouble() {
        return BinaryFormat.readDouble(this);
    }

    public char readChar() {
        return BinaryFormat.readChar(this);
    }

    public String readString() {
        return BinaryFormat.readString(this);
    }

    /**
     * Same layout as BinaryFormat.readUUID: least significant half first.
     */
    public UUID readUUID() {
        // Converts the retrotranslator UUID_ into java.util.UUID half by half, keeping the bit
        // values unchanged.
        net.sf.retrotranslator.runtime.java.util.UUID_ uuid = BinaryFormat.readUUID(this);
        return new UUID(uuid.getMostSignificantBits(), uuid.getLeastSignificantBits());
    }

    public Long readNullableLong() {
        // The flag is true when the value is present. For example, the bytes true then 7 give 7,
        // while false gives null and no long is consumed.
        return readBoolean() ? Long.valueOf(readLong()) : null;
    }

    public Boolean readNullableBoolean() {
        // Two booleans in a row: the first says whether a value is present and the second is the
        // value. A single false means null.
        return readBoolean() ? Boolean.valueOf(readBoolean()) : null;
    }
}
