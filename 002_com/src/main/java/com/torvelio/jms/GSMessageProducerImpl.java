/*
 * Sends JMS messages by writing each one to the space as an entry whose class name is the
 * destination's name, under the session's transaction. The lease equals the time to live, or is
 * forever when that is 0 or less. Every send and publish overload ends in doSend, which stamps the
 * JMS headers on the caller's message object. doSend then either hands the message to the
 * connection's converter or builds an ExternalEntry with toEntry and writes that. For a topic
 * written as an entry, noteForOfflineSubscribers then appends the written entry's UID to each
 * durable subscription record whose subscriber has no presence entry.
 */
package com.torvelio.jms;

import com.torvelio.core.IJSpace;
import com.torvelio.core.LeaseContext;
import com.torvelio.core.client.ExternalEntry;
import com.torvelio.jms.utils.ByteArray;
import com.torvelio.jms.utils.IMessageConverter;
import com.torvelio.kernel.time.SystemTime;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.InvalidDestinationException;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageFormatException;
import javax.jms.Queue;
import javax.jms.QueueSender;
import javax.jms.Topic;
import javax.jms.TopicPublisher;

import net.jini.core.entry.Entry;
import net.jini.core.lease.Lease;
import net.jini.core.transaction.Transaction;

/**
 * Sends messages by writing them to the space as entries of the destination's class (17 fields,
 * see MessagePool). Serves as QueueSender and TopicPublisher. A message to a topic is also noted
 * in the record of every durable subscription of the topic whose subscriber is offline.
 */
public class GSMessageProducerImpl
    implements QueueSender, TopicPublisher {

    private static final Logger _logger = Logger.getLogger("com.mileren.jms");

    /**
     * Counts the producers created in this JVM; it is read and incremented only under the class
     * lock in the constructor, so each producer's key gets its own number.
     */
    private static long producerCounter = 0;

    private final GSSessionImpl m_session;
    private final Destination m_dest;
    /**
     * Session ID, then ":producer:", then the counter; session "s1" and the third producer give
     * "s1:producer:3". It prefixes every message ID and is stored as field 11 of each entry.
     */
    private final String m_producerKey;
    /**
     * Last sequence number handed out by nextMessageID; it is guarded by this producer's monitor
     * because that method is synchronized.
     */
    private long m_seq = 0;

    private int m_deliveryMode = DeliveryMode.PERSISTENT;
    private int m_priority = Message.DEFAULT_PRIORITY;
    private long m_timeToLive = Message.DEFAULT_TIME_TO_LIVE;
    private boolean m_disableMessageID = false;
    private boolean m_disableTimestamp = false;
    /**
     * Volatile so that a close on one thread is seen by checkClosed on another thread without
     * locking.
     */
    private volatile boolean m_closed = false;

    public GSMessageProducerImpl(GSSessionImpl session, Destination dest) throws JMSException {
        // A null destination is accepted and makes a producer that must be given a destination on
        // each send; any other destination must be one of this provider's own queue or topic
        // classes.
        if (dest != null && !(dest instanceof GSQueueImpl) && !(dest instanceof GSTopicImpl))
            throw new InvalidDestinationException("Invalid destination: " + dest);
        m_session = session;
        m_dest = dest;
        // The counter is static and shared by every session, so the increment and the read of the
        // new value happen under the class lock.
        synchronized (GSMessageProducerImpl.class) {
            m_producerKey = session.getSessionID() + ":producer:" + (++producerCounter);
        }
    }

    /** @return the key that identifies this producer in the messages it sends */
    public String getProducerKey() {
        return m_producerKey;
    }

    private void checkClosed() throws JMSException {
        if (m_closed)
            throw new javax.jms.IllegalStateException("Forbidden call on a closed producer.");
    }

    public void setDisableMessageID(boolean value) throws JMSException {
        checkClosed();
        m_disableMessageID = value;
    }

    public boolean getDisableMessageID() throws JMSException {
        checkClosed();
        return m_disableMessageID;
    }

    public void setDisableMessageTimestamp(boolean value) throws JMSException {
        checkClosed();
        m_disableTimestamp = value;
    }

    public boolean getDisableMessageTimestamp() throws JMSException {
        checkClosed();
        return m_disableTimestamp;
    }

    public void setDeliveryMode(int deliveryMode) throws JMSException {
        checkClosed();
        // Only the two JMS delivery modes are accepted; toEntry later uses the mode as an index
        // into MessagePool.constIntValues.
        if (deliveryMode != DeliveryMode.PERSISTENT && deliveryMode != DeliveryMode.NON_PERSISTENT)
            throw new JMSException("Invalid delivery mode: " + deliveryMode);
        m_deliveryMode = deliveryMode;
    }

    public int getDeliveryMode() throws JMSException {
        checkClosed();
        return m_deliveryMode;
    }

    public void setPriority(int priority) throws JMSException {
        checkClosed();
        // JMS priorities run from 0 to 9 inclusive; toEntry also uses the priority as an index
        // into MessagePool.constIntValues.
        if (priority < 0 || priority > 9)
            throw new JMSException("Invalid priority: " + priority);
        m_priority = priority;
    }

    public int getPriority() throws JMSException {
        checkClosed();
        return m_priority;
    }

    public void setTimeToLive(long timeToLive) throws JMSException {
        checkClosed();
        // Not validated: doSend treats 0 or less as no expiration and a forever lease, and a
        // positive value as both the expiration offset and the lease length.
        m_timeToLive = timeToLive;
    }

    public long getTimeToLive() throws JMSException {
        checkClosed();
        return m_timeToLive;
    }

    public Destination getDestination() throws JMSException {
        checkClosed();
        return m_dest;
    }

    public Queue getQueue() throws JMSException {
        // Throws ClassCastException if the destination is a topic; a null destination passes
        // through the cast as null.
        return (Queue) getDestination();
    }

    public Topic getTopic() throws JMSException {
        return (Topic) getDestination();
    }

    public void close() throws JMSException {
        // A second close returns here, so the session is told only once about this producer.
        if (m_closed)
            return;
        m_closed = true;
        // The flag is set before the session is told, so any later setter, getter or send on this
        // producer fails checkClosed.
        m_session.producerClosed(this);
    }

    // ---------------- send ----------------

    public void send(Message message) throws JMSException {
        send(message, m_deliveryMode, m_priority, m_timeToLive);
    }

    public void send(Message message, int deliveryMode, int priority, long timeToLive) throws JMSException {
        // A producer built without a destination may only use the overloads that take a
        // destination; the queue and topic overloads go through those, and the plain publish
        // overloads come here.
        if (m_dest == null)
            throw new UnsupportedOperationException("This producer has no destination; give one to send().");
        doSend(m_dest, message, deliveryMode, priority, timeToLive);
    }

    public void send(Destination destination, Message message) throws JMSException {
        send(destination, message, m_deliveryMode, m_priority, m_timeToLive);
    }

    public void send(Destination destination, Message message, int deliveryMode, int priority, long timeToLive) throws JMSException {
        // A producer built with a destination may not send elsewhere, even to the same destination
        // passed explicitly.
        if (m_dest != null)
            throw new UnsupportedOperationException("This producer has a destination: " + m_dest);
        doSend(destination, message, deliveryMode, priority, timeToLive);
    }

    public void send(Queue queue, Message message) throws JMSException {
        send((Destination) queue, message);
    }

    public void send(Queue queue, Message message, int deliveryMode, int priority, long timeToLive) throws JMSException {
        send((Destination) queue, message, deliveryMode, priority, timeToLive);
    }

    public void publish(Message message) throws JMSException {
        send(message);
    }

    public void publish(Message message, int deliveryMode, int priority, long timeToLive) throws JMSException {
        send(message, deliveryMode, priority, timeToLive);
    }

    public void publish(Topic topic, Message message) throws JMSException {
        send((Destination) topic, message);
    }

    public void publish(Topic topic, Message message, int deliveryMode, int priority, long timeToLive) throws JMSException {
        send((Destination) topic, message, deliveryMode, priority, timeToLive);
    }

    /**
     * Synchronized because sends from several threads share m_seq; each call consumes one number
     * even if the message is later rejected by the space.
     */
    private synchronized String nextMessageID() {
        // Zero-padded so that IDs of this producer sort in send order.
        String seq = Long.toString(++m_seq);
        StringBuffer sb = new StringBuffer("ID:").append(m_producerKey).append(':');
        // 19 is the digit count of Long.MAX_VALUE, so any positive counter fits; sequence 42 gets
        // 17 leading zeros after "ID:" plus the producer key and a colon.
        for (int i = seq.length(); i < 19; i++)
            sb.append('0');
        return sb.append(seq).toString();
    }

    private void doSend(Destination dest, Message message, int deliveryMode, int priority, long timeToLive) throws JMSException {
        // Checks run in this order: producer closed, session closed, destination class, message
        // class; nothing on the message is changed until all of them pass.
        checkClosed();
        if (m_session.isClosed())
            throw new javax.jms.IllegalStateException("Forbidden call on a closed session.");
        // A null destination also ends here, since instanceof is false for null.
        if (!(dest instanceof GSQueueImpl) && !(dest instanceof GSTopicImpl))
            throw new InvalidDestinationException("Invalid destination: " + dest);
        // Foreign Message implementations are refused because toEntry reads provider-specific
        // state such as Body and the bytes of bytes and stream messages.
        if (!(message instanceof GSMessageImpl))
            throw new MessageFormatException("Only messages created by this provider's sessions can be sent: " + message);
        GSMessageImpl msg = (GSMessageImpl) message;

        // One clock reading serves both headers, so with now 1000 and a time to live of 500 the
        // timestamp is 1000 and the expiration 1500.
        long now = SystemTime.timeMillis();
        msg.setJMSDestination(dest);
        msg.setToDestination(dest);
        msg.setJMSDeliveryMode(deliveryMode);
        msg.setJMSPriority(priority);
        // A disabled timestamp is written as 0, and likewise 0 goes into the entry's timestamp
        // field.
        msg.setJMSTimestamp(m_disableTimestamp ? 0L : now);
        // A time to live of 0 or less gives expiration 0, which JMS reads as never expiring.
        msg.setJMSExpiration(timeToLive > 0 ? now + timeToLive : 0L);
        // When IDs are disabled no sequence number is consumed and the message goes out with a
        // null ID.
        msg.setJMSMessageID(m_disableMessageID ? null : nextMessageID());
        msg.m_timeToLive = timeToLive;

        IJSpace space = m_session.getConn().getSpace();
        // The write joins the session's transaction, so for a transacted session the entry is
        // visible to others only after that transaction commits.
        Transaction txn = m_session.getSessionTransaction();
        // The space lease follows the time to live, so the space itself drops a message once it
        // expires.
        long lease = timeToLive > 0 ? timeToLive : Lease.FOREVER;
        try {
            IMessageConverter converter = m_session.getConn().getMessageConverter();
            // With a converter set, the converted object is written and the method returns:
            // toEntry is skipped and so is the offline subscriber bookkeeping, even for topics.
            if (converter != null) {
                space.write(converter.toObject(msg), txn, lease);
                return;
            }
            ExternalEntry ee = toEntry(msg, dest.toString(), deliveryMode, priority, timeToLive);
            Lease written = space.write((Entry) ee, txn, lease);
            // The UID of the written entry is only available when the returned lease is a
            // LeaseContext; otherwise no subscription record is updated.
            if (dest instanceof GSTopicImpl && written instanceof LeaseContext)
                noteForOfflineSubscribers(space, dest.toString(), ((LeaseContext) written).getUID());
        } catch (JMSException e) {
            // JMS exceptions raised by the converter or by toEntry pass through unchanged; every
            // other exception is wrapped below with the cause linked.
            throw e;
        } catch (Exception e) {
            // The stack trace is logged only at FINE; callers still get the wrapped exception.
            if (_logger.isLoggable(Level.FINE))
                _logger.log(Level.FINE, "GSMessageProducerImpl.send() failed", e);
            JMSException jmsEx = new JMSException("Failed to send the message to " + dest + ": " + e);
            jmsEx.setLinkedException(e);
            throw jmsEx;
        }
    }

    /** Builds the space entry of a message (field layout: MessagePool.jmsMessageFieldsNames). */
    private ExternalEntry toEntry(GSMessageImpl msg, String destName, int deliveryMode, int priority, long timeToLive)
            throws JMSException, IOException {
        // Seventeen values in the order of GSMessageImpl.m_ExtEntryFieldsNames, which the
        // ExternalEntry below is built with.
        Object[] values = new Object[17];
        String type = msg.getMessageType();
        Object body = msg.Body;
        if ("Text".equals(type)) {
            // A text body at or above the connection's compression minimum size is replaced by
            // what session.marshalObject returns; with a minimum of 1000, a 1200-character text is
            // replaced and a 999-character one stays a String.
            if (body != null && ((String) body).length() >= m_session.getConn().getCompressionMinSize())
                body = m_session.marshalObject(body);
        } else if ("Map".equals(type)) {
            // The map body is copied into a new HashMap before it becomes field 0.
            body = body == null ? null : new HashMap((HashMap) body);
        } else if ("Bytes".equals(type)) {
            // Bytes and stream messages store the bytes from getBodyBytes wrapped in ByteArray
            // rather than their Body field.
            body = new ByteArray(((GSBytesMessageImpl) msg).getBodyBytes());
        } else if ("Stream".equals(type)) {
            body = new ByteArray(((GSStreamMessageImpl) msg).getBodyBytes());
        } else if ("Object".equals(type)) {
            body = (Serializable) body;
        } else {
            // Any other type, such as a plain message, is written with no body.
            body = null;
        }
        values[0] = body;
        values[1] = msg.getJMSDestination();
        // The delivery mode and the priority pick shared boxed values from
        // MessagePool.constIntValues instead of allocating new Integers.
        values[2] = MessagePool.constIntValues[deliveryMode];
        values[3] = new Long(msg.getJMSExpiration());
        values[4] = MessagePool.constIntValues[priority];
        values[5] = msg.getJMSMessageID();
        values[6] = new Long(msg.getJMSTimestamp());
        values[7] = msg.getCorrelationIDValue();
        values[8] = msg.getJMSReplyTo();
        values[9] = type;
        values[10] = MessagePool.constBoolValues[0];
        values[11] = m_producerKey;
        // A time to live of exactly 0 is stored as MessagePool.defTTL; any other value, negative
        // included, is boxed as given.
        values[12] = timeToLive == 0 ? MessagePool.defTTL : new Long(timeToLive);
        // Properties are copied so that removing the group properties leaves the message's own map
        // untouched.
        HashMap props = new HashMap(msg.getProperties());
        Object groupID = props.remove("JMSXGroupID");
        Object groupSeq = props.remove("JMSXGroupSeq");
        values[13] = groupID == null ? null : groupID.toString();
        // The group sequence must be a Number: a Long 3 becomes Integer 3, while any other type
        // throws ClassCastException, which doSend wraps into a JMSException.
        values[14] = groupSeq == null ? null : new Integer(((Number) groupSeq).intValue());
        values[15] = m_session.getConn().getUserName();
        // Field 16 holds the remaining properties, without JMSXGroupID and JMSXGroupSeq, which now
        // live in fields 13 and 14.
        values[16] = props;

        ExternalEntry ee = new ExternalEntry(destName, values, GSMessageImpl.m_ExtEntryFieldsNames, GSMessageImpl.m_ExtEntryFieldsTypes);
        ee.setIndexIndicators(MessagePool.extEntryIndexes);
        ee.setFifo(true);
        // Non-persistent messages become transient entries; persistent ones are left as built.
        if (deliveryMode == DeliveryMode.NON_PERSISTENT)
            ee.makeTransient();
        return ee;
    }

    /**
     * Adds the UID of a message just published to the record of each durable subscription of the
     * topic whose subscriber has no presence entry (is offline), so it gets the message later.
     * One producer of this JVM at a time: a record is out of the space between its take and its
     * write, and another producer would not list it meanwhile.
     */
    private static synchronized void noteForOfflineSubscribers(IJSpace space, String topicName, String uid) throws Exception {
        // A null UID leaves every subscription record as it is.
        if (uid == null)
            return;
        JMSDurableSubDataEntry template = new JMSDurableSubDataEntry();
        template.m_topicName = topicName;
        // Reads every durable subscription record of the topic, with no transaction and no limit
        // on the count.
        Entry[] records = space.readMultiple(template, null, Integer.MAX_VALUE);
        if (records == null)
            return;
        for (int i = 0; i < records.length; i++) {
            JMSDurableSubDataEntry rec = (JMSDurableSubDataEntry) records[i];
            JMSOfflineStateDurSubDataEntry presence = new JMSOfflineStateDurSubDataEntry();
            presence.m_durableSubscriptionName = rec.m_durableSubscriptionName;
            presence.m_subscriberClientID = rec.m_subscriberClientID;
            presence.m_topicName = topicName;
            // A timeout of 0 makes this a non-blocking check for the subscriber's presence entry.
            if (space.readIfExists(presence, null, 0) != null)
                continue; // online: gets the message by notification
            JMSDurableSubDataEntry recTemplate = new JMSDurableSubDataEntry();
            recTemplate.m_durableSubscriptionName = rec.m_durableSubscriptionName;
            recTemplate.m_subscriberClientID = rec.m_subscriberClientID;
            recTemplate.m_topicName = topicName;
            // a producer of another JVM may hold the record until it writes it back
            JMSDurableSubDataEntry taken = (JMSDurableSubDataEntry) space.take(recTemplate, null, 2000);
            // If the record stays held elsewhere for the whole 2000 ms wait, this subscriber is
            // skipped and its record does not list this message.
            if (taken == null)
                continue;
            // The UID list is created on the first message noted while the subscriber is offline.
            if (taken.m_offlineEntryUIDsVec == null)
                taken.m_offlineEntryUIDsVec = new Vector();
            taken.m_offlineEntryUIDsVec.add(uid);
            // The record goes back with no transaction and a forever lease, so the update is not
            // tied to the session transaction that wrote the message.
            space.write(taken, null, Lease.FOREVER);
        }
    }

    public String toString() {
        // Shows the producer key and the fixed destination, which is null for a producer without
        // one.
        return "GSMessageProducerImpl | producerKey: " + m_producerKey + " | destination: " + m_dest;
    }
}
