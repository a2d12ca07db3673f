/*
 * Holds the state common to all JMS message kinds: the body, a header map keyed by JMS header
 * names, a property map, the read-only flags, and delivery data such as destination, time to live
 * and reply-to entry data. Header getters read the map and fall back to JMS defaults when a header
 * is missing. Property setters all pass through one check for the read-only flag and a non-empty
 * name. Subclasses choose the body type and supply cloneBody() and duplicate(); they may also
 * override writeBody and readBody. writeExternal and readExternal carry every non-transient field
 * in a fixed order with the body last, and compareTo orders messages by timestamp and then by
 * message ID.
 */
package com.torvelio.jms;

import com.torvelio.core.client.ExternalEntry;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;

import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageFormatException;
import javax.jms.MessageNotWriteableException;

/**
 * Base of the JMS messages of the space. A message travels as an ExternalEntry of the
 * destination's class with the 17 fields {@link #m_ExtEntryFieldsNames}; the producer builds the
 * entry from this object and the consumer builds this object from the entry.
 * Headers are kept in {@link #getOptionalHeaders()} under their JMS names, properties in
 * {@link #getProperties()}.
 */
public abstract class GSMessageImpl
    extends com.torvelio.core.client.MetaDataEntry
    implements Message, Externalizable, Comparable {

    private static final long serialVersionUID = 1L;

    /** Names of the 17 fields of a message entry; see MessagePool. */
    public static final String[] m_ExtEntryFieldsNames = MessagePool.jmsMessageFieldsNames;
    /** Types of the 17 fields of a message entry; see MessagePool. */
    public static final String[] m_ExtEntryFieldsTypes = MessagePool.jmsMessageFieldsTypes;

    /** The message body; its type depends on the message kind. */
    public Object Body;

    /** Message kind as kept in field JMSType of the entry: Text, Object, Map, Bytes, Stream or Simple. */
    protected String m_msgType;

    /** Time to live given by the producer (0 = unlimited). */
    public long m_timeToLive;
    /** Class name of the entry this message was received from. */
    public String m_replyToId;
    /** Whether the message was received from a queue. */
    public boolean m_replyToQueue;
    /** The space entry this message was received from, null for a message being built. */
    public transient ExternalEntry m_externalEntry;

    /**
     * Transient and never written by writeExternal, so a deserialized message has no session until
     * setSession() is called; acknowledge() then returns without doing anything.
     */
    protected transient GSSessionImpl m_session;

    /**
     * Header values keyed by JMS header name; a missing key means the header was never set, and
     * its getter returns the default.
     */
    private HashMap optionalHeaders = new HashMap();
    private HashMap properties = new HashMap();
    /**
     * When set, every subclass setter that calls checkBodyReadOnly() throws; clearBody() resets
     * it.
     */
    private boolean bodyRO = false;
    /**
     * When set, every property setter throws; clearProperties() resets it.
     */
    private boolean propertiesRO = false;
    /**
     * Starts true: a newly built message counts as one being sent until setMessageToBeSent(false)
     * is called.
     */
    private boolean messageToBeSent = true;
    /**
     * Kept apart from the JMSDestination header and changed only through setToDestination.
     */
    private Destination toDestination;

    public GSMessageImpl() {
    }

    public GSMessageImpl(GSSessionImpl session, String type) throws JMSException {
        this.m_session = session;
        this.m_msgType = type;
    }

    /** @return the message kind (Text, Object, Map, Bytes, Stream, Simple) */
    public String getMessageType() {
        return m_msgType;
    }

    public HashMap getOptionalHeaders() {
        return optionalHeaders;
    }

    public HashMap getProperties() {
        return properties;
    }

    public void setBodyRO(boolean ro) {
        bodyRO = ro;
    }

    public boolean isBodyRO() {
        return bodyRO;
    }

    public void setPropertiesRO(boolean ro) {
        propertiesRO = ro;
    }

    public boolean isPropertiesRO() {
        return propertiesRO;
    }

    /** Marks a message that is being sent (true) or was received (false). */
    public void setMessageToBeSent(boolean toBeSent) {
        messageToBeSent = toBeSent;
    }

    public boolean isMessageToBeSent() {
        return messageToBeSent;
    }

    /** The destination the message is sent to or was received from. */
    public void setToDestination(Destination dest) {
        toDestination = dest;
    }

    public Destination getToDestination() {
        return toDestination;
    }

    void setSession(GSSessionImpl session) {
        // Reattaches a session, for example after deserialization has left m_session null.
        m_session = session;
    }

    protected void checkBodyReadOnly() throws MessageNotWriteableException {
        if (bodyRO)
            throw new MessageNotWriteableException("The message body is read-only.");
    }

    protected void checkPropertiesReadOnly() throws MessageNotWriteableException {
        if (propertiesRO)
            throw new MessageNotWriteableException("The message properties are read-only.");
    }

    /** @return a deep copy of the object made by serialization, or null for null */
    protected Serializable cloneObject(Object obj) {
        // Deep copy by an in-memory serialization round trip. An object that is not Serializable
        // makes writeObject throw an IOException, and a class missing on read-back throws
        // ClassNotFoundException; both come out as IllegalArgumentException.
        if (obj == null)
            return null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(obj);
            oos.close();
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()));
            return (Serializable) ois.readObject();
        } catch (IOException e) {
            throw new IllegalArgumentException("Object cannot be copied: " + e);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("Object cannot be copied: " + e);
        }
    }

    /** @return a copy of the body for a duplicate; subclasses with mutable bodies copy it */
    protected Object cloneBody() {
        // The base returns the same body object, so a duplicate shares it unless the subclass
        // overrides this, as the map message does.
        return Body;
    }

    /** Copies everything of this message into the given (new) message. */
    void copyTo(GSMessageImpl msg) throws JMSException {
        // Headers and properties get new maps so the copy can change them on its own, though the
        // values inside are shared; the session and the space entry are shared by reference.
        msg.Body = cloneBody();
        msg.m_msgType = m_msgType;
        msg.m_timeToLive = m_timeToLive;
        msg.m_replyToId = m_replyToId;
        msg.m_replyToQueue = m_replyToQueue;
        msg.m_externalEntry = m_externalEntry;
        msg.m_session = m_session;
        msg.optionalHeaders = new HashMap(optionalHeaders);
        msg.properties = new HashMap(properties);
        msg.bodyRO = bodyRO;
        msg.propertiesRO = propertiesRO;
        msg.messageToBeSent = messageToBeSent;
        msg.toDestination = toDestination;
    }

    /** @return a copy of this message */
    abstract GSMessageImpl duplicate() throws JMSException;

    /** Writes the body; the default writes it as one serialized object. */
    public void writeBody(DataOutput dataOut) throws IOException {
        ((ObjectOutput) dataOut).writeObject(Body);
    }

    /** Reads the body written by {@link #writeBody}. */
    public void readBody(DataInput dataIn) throws IOException {
        // A ClassNotFoundException becomes an IOException carrying only its text, to fit the
        // IOException-only signature.
        try {
            Body = ((ObjectInput) dataIn).readObject();
        } catch (ClassNotFoundException e) {
            throw new IOException(e.toString());
        }
    }

    public void writeExternal(ObjectOutput out) throws IOException {
        // The write order must match readExternal field for field, so a new field has to go at the
        // same position in both. The session and the space entry are transient and are not
        // written.
        out.writeObject(m_msgType);
        out.writeObject(optionalHeaders);
        out.writeObject(properties);
        out.writeLong(m_timeToLive);
        out.writeObject(m_replyToId);
        out.writeBoolean(m_replyToQueue);
        out.writeBoolean(bodyRO);
        out.writeBoolean(propertiesRO);
        out.writeBoolean(messageToBeSent);
        out.writeObject(toDestination);
        writeBody(out);
    }

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        // Reads the fields in the same order writeExternal wrote them, the body last through
        // readBody, which a subclass that overrides writeBody overrides to match.
        m_msgType = (String) in.readObject();
        optionalHeaders = (HashMap) in.readObject();
        properties = (HashMap) in.readObject();
        m_timeToLive = in.readLong();
        m_replyToId = (String) in.readObject();
        m_replyToQueue = in.readBoolean();
        bodyRO = in.readBoolean();
        propertiesRO = in.readBoolean();
        messageToBeSent = in.readBoolean();
        toDestination = (Destination) in.readObject();
        readBody(in);
    }

    /** Orders messages by timestamp, then by message ID (IDs of one producer grow with each send). */
    public int compareTo(Object o) {
        // Casts the argument, so comparing with anything other than a message throws
        // ClassCastException. A missing timestamp counts as 0; for example, timestamps 100 and 200
        // give -1 without looking at the IDs. With equal timestamps, the IDs are compared as
        // Strings, and a missing ID sorts first.
        GSMessageImpl other = (GSMessageImpl) o;
        long t1 = longHeader("JMSTimestamp", 0L), t2 = other.longHeader("JMSTimestamp", 0L);
        if (t1 != t2)
            return t1 < t2 ? -1 : 1;
        String id1 = (String) optionalHeaders.get("JMSMessageID");
        String id2 = (String) other.optionalHeaders.get("JMSMessageID");
        if (id1 == null)
            return id2 == null ? 0 : -1;
        return id2 == null ? 1 : id1.compareTo(id2);
    }

    private long longHeader(String name, long def) {
        // A missing or non-numeric value gives the default, so the header getters never fail on an
        // unset header.
        Object v = optionalHeaders.get(name);
        return v instanceof Number ? ((Number) v).longValue() : def;
    }

    private int intHeader(String name, int def) {
        Object v = optionalHeaders.get(name);
        return v instanceof Number ? ((Number) v).intValue() : def;
    }

    // ---------------- headers ----------------

    public String getJMSMessageID() throws JMSException {
        Object id = optionalHeaders.get("JMSMessageID");
        // Returns the text form of whatever is stored; setJMSMessageID stores the String as given,
        // null included.
        return id == null ? null : id.toString();
    }

    public void setJMSMessageID(String id) throws JMSException {
        // Header setters never check the read-only flags, so headers stay writable on a message
        // whose body and properties are read-only.
        optionalHeaders.put("JMSMessageID", id);
    }

    public long getJMSTimestamp() throws JMSException {
        return longHeader("JMSTimestamp", 0L);
    }

    public void setJMSTimestamp(long timestamp) throws JMSException {
        optionalHeaders.put("JMSTimestamp", new Long(timestamp));
    }

    public byte[] getJMSCorrelationIDAsBytes() throws JMSException {
        // The correlation ID is stored as given, String or byte[]; the String and byte setters
        // write the same key, so the last call wins.
        Object id = optionalHeaders.get("JMSCorrelationID");
        if (id == null)
            return null;
        // A stored array is copied, so the caller cannot change the header through the result.
        if (id instanceof byte[])
            return ((byte[]) id).clone();
        // A String ID is turned into bytes with the platform default charset.
        return id.toString().getBytes();
    }

    public void setJMSCorrelationIDAsBytes(byte[] correlationID) throws JMSException {
        optionalHeaders.put("JMSCorrelationID", correlationID == null ? null : correlationID.clone());
    }

    public void setJMSCorrelationID(String correlationID) throws JMSException {
        optionalHeaders.put("JMSCorrelationID", correlationID);
    }

    public String getJMSCorrelationID() throws JMSException {
        Object id = optionalHeaders.get("JMSCorrelationID");
        if (id == null)
            return null;
        // A byte ID is decoded with the platform default charset.
        if (id instanceof byte[])
            return new String((byte[]) id);
        return id.toString();
    }

    /** @return the correlation ID as kept (String or byte[]) */
    Object getCorrelationIDValue() {
        return optionalHeaders.get("JMSCorrelationID");
    }

    public Destination getJMSReplyTo() throws JMSException {
        return (Destination) optionalHeaders.get("JMSReplyTo");
    }

    public void setJMSReplyTo(Destination replyTo) throws JMSException {
        optionalHeaders.put("JMSReplyTo", replyTo);
    }

    public Destination getJMSDestination() throws JMSException {
        return (Destination) optionalHeaders.get("JMSDestination");
    }

    public void setJMSDestination(Destination destination) throws JMSException {
        optionalHeaders.put("JMSDestination", destination);
    }

    public int getJMSDeliveryMode() throws JMSException {
        // An unset delivery mode reads as PERSISTENT.
        return intHeader("JMSDeliveryMode", DeliveryMode.PERSISTENT);
    }

    public void setJMSDeliveryMode(int deliveryMode) throws JMSException {
        // Only PERSISTENT and NON_PERSISTENT are accepted; any other int throws JMSException and
        // leaves the header unchanged.
        if (deliveryMode != DeliveryMode.PERSISTENT && deliveryMode != DeliveryMode.NON_PERSISTENT)
            throw new JMSException("Invalid delivery mode: " + deliveryMode);
        optionalHeaders.put("JMSDeliveryMode", new Integer(deliveryMode));
    }

    public boolean getJMSRedelivered() throws JMSException {
        Object v = optionalHeaders.get("JMSRedelivered");
        // An absent value means not redelivered; a stored value must be a Boolean, which
        // setJMSRedelivered guarantees.
        return v != null && ((Boolean) v).booleanValue();
    }

    public void setJMSRedelivered(boolean redelivered) throws JMSException {
        optionalHeaders.put("JMSRedelivered", Boolean.valueOf(redelivered));
    }

    public String getJMSType() throws JMSException {
        return (String) optionalHeaders.get("JMSType");
    }

    public void setJMSType(String type) throws JMSException {
        optionalHeaders.put("JMSType", type);
    }

    public long getJMSExpiration() throws JMSException {
        // Reads 0 when unset, which in JMS means the message does not expire.
        return longHeader("JMSExpiration", 0L);
    }

    public void setJMSExpiration(long expiration) throws JMSException {
        optionalHeaders.put("JMSExpiration", new Long(expiration));
    }

    public int getJMSPriority() throws JMSException {
        // An unset priority reads as Message.DEFAULT_PRIORITY.
        return intHeader("JMSPriority", Message.DEFAULT_PRIORITY);
    }

    public void setJMSPriority(int priority) throws JMSException {
        // The range is 0 to 9 inclusive; for example, 10 or -1 throws JMSException before anything
        // is stored.
        if (priority < 0 || priority > 9)
            throw new JMSException("Invalid priority: " + priority);
        optionalHeaders.put("JMSPriority", new Integer(priority));
    }

    // ---------------- properties ----------------

    public void clearProperties() throws JMSException {
        // Also makes the properties writable again, so a received message can take new properties
        // after this call.
        properties.clear();
        propertiesRO = false;
    }

    public boolean propertyExists(String name) throws JMSException {
        return properties.containsKey(name);
    }

    public boolean getBooleanProperty(String name) throws JMSException {
        return PropertyConversion.toBoolean(properties.get(name));
    }

    public byte getByteProperty(String name) throws JMSException {
        return PropertyConversion.toByte(properties.get(name));
    }

    public short getShortProperty(String name) throws JMSException {
        return PropertyConversion.toShort(properties.get(name));
    }

    public int getIntProperty(String name) throws JMSException {
        return PropertyConversion.toInt(properties.get(name));
    }

    public long getLongProperty(String name) throws JMSException {
        return PropertyConversion.toLong(properties.get(name));
    }

    public float getFloatProperty(String name) throws JMSException {
        return PropertyConversion.toFloat(properties.get(name));
    }

    public double getDoubleProperty(String name) throws JMSException {
        return PropertyConversion.toDouble(properties.get(name));
    }

    public String getStringProperty(String name) throws JMSException {
        return PropertyConversion.toString(properties.get(name));
    }

    public Object getObjectProperty(String name) throws JMSException {
        // Returns the stored wrapper itself; an absent name gives null.
        return properties.get(name);
    }

    public Enumeration getPropertyNames() throws JMSException {
        return Collections.enumeration(properties.keySet());
    }

    private void putProperty(String name, Object value) throws JMSException {
        // The read-only check runs before the name check, so a read-only message throws
        // MessageNotWriteableException even for an empty name.
        checkPropertiesReadOnly();
        if (name == null || name.length() == 0)
            throw new IllegalArgumentException("Property name must not be null or empty.");
        properties.put(name, value);
    }

    public void setBooleanProperty(String name, boolean value) throws JMSException {
        putProperty(name, Boolean.valueOf(value));
    }

    public void setByteProperty(String name, byte value) throws JMSException {
        putProperty(name, new Byte(value));
    }

    public void setShortProperty(String name, short value) throws JMSException {
        putProperty(name, new Short(value));
    }

    public void setIntProperty(String name, int value) throws JMSException {
        putProperty(name, new Integer(value));
    }

    public void setLongProperty(String name, long value) throws JMSException {
        putProperty(name, new Long(value));
    }

    public void setFloatProperty(String name, float value) throws JMSException {
        putProperty(name, new Float(value));
    }

    public void setDoubleProperty(String name, double value) throws JMSException {
        putProperty(name, new Double(value));
    }

    public void setStringProperty(String name, String value) throws JMSException {
        putProperty(name, value);
    }

    public void setObjectProperty(String name, Object value) throws JMSException {
        // Null is accepted; Character and byte[] are rejected here, unlike in the map message
        // body.
        if (value != null && !(value instanceof Boolean || value instanceof Number || value instanceof String))
            throw new MessageFormatException("Only primitive wrappers and String are allowed as property values: "
                                             + value.getClass().getName());
        putProperty(name, value);
    }

    // ---------------- body / ack ----------------

    /** Acknowledges all messages consumed by the session of this message. */
    public void acknowledge() throws JMSException {
        // A message without a session, such as one just deserialized or built without a session,
        // makes this a silent no-op.
        if (m_session == null)
            return;
        // The closed check comes first, so a closed session is never asked to acknowledge.
        if (m_session.isClosed())
            throw new javax.jms.IllegalStateException("Cannot acknowledge a message of a closed session.");
        m_session.acknowledge();
    }

    public void clearBody() throws JMSException {
        // Only the body and its read-only flag are reset; headers and properties stay as they are.
        Body = null;
        bodyRO = false;
    }

    public String toString() {
        // The whole body is included through its own toString, so a large body gives a long
        // string.
        return getClass().getName() + " | type: " + m_msgType + " | headers: " + optionalHeaders
               + " | properties: " + properties + " | body: " + Body;
    }
}
