/*
 * Collects the values of a reply or a callback command in a growable byte buffer, using
 * BinaryFormat encodings that match PbsInputStream's readers one for one.
 */
package com.mileren.serialization.pbs;

import java.io.ByteArrayOutputStream;
import java.util.UUID;

/**
 * Builds a reply (or a callback command) for the native side, in the encoding PbsInputStream
 * reads.
 */
public class PbsOutputStream extends ByteArrayOutputStream {

    public PbsOutputStream() {
        super();
    }

    public void writeByte(byte b) {
        BinaryFormat.writeByte(this, b);
    }

    public void writeBoolean(boolean b) {
        BinaryFormat.writeBoolean(this, b);
    }

    public void writeShort(short s) {
        BinaryFormat.writeShort(this, s);
    }

    public void writeInt(int i) {
        BinaryFormat.writeInt(this, i);
    }

    public void writeLong(long l) {
        BinaryFormat.writeLong(this, l);
    }

    public void writeFloat(float f) {
        BinaryFormat.writeFloat(this, f);
    }

    public void writeDouble(double d) {
        BinaryFormat.writeDouble(this, d);
    }

    public void writeChar(char c) {
        BinaryFormat.writeChar(this, c);
    }

    /**
     * A null string is written as the empty string.
     */
    public void writeString(String s) {
        // Because of this mapping, the reader cannot tell a null from an empty string.
        BinaryFormat.writeString(this, s == null ? "" : s);
    }

    public void writeUUID(UUID uuid) {
        // The uuid must not be null, since its bits are read directly. It is converted to UUID_
        // for BinaryFormat.
        BinaryFormat.writeUUID(this, new net.sf.retrotranslator.runtime.java.util.UUID_(
                uuid.getMostSignificantBits(), uuid.getLeastSignificantBits()));
    }
}
