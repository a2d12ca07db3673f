/*
 * Implements a JMS stream message whose body is a sequence of values, each stored as a one-byte
 * type tag followed by its payload. Writing appends encoded items to an in-memory byte stream.
 * reset() or setStreamBody switches the message to read-only mode over the finished bytes. Each
 * typed read decodes the next item, converts it, and rewinds to the item's start if the conversion
 * fails. readBytes may hand out one byte-array item over several calls, and other reads are
 * refused until that item is finished. writeBody and readBody move the body as a four-byte length
 * followed by the raw bytes.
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

import javax.jms.JMSException;
import javax.jms.MessageEOFException;
import javax.jms.MessageFormatException;
import javax.jms.MessageNotReadableException;
import javax.jms.StreamMessage;

/**
 * A StreamMessage: a sequence of typed values, each written with a type tag so it can be read back
 * as its own or a convertible type. The body is kept as a ByteArray.
 */
public class GSStreamMessageImpl
    extends GSMessageImpl
    implements StreamMessage {

    private static final long serialVersionUID = 1L;

    /**
     * These tag values are the on-wire format: renumbering them makes bodies written earlier
     * decode as the wrong type or fail as corrupt.
     */
    private static final byte T_NULL = 0, T_BOOLEAN = 1, T_BYTE = 2, T_SHORT = 3, T_CHAR = 4, T_INT = 5, T_LONG = 6,
        T_FLOAT = 7, T_DOUBLE = 8, T_STRING = 9, T_BYTES = 10;

    /**
     * Only set in write mode: startReading nulls both writer fields, and startWriting gives them
     * fresh empty instances.
     */
    private transient ByteArrayOutputStream m_bout;
    private transient DataOutputStream m_out;
    /**
     * Only used in read mode and positioned at the next unread item; in() creates it lazily if the
     * body is read-only but no reader exists yet.
     */
    private transient DataInputStream m_in;
    /** The byte array item being read in parts by readBytes, or null. */
    private transient byte[] m_pendingBytes;
    /**
     * Index of the next unread byte in m_pendingBytes; it is reset to 0 each time readBytes takes
     * a new array item.
     */
    private transient int m_pendingOffset;

    /**
     * Starts in write mode with an empty body, with no session; duplicate uses this form.
     */
    public GSStreamMessageImpl() throws JMSException {
        startWriting();
    }

    public GSStreamMessageImpl(GSSessionImpl session) throws JMSException {
        super(session, "Stream");
        startWriting();
    }

    /** Sets a received body: the message becomes read-only and readable from the start. */
    public void setStreamBody(ByteArray body) {
        // A null body becomes an empty array, so the first read throws MessageEOFException rather
        // than failing on null.
        startReading(body == null ? new byte[0] : body.getBuf());
    }

    private void startWriting() {
        m_bout = new ByteArrayOutputStream();
        m_out = new DataOutputStream(m_bout);
        m_in = null;
        m_pendingBytes = null;
        Body = null;
    }

    private void startReading(byte[] bytes) {
        Body = new ByteArray(bytes);
        // The reader wraps the same array held in Body, so getBodyBytes in read mode returns these
        // bytes without copying them.
        m_in = new DataInputStream(new ByteArrayInputStream(bytes));
        m_out = null;
        m_bout = null;
        m_pendingBytes = null;
        // Marking the body read-only is what lets in() accept reads and makes writeItem refuse
        // writes.
        setBodyRO(true);
    }

    /** @return the body bytes written so far, or the bytes being read */
    public byte[] getBodyBytes() throws JMSException {
        if (m_out != null) {
            try {
                // DataOutputStream writes straight through to m_bout, so this flush is only a
                // formality, and toByteArray then returns a snapshot of everything written so far.
                m_out.flush();
            } catch (IOException e) {
                throw new MessageFormatException(e.toString());
            }
            return m_bout.toByteArray();
        }
        // In read mode this is Body's own buffer, so callers that change the returned array also
        // change the body.
        return Body == null ? new byte[0] : ((ByteArray) Body).getBuf();
    }

    // ---------------- writing ----------------

    private void writeItem(Object value) throws JMSException {
        // Write access is checked first, so a read-only body throws before any bytes are written.
        checkBodyReadOnly();
        if (m_out == null)
            startWriting();
        try {
            if (value == null) {
                m_out.writeByte(T_NULL);
            } else if (value instanceof Boolean) {
                m_out.writeByte(T_BOOLEAN);
                m_out.writeBoolean(((Boolean) value).booleanValue());
            } else if (value instanceof Byte) {
                m_out.writeByte(T_BYTE);
                m_out.writeByte(((Byte) value).byteValue());
            } else if (value instanceof Short) {
                m_out.writeByte(T_SHORT);
                m_out.writeShort(((Short) value).shortValue());
            } else if (value instanceof Character) {
                m_out.writeByte(T_CHAR);
                m_out.writeChar(((Character) value).charValue());
            } else if (value instanceof Integer) {
                m_out.writeByte(T_INT);
                m_out.writeInt(((Integer) value).intValue());
            } else if (value instanceof Long) {
                m_out.writeByte(T_LONG);
                m_out.writeLong(((Long) value).longValue());
            } else if (value instanceof Float) {
                m_out.writeByte(T_FLOAT);
                m_out.writeFloat(((Float) value).floatValue());
            } else if (value instanceof Double) {
                m_out.writeByte(T_DOUBLE);
                m_out.writeDouble(((Double) value).doubleValue());
            } else if (value instanceof String) {
                // The string is encoded before the tag is written. A string is stored as tag,
                // four-byte length and UTF-8 bytes: "hé" encodes to 3 bytes, giving 1+4+3 = 8 body
                // bytes.
                byte[] b = ((String) value).getBytes("UTF-8");
                m_out.writeByte(T_STRING);
                m_out.writeInt(b.length);
                m_out.write(b);
            } else if (value instanceof byte[]) {
                byte[] b = (byte[]) value;
                m_out.writeByte(T_BYTES);
                // A byte array uses the same layout as a string, so a zero-length array still
                // writes 5 bytes, which is how it stays distinct from a T_NULL item.
                m_out.writeInt(b.length);
                m_out.write(b);
            } else {
                // Any other type is rejected before anything is written, so the body is left
                // unchanged.
                throw new MessageFormatException("Invalid stream message value type: " + value.getClass().getName());
            }
        } catch (IOException e) {
            JMSException jmsEx = new JMSException(e.toString());
            jmsEx.setLinkedException(e);
            throw jmsEx;
        }
    }

    public void writeBoolean(boolean value) throws JMSException { writeItem(Boolean.valueOf(value)); }

    public void writeByte(byte value) throws JMSException { writeItem(new Byte(value)); }

    public void writeShort(short value) throws JMSException { writeItem(new Short(value)); }

    public void writeChar(char value) throws JMSException { writeItem(new Character(value)); }

    /**
     * The Integer is tagged T_INT: writeInt(7) appends 5 bytes, the tag 5 followed by 00 00 00 07.
     */
    public void writeInt(int value) throws JMSException { writeItem(new Integer(value)); }

    public void writeLong(long value) throws JMSException { writeItem(new Long(value)); }

    public void writeFloat(float value) throws JMSException { writeItem(new Float(value)); }

    public void writeDouble(double value) throws JMSException { writeItem(new Double(value)); }

    public void writeString(String value) throws JMSException { writeItem(value); }

    public void writeBytes(byte[] value) throws JMSException {
        writeItem(value == null ? null : value.clone());
    }

    public void writeBytes(byte[] value, int offset, int length) throws JMSException {
        // A null array throws NullPointerException and a bad offset or length throws from the copy
        // or allocation, in each case before writeItem adds any bytes.
        byte[] part = new byte[length];
        System.arraycopy(value, offset, part, 0, length);
        writeItem(part);
    }

    public void writeObject(Object value) throws JMSException {
        writeItem(value);
    }

    // ---------------- reading ----------------

    private DataInputStream in() throws JMSException {
        // The readable state is tied to the read-only flag, not to whether m_in exists.
        if (!isBodyRO())
            throw new MessageNotReadableException("The message body is write-only; call reset() first.");
        if (m_in == null)
            m_in = new DataInputStream(new ByteArrayInputStream(getBodyBytes()));
        return m_in;
    }

    /** Reads the next item; the position is restored if the caller's conversion fails. */
    private Object readItem() throws JMSException {
        DataInputStream in = in();
        // While readBytes is partway through an array, every other read is refused; readBytes must
        // be called until it returns -1 to clear this state.
        if (m_pendingBytes != null)
            throw new MessageFormatException("A byte array item is being read with readBytes.");
        try {
            byte tag = in.readByte();
            switch (tag) {
                case T_NULL: return null;
                case T_BOOLEAN: return Boolean.valueOf(in.readBoolean());
                case T_BYTE: return new Byte(in.readByte());
                case T_SHORT: return new Short(in.readShort());
                case T_CHAR: return new Character(in.readChar());
                case T_INT: return new Integer(in.readInt());
                case T_LONG: return new Long(in.readLong());
                case T_FLOAT: return new Float(in.readFloat());
                case T_DOUBLE: return new Double(in.readDouble());
                case T_STRING: {
                    // The length prefix written by writeItem sets the array size, and readFully
                    // throws EOFException if fewer bytes remain, which is then reported as
                    // MessageEOFException.
                    byte[] b = new byte[in.readInt()];
                    in.readFully(b);
                    return new String(b, "UTF-8");
                }
                case T_BYTES: {
                    byte[] b = new byte[in.readInt()];
                    in.readFully(b);
                    return b;
                }
                default:
                    throw new MessageFormatException("Corrupt stream message body (type tag " + tag + ").");
            }
        } catch (EOFException e) {
            MessageEOFException jmsEx = new MessageEOFException("End of message body reached.");
            jmsEx.setLinkedException(e);
            throw jmsEx;
        } catch (IOException e) {
            MessageFormatException jmsEx = new MessageFormatException(e.toString());
            jmsEx.setLinkedException(e);
            throw jmsEx;
        }
    }

    private interface Conversion {
        Object convert(Object v) throws JMSException;
    }

    /** Reads the next item and converts it; on failure the item stays unread. */
    private Object read(Conversion c) throws JMSException {
        DataInputStream in = in();
        // ByteArrayInputStream ignores the read limit, and DataInputStream passes mark and reset
        // through to it, so resetTo can always rewind to this position.
        in.mark(Integer.MAX_VALUE);
        Object v = readItem();
        try {
            // Only a failure in the conversion rewinds the stream. If readItem itself throws,
            // nothing is rewound.
            return c.convert(v);
        } catch (JMSException e) {
            resetTo(in);
            throw e;
        } catch (RuntimeException e) {
            resetTo(in);
            throw e;
        }
    }

    private static void resetTo(DataInputStream in) {
        try {
            in.reset();
        } catch (IOException ignore) {
            // ByteArrayInputStream always supports reset
        }
    }

    public boolean readBoolean() throws JMSException {
        // PropertyConversion decides which stored types convert to boolean; if it throws, the item
        // is left unread so another typed read can try it.
        return ((Boolean) read(new Conversion() {
            public Object convert(Object v) throws JMSException { return Boolean.valueOf(PropertyConversion.toBoolean(v)); }
        })).booleanValue();
    }

    public byte readByte() throws JMSException {
        return ((Byte) read(new Conversion() {
            public Object convert(Object v) throws JMSException { return new Byte(PropertyConversion.toByte(v)); }
        })).byteValue();
    }

    public short readShort() throws JMSException {
        return ((Short) read(new Conversion() {
            public Object convert(Object v) throws JMSException { return new Short(PropertyConversion.toShort(v)); }
        })).shortValue();
    }

    public char readChar() throws JMSException {
        return ((Character) read(new Conversion() {
            public Object convert(Object v) throws JMSException { return new Character(PropertyConversion.toChar(v)); }
        })).charValue();
    }

    public int readInt() throws JMSException {
        return ((Integer) read(new Conversion() {
            public Object convert(Object v) throws JMSException { return new Integer(PropertyConversion.toInt(v)); }
        })).intValue();
    }

    public long readLong() throws JMSException {
        return ((Long) read(new Conversion() {
            public Object convert(Object v) throws JMSException { return new Long(PropertyConversion.toLong(v)); }
        })).longValue();
    }

    public float readFloat() throws JMSException {
        return ((Float) read(new Conversion() {
            public Object convert(Object v) throws JMSException { return new Float(PropertyConversion.toFloat(v)); }
        })).floatValue();
    }

    public double readDouble() throws JMSException {
        return ((Double) read(new Conversion() {
            public Object convert(Object v) throws JMSException { return new Double(PropertyConversion.toDouble(v)); }
        })).doubleValue();
    }

    public String readString() throws JMSException {
        return (String) read(new Conversion() {
            public Object convert(Object v) throws JMSException { return PropertyConversion.toString(v); }
        });
    }

    public Object readObject() throws JMSException {
        return read(new Conversion() {
            // The conversion returns the decoded item unchanged, so it cannot fail and the item is
            // always consumed; a T_BYTES item comes back as the array itself.
            public Object convert(Object v) { return v; }
        });
    }

    /**
     * Reads a byte array item into the buffer, in parts when the buffer is smaller. Returns the
     * number of bytes read, or -1 once the item is read completely (or is null).
     */
    public int readBytes(byte[] value) throws JMSException {
        if (m_pendingBytes == null) {
            // A new item is only read when no array is pending; if the conversion fails, read()
            // rewinds so the item stays available.
            Object item = read(new Conversion() {
                public Object convert(Object v) throws JMSException { return PropertyConversion.toBytes(v); }
            });
            // A null item is consumed here and reported as -1 right away, leaving no pending
            // state.
            if (item == null)
                return -1;
            m_pendingBytes = (byte[]) item;
            m_pendingOffset = 0;
        }
        int remaining = m_pendingBytes.length - m_pendingOffset;
        // The -1 comes on the call after the last chunk. For a 10-byte item and a 4-byte buffer,
        // the calls return 4, 4, 2 and then -1; an empty array returns -1 on the first call.
        if (remaining == 0) {
            m_pendingBytes = null;
            return -1;
        }
        int n = Math.min(remaining, value.length);
        System.arraycopy(m_pendingBytes, m_pendingOffset, value, 0, n);
        m_pendingOffset += n;
        return n;
    }

    /** Makes the body read-only and positions reading at its start. */
    public void reset() throws JMSException {
        // In write mode the bytes written so far become the body; in read mode the existing buffer
        // is reread from its start, and any partial readBytes state is dropped.
        startReading(getBodyBytes());
    }

    public void clearBody() throws JMSException {
        super.clearBody();
        // After the superclass clears its state, the body is replaced by a fresh, empty, writable
        // stream.
        startWriting();
    }

    protected Object cloneBody() {
        try {
            // Copies the current bytes so the clone's body does not share an array with this
            // message; a failure gives null rather than an exception.
            return new ByteArray(getBodyBytes().clone());
        } catch (JMSException e) {
            return null;
        }
    }

    void copyTo(GSMessageImpl msg) throws JMSException {
        super.copyTo(msg);
        GSStreamMessageImpl copy = (GSStreamMessageImpl) msg;
        if (isBodyRO()) {
            // A read-only copy starts reading at the beginning of its own Body, whatever this
            // message's read position is.
            copy.startReading(((ByteArray) copy.Body).getBuf());
        } else {
            copy.startWriting();
            try {
                // A writable copy receives this message's bytes in a new writer, so writes made
                // later on either message do not affect the other.
                copy.m_out.write(getBodyBytes());
            } catch (IOException e) {
                throw new JMSException(e.toString());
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
        // The four-byte length prefix lets readBody know exactly how many bytes to take from the
        // input.
        dataOut.writeInt(bytes.length);
        dataOut.write(bytes);
    }

    public void readBody(DataInput dataIn) throws IOException {
        byte[] bytes = new byte[dataIn.readInt()];
        dataIn.readFully(bytes);
        // The message's current read-only flag, not the incoming data, decides whether the
        // received bytes are loaded for reading or as a writable body that can be appended to.
        if (isBodyRO()) {
            startReading(bytes);
        } else {
            startWriting();
            m_out.write(bytes);
        }
    }

    GSMessageImpl duplicate() throws JMSException {
        // The duplicate is created without a session, and copyTo then fills in its header state
        // and body.
        GSStreamMessageImpl copy = new GSStreamMessageImpl();
        copyTo(copy);
        return copy;
    }
}
