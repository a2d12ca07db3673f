/*
 * Wrapper around a byte array that never holds null. The constructor and setBuf both replace null
 * with an empty array, so length() and toString() need no null check.
 */
package com.torvelio.jms.utils;

import java.io.Serializable;

/**
 * A serializable byte buffer: the body of bytes and stream messages as it is kept in the
 * space entry (field message_body).
 */
public class ByteArray implements Serializable {

    private static final long serialVersionUID = 1L;

    private byte[] buf;

    public ByteArray() {
        this(new byte[0]);
    }

    public ByteArray(byte[] buf) {
        this.buf = (buf != null) ? buf : new byte[0];
    }

    /** @return the bytes held (not a copy) */
    public byte[] getBuf() {
        return buf;
    }

    public void setBuf(byte[] buf) {
        // Keeps the caller's array itself, so later changes to that array show through this
        // object.
        this.buf = (buf != null) ? buf : new byte[0];
    }

    public int length() {
        return buf.length;
    }

    public String toString() {
        return "ByteArray[" + buf.length + " bytes]";
    }
}
