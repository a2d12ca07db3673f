/*
 * Keeps a bytes-message body in one of two modes. In writing mode, data goes through a
 * DataOutputStream into a growing buffer and Body is null. In reading mode, Body holds a
 * ByteArray, a DataInputStream reads from its buffer, and the body is marked read-only.
 * startWriting and startReading switch between the modes. getBodyBytes supplies the bytes in
 * either mode and feeds reset, copying, cloning and the writeBody/readBody wire form. Read methods
 * require read-only mode and turn an IOException into MessageEOFException at the end of the body,
 * or MessageFormatException otherwise.
 */
package com.torvelio.jms;

import com.torvelio.jms.utils.ByteArray;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.MessageEOFException;
import javax.jms.MessageFormatException;
import javax.jms.MessageNotReadableException;

/**
 * A BytesMessage: a stream of uninterpreted bytes. Written while the body is writable; reset()
 * (or receiving) makes it read-only and readable from the start. The body is kept as a ByteArray.
 */
public class GSBytesMessageImpl
    extends GSMessageImpl
    implements BytesMessage {

    private static final long serialVersionUID = 1L;

    /**
     * The streams are transient and are null after Java serialization, so in() rebuilds the reader
     * from getBodyBytes and out() starts a new, empty writer.
     */
    private transient ByteArrayOutputStream m_bout;
    private transient DataOutputStream m_out;
    private transient DataInputStream m_in;

    /**
     * This no-arg form has no session and starts with an empty writable body; duplicate() builds
     * its copies with it.
     */
    public GSBytesMessageImpl() throws JMSException {
        startWriting();
    }

    public GSBytesMessageImpl(GSSessionImpl session) throws JMSException {
        super(session, "Bytes");
        startWriting();
    }

    /** A message for reading the given bytes. */
    public GSBytesMessageImpl(GSSessionImpl session, byte[] body) throws JMSException {
        super(session, "Bytes");
        startReading(body);
    }

    private void startWriting() {
        m_bout = new ByteArrayOutputStream();
        m_out = new DataOutputStream(m_bout);
        m_in = null;
        // Body is cleared so that, while writing, getBodyBytes reads only from the output buffer.
        Body = null;
    }

    private void startReading(byte[] bytes) {
        Body = new ByteArray(bytes);
        // The reader reads the ByteArray's buffer; the body is marked read-only, which in()
        // requires.
        m_in = new DataInputStream(new ByteArrayInputStream(((ByteArray) Body).getBuf()));
        m_out = null;
        m_bout = null;
        setBodyRO(true);
    }

    /** @return the body bytes written so far, or the bytes being read */
    public byte[] getBodyBytes() throws JMSException {
        if (m_out != null) {
            try {
                // The stream is flushed before the buffer is copied, so the copy includes every
                // byte written.
                m_out.flush();
            } catch (IOException e) {
                throw new MessageFormatException(e.toString());
            }
            return m_bout.toByteArray();
        }
        // In read mode this returns the ByteArray's buffer; with no body at all it returns an
        // empty array.
        return Body == null ? new byte[0] : ((ByteArray) Body).getBuf();
    }

    private DataOutputStream out() throws JMSException {
        checkBodyReadOnly();
        // A writable message that has lost its writer (for example after deserialization) gets a
        // fresh, empty one.
        if (m_out == null)
            startWriting();
        return m_out;
    }

    private DataInputStream in() throws JMSException {
        // Reading is allowed only after reset() or on a message built for reading, both of which
        // set the read-only flag.
        if (!isBodyRO())
            throw new MessageNotReadableException("The message body is write-only; call reset() first.");
        if (m_in == null)
            m_in = new DataInputStream(new ByteArrayInputStream(getBodyBytes()));
        return m_in;
    }

    private static JMSException readFailure(IOException e) {
        // EOF maps to MessageEOFException so callers can tell the end of the body from a malformed
        // one; the cast gives both branches the common JMSException type.
        JMSException jmsEx = (e instanceof EOFException) ? (JMSException) new MessageEOFException("End of message body reached.")
                                                          : new MessageFormatException(e.toString());
        jmsEx.setLinkedException(e);
        return jmsEx;
    }

    private static JMSException writeFailure(IOException e) {
        JMSException jmsEx = new JMSException(e.toString());
        jmsEx.setLinkedException(e);
        return jmsEx;
    }

    public long getBodyLength() throws JMSException {
        if (!isBodyRO())
            throw new MessageNotReadableException("The message body is write-only; call reset() first.");
        // Gives the length of the whole body, however much of it has already been read.
        return getBodyBytes().length;
    }

    public boolean readBoolean() throws JMSException {
        try { return in().readBoolean(); } catch (IOException e) { throw readFailure(e); }
    }

    public byte readByte() throws JMSException {
        try { return in().readByte(); } catch (IOException e) { throw readFailure(e); }
    }

    public int readUnsignedByte() throws JMSException {
        try { return in().readUnsignedByte(); } catch (IOException e) { throw readFailure(e); }
    }

    public short readShort() throws JMSException {
        try { return in().readShort(); } catch (IOException e) { throw readFailure(e); }
    }

    public int readUnsignedShort() throws JMSException {
        try { return in().readUnsignedShort(); } catch (IOException e) { throw readFailure(e); }
    }

    public char readChar() throws JMSException {
        try { return in().readChar(); } catch (IOException e) { throw readFailure(e); }
    }

    public int readInt() throws JMSException {
        try { return in().readInt(); } catch (IOException e) { throw readFailure(e); }
    }

    public long readLong() throws JMSException {
        try { return in().readLong(); } catch (IOException e) { throw readFailure(e); }
    }

    public float readFloat() throws JMSException {
        try { return in().readFloat(); } catch (IOException e) { throw readFailure(e); }
    }

    public double readDouble() throws JMSException {
        try { return in().readDouble(); } catch (IOException e) { throw readFailure(e); }
    }

    public String readUTF() throws JMSException {
        try { return in().readUTF(); } catch (IOException e) { throw readFailure(e); }
    }

    public int readBytes(byte[] value) throws JMSException {
        return readBytes(value, value.length);
    }

    public int readBytes(byte[] value, int length) throws JMSException {
        // Bounds are checked before reading, so a bad length throws IndexOutOfBoundsException even
        // at the end of the body.
        if (length < 0 || length > value.length)
            throw new IndexOutOfBoundsException("length " + length);
        try {
            // InputStream.read returns what is left, up to length: with 3 bytes left and length 10
            // it returns 3, and at the end it returns -1 instead of throwing.
            return in().read(value, 0, length);
        } catch (IOException e) {
            throw readFailure(e);
        }
    }

    public void writeBoolean(boolean value) throws JMSException {
        try { out().writeBoolean(value); } catch (IOException e) { throw writeFailure(e); }
    }

    public void writeByte(byte value) throws JMSException {
        try { out().writeByte(value); } catch (IOException e) { throw writeFailure(e); }
    }

    public void writeShort(short value) throws JMSException {
        try { out().writeShort(value); } catch (IOException e) { throw writeFailure(e); }
    }

    public void writeChar(char value) throws JMSException {
        try { out().writeChar(value); } catch (IOException e) { throw writeFailure(e); }
    }

    public void writeInt(int value) throws JMSException {
        try { out().writeInt(value); } catch (IOException e) { throw writeFailure(e); }
    }

    public void writeLong(long value) throws JMSException {
        try { out().writeLong(value); } catch (IOException e) { throw writeFailure(e); }
    }

    public void writeFloat(float value) throws JMSException {
        try { out().writeFloat(value); } catch (IOException e) { throw writeFailure(e); }
    }

    public void writeDouble(double value) throws JMSException {
        try { out().writeDouble(value); } catch (IOException e) { throw writeFailure(e); }
    }

    public void writeUTF(String value) throws JMSException {
        try { out().writeUTF(value); } catch (IOException e) { throw writeFailure(e); }
    }

    public void writeBytes(byte[] value) throws JMSException {
        try { out().write(value); } catch (IOException e) { throw writeFailure(e); }
    }

    public void writeBytes(byte[] value, int offset, int length) throws JMSException {
        try { out().write(value, offset, length); } catch (IOException e) { throw writeFailure(e); }
    }

    public void writeObject(Object value) throws JMSException {
        // Each boxed type is sent to its typed writer, so the bytes carry no type marker and must
        // be read back with the same typed calls in the same order. null and other types are
        // refused before anything is written.
        if (value instanceof Boolean) writeBoolean(((Boolean) value).booleanValue());
        else if (value instanceof Byte) writeByte(((Byte) value).byteValue());
        else if (value instanceof Short) writeShort(((Short) value).shortValue());
        else if (value instanceof Character) writeChar(((Character) value).charValue());
        else if (value instanceof Integer) writeInt(((Integer) value).intValue());
        else if (value instanceof Long) writeLong(((Long) value).longValue());
        else if (value instanceof Float) writeFloat(((Float) value).floatValue());
        else if (value instanceof Double) writeDouble(((Double) value).doubleValue());
        else if (value instanceof String) writeUTF((String) value);
        else if (value instanceof byte[]) writeBytes((byte[]) value);
        else if (value == null) throw new NullPointerException("null cannot be written to a bytes message");
        else throw new MessageFormatException("Invalid bytes message value type: " + value.getClass().getName());
    }

    /** Makes the body read-only and positions reading at its start. */
    public void reset() throws JMSException {
        // What was written so far becomes the read buffer, with the reader at offset 0; on a
        // message that is already readable, this restarts reading from the beginning.
        startReading(getBodyBytes());
    }

    public void clearBody() throws JMSException {
        super.clearBody();
        // The parent clears its own state first; then the body goes back to an empty writable
        // buffer.
        startWriting();
    }

    protected Object cloneBody() {
        try {
            // The bytes are cloned so the copy does not share this message's array; if
            // getBodyBytes fails, the body comes back null.
            return new ByteArray(getBodyBytes().clone());
        } catch (JMSException e) {
            return null;
        }
    }

    void copyTo(GSMessageImpl msg) throws JMSException {
        super.copyTo(msg);
        GSBytesMessageImpl copy = (GSBytesMessageImpl) msg;
        // A read-only copy reads from the Body that super.copyTo gave it. A writable copy gets a
        // new writer filled with this message's bytes so far.
        if (isBodyRO()) {
            copy.startReading(((ByteArray) copy.Body).getBuf());
        } else {
            copy.startWriting();
            try {
                copy.m_out.write(getBodyBytes());
            } catch (IOException e) {
                throw writeFailure(e);
            }
        }
    }

    public void writeBody(DataOutput dataOut) throws IOException {
        byte[] bytes;
        try {
            bytes = getBodyBytes();
        } catch (JMSException e) {
            throw new IOException(e.toString());
        }
        // The body goes out length-prefixed, an int count followed by the bytes, which is the form
        // readBody expects.
        dataOut.writeInt(bytes.length);
        dataOut.write(bytes);
    }

    public void readBody(DataInput dataIn) throws IOException {
        byte[] bytes = new byte[dataIn.readInt()];
        dataIn.readFully(bytes);
        // The mode already set on this object decides whether the bytes read become a readable
        // body or go into a fresh writable buffer.
        if (isBodyRO()) {
            startReading(bytes);
        } else {
            startWriting();
            m_out.write(bytes);
        }
    }

    GSMessageImpl duplicate() throws JMSException {
        // The no-arg constructor gives a writable message, which copyTo then puts into this
        // message's mode.
        GSBytesMessageImpl copy = new GSBytesMessageImpl();
        copyTo(copy);
        return copy;
    }
}
