/*
 * Implements the JMS map message on the shared message base: the body is a HashMap from non-empty
 * names to values. Every setter funnels through put(), which enforces the read-only body flag and
 * the name rule. Getters look the name up and hand the raw value to PropertyConversion for the
 * typed read. Byte arrays are copied on the way in and on the way out, so callers never share the
 * stored array. duplicate() builds an empty instance and lets the base copyTo fill it, with
 * cloneBody() providing a new map.
 */
package com.torvelio.jms;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;

import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.MessageFormatException;

/**
 * A MapMessage: the body is a HashMap of names to primitive wrappers, Strings and byte arrays.
 */
public class GSMapMessageImpl
    extends GSMessageImpl
    implements MapMessage {

    private static final long serialVersionUID = 1L;

    public GSMapMessageImpl() throws JMSException {
        // Used by duplicate() and for deserialization; no session or message type is set here, and
        // the type stays null until copyTo() or readExternal() sets it.
        Body = new HashMap();
    }

    public GSMapMessageImpl(GSSessionImpl session) throws JMSException {
        this(session, null);
    }

    public GSMapMessageImpl(GSSessionImpl session, HashMap map) throws JMSException {
        super(session, "Map");
        // A map that is passed in becomes the body directly, without being copied.
        Body = map != null ? map : new HashMap();
    }

    private HashMap map() {
        // Body may be null when it is assigned from outside or read back as null; a fresh empty
        // map is then installed so every accessor keeps working.
        if (Body == null)
            Body = new HashMap();
        return (HashMap) Body;
    }

    private void put(String name, Object value) throws JMSException {
        // The read-only check comes first, so a received message throws
        // MessageNotWriteableException even for a bad name; a null or empty name throws
        // IllegalArgumentException.
        checkBodyReadOnly();
        if (name == null || name.length() == 0)
            throw new IllegalArgumentException("Map message names must not be null or empty.");
        map().put(name, value);
    }

    public boolean getBoolean(String name) throws JMSException {
        return PropertyConversion.toBoolean(map().get(name));
    }

    public byte getByte(String name) throws JMSException {
        return PropertyConversion.toByte(map().get(name));
    }

    public short getShort(String name) throws JMSException {
        return PropertyConversion.toShort(map().get(name));
    }

    public char getChar(String name) throws JMSException {
        return PropertyConversion.toChar(map().get(name));
    }

    public int getInt(String name) throws JMSException {
        return PropertyConversion.toInt(map().get(name));
    }

    public long getLong(String name) throws JMSException {
        return PropertyConversion.toLong(map().get(name));
    }

    public float getFloat(String name) throws JMSException {
        return PropertyConversion.toFloat(map().get(name));
    }

    public double getDouble(String name) throws JMSException {
        return PropertyConversion.toDouble(map().get(name));
    }

    public String getString(String name) throws JMSException {
        return PropertyConversion.toString(map().get(name));
    }

    public byte[] getBytes(String name) throws JMSException {
        byte[] b = PropertyConversion.toBytes(map().get(name));
        // Returns a copy, so changes made by the caller do not reach the stored value; null stays
        // null.
        return b == null ? null : b.clone();
    }

    public Object getObject(String name) throws JMSException {
        Object v = map().get(name);
        return v instanceof byte[] ? ((byte[]) v).clone() : v;
    }

    public Enumeration getMapNames() throws JMSException {
        // The enumeration walks the live key set of the body map, not a copy.
        return Collections.enumeration(map().keySet());
    }

    public void setBoolean(String name, boolean value) throws JMSException {
        put(name, Boolean.valueOf(value));
    }

    public void setByte(String name, byte value) throws JMSException {
        put(name, new Byte(value));
    }

    public void setShort(String name, short value) throws JMSException {
        put(name, new Short(value));
    }

    public void setChar(String name, char value) throws JMSException {
        put(name, new Character(value));
    }

    public void setInt(String name, int value) throws JMSException {
        put(name, new Integer(value));
    }

    public void setLong(String name, long value) throws JMSException {
        put(name, new Long(value));
    }

    public void setFloat(String name, float value) throws JMSException {
        put(name, new Float(value));
    }

    public void setDouble(String name, double value) throws JMSException {
        put(name, new Double(value));
    }

    public void setString(String name, String value) throws JMSException {
        put(name, value);
    }

    public void setBytes(String name, byte[] value) throws JMSException {
        put(name, value == null ? null : value.clone());
    }

    public void setBytes(String name, byte[] value, int offset, int length) throws JMSException {
        byte[] part = new byte[length];
        // Copies length bytes starting at offset; for example, offset 2 and length 3 on a 10-byte
        // array store bytes 2, 3 and 4. A range past the end makes System.arraycopy throw
        // IndexOutOfBoundsException before anything is stored.
        System.arraycopy(value, offset, part, 0, length);
        put(name, part);
    }

    public void setObject(String name, Object value) throws JMSException {
        // Null is allowed and is stored under the name; Character and byte[] are accepted here,
        // although setObjectProperty in the base rejects them.
        if (value != null && !(value instanceof Boolean || value instanceof Number || value instanceof Character
                               || value instanceof String || value instanceof byte[]))
            throw new MessageFormatException("Invalid map message value type: " + value.getClass().getName());
        put(name, value instanceof byte[] ? ((byte[]) value).clone() : value);
    }

    public boolean itemExists(String name) throws JMSException {
        // True also for a name stored with a null value, since this tests the key rather than the
        // value.
        return map().containsKey(name);
    }

    public void clearBody() throws JMSException {
        // The base sets Body to null and resets the read-only flag; the new empty map then
        // replaces that null.
        super.clearBody();
        Body = new HashMap();
    }

    protected Object cloneBody() {
        // Shallow copy: the duplicate gets its own map, but byte arrays stored as values are
        // shared by both messages.
        return Body == null ? null : new HashMap((HashMap) Body);
    }

    GSMessageImpl duplicate() throws JMSException {
        // The copy starts from the no-argument constructor; copyTo then sets type, headers,
        // properties, flags and a new body map.
        GSMapMessageImpl copy = new GSMapMessageImpl();
        copyTo(copy);
        return copy;
    }
}
