/*
 * Creates messages, destinations, producers, consumers and browsers that all share the session's
 * connection, space and parser manager. Producers and consumers are kept in Vectors so close() can
 * close them and they can remove themselves. Delivered messages are recorded per destination in
 * m_unacked until commit, rollback, acknowledge or recover clears them. In a transacted session
 * m_txn is created at construction and replaced after each commit or rollback, and
 * renewTransaction re-registers every open consumer under the new transaction.
 */
package com.torvelio.jms;

import com.torvelio.core.IJSpace;
import com.torvelio.core.client.ExternalEntry;
import com.torvelio.core.client.LocalTransactionManager;
import com.torvelio.jdbc.ParserManager;
import com.torvelio.kernel.lrmi.MarshObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.jms.BytesMessage;
import javax.jms.Destination;
import javax.jms.InvalidDestinationException;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueBrowser;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.StreamMessage;
import javax.jms.TemporaryQueue;
import javax.jms.TemporaryTopic;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;

import net.jini.core.lease.Lease;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionFactory;
import net.jini.core.transaction.server.TransactionManager;

/**
 * A JMS session over the space of its connection. Producers write message entries, consumers take
 * (queues) or read (topics) them. A transacted session runs its sends and queue receives under one
 * local Jini transaction, committed or aborted by commit/rollback and then replaced by a new one.
 * Serves as queue and topic session; GSQueueSessionImpl and GSTopicSessionImpl forbid the other kind.
 */
public class GSSessionImpl
    implements Session, QueueSession, TopicSession {

    private static final Logger _logger = Logger.getLogger("com.mileren.jms");

    /** Words of the selector syntax that cannot stand alone as a selector. */
    public static final Set invalidSelectorIdentifiers = new HashSet(Arrays.asList(new String[]{
            "NULL", "TRUE", "FALSE", "NOT", "AND", "OR", "BETWEEN", "LIKE", "IN", "IS", "ESCAPE"}));

    /**
     * One metadata instance shared by all sessions, used only for the provider name.
     */
    private static final GSConnectionMetaDataImpl PROVIDER_META_DATA = new GSConnectionMetaDataImpl();

    /**
     * Changed only under the class lock in the constructor, so session IDs are distinct within
     * this class loader.
     */
    private static long sessionCounter = 0;

    private final GSConnectionImpl m_conn;
    private final boolean m_transacted;
    private final int m_ackMode;
    private final String m_sessionID;

    /** True while the connection is stopped: receive returns null and notifications are dropped. */
    public volatile boolean m_stopped;
    /** True while the session is being closed. */
    public volatile boolean m_closing = false;
    private volatile boolean m_closed = false;

    /** Consumers with a message listener; receive() is refused while there are any. */
    public int asyncConsumerCount = 0;
    /** Messages delivered through this session. */
    public int deliveredMessageCount = 0;

    /**
     * Null for a non-transacted session; otherwise holds the current transaction, replaced by
     * renewTransaction.
     */
    private Transaction.Created m_txn;
    /**
     * Iteration is wrapped in synchronized(m_consumers), because a Vector's iterator is not itself
     * synchronized.
     */
    private final Vector m_consumers = new Vector();
    private final Vector m_producers = new Vector();
    /** Delivered, not yet acknowledged messages, one MessageAcks per destination. */
    private final HashMap m_unacked = new HashMap();
    private MessageListener m_sessionListener;
    private final ParserManager m_parserManager = ParserManager.getInstance(true);
    private int m_tempCounter = 0;

    public GSSessionImpl(GSConnectionImpl connection, boolean transacted, int acknowledgeMode) throws JMSException {
        if (connection == null)
            throw new IllegalArgumentException("Argument 'connection' is null");
        // The acknowledge mode is checked only for non-transacted sessions; a transacted session
        // ignores the given mode and reports SESSION_TRANSACTED.
        if (!transacted && acknowledgeMode != Session.AUTO_ACKNOWLEDGE && acknowledgeMode != Session.CLIENT_ACKNOWLEDGE
            && acknowledgeMode != Session.DUPS_OK_ACKNOWLEDGE)
            throw new JMSException("Invalid acknowledge mode: " + acknowledgeMode);
        m_conn = connection;
        m_transacted = transacted;
        m_ackMode = transacted ? Session.SESSION_TRANSACTED : acknowledgeMode;
        synchronized (GSSessionImpl.class) {
            // The ID has the form connectionID + ":session:" + n, and producers and temporary
            // destinations build their names from it.
            m_sessionID = connection.getConnectionID() + ":session:" + (++sessionCounter);
        }
        m_stopped = connection.isStopped();
        // The first transaction is created eagerly, so a transacted session always has one to
        // write under.
        if (transacted)
            m_txn = createTransaction();
    }

    public GSConnectionImpl getConn() {
        return m_conn;
    }

    public String getSessionID() {
        return m_sessionID;
    }

    public boolean isClosed() {
        return m_closed;
    }

    public String getJMSProviderName() throws JMSException {
        return PROVIDER_META_DATA.getJMSProviderName();
    }

    protected IJSpace getSpace() {
        return m_conn.getSpace();
    }

    private void checkClosed() throws JMSException {
        if (m_closed)
            throw new javax.jms.IllegalStateException("Forbidden call on a closed session.");
    }

    private Transaction.Created createTransaction() throws JMSException {
        try {
            TransactionManager tm = LocalTransactionManager.getInstance(getSpace());
            // The transaction lease is Lease.FOREVER, so it does not end by lease expiry while the
            // session is idle.
            return TransactionFactory.create(tm, Lease.FOREVER);
        } catch (Exception e) {
            JMSException jmsEx = new JMSException("Failed to create the session transaction: " + e);
            jmsEx.setLinkedException(e);
            throw jmsEx;
        }
    }

    /** @return the transaction of a transacted session, null otherwise */
    public Transaction getSessionTransaction() throws JMSException {
        // Null for a non-transacted session, so its writes, takes and reads run without a
        // transaction.
        return (m_transacted && m_txn != null) ? m_txn.transaction : null;
    }

    // ---------------- messages ----------------

    public BytesMessage createBytesMessage() throws JMSException {
        checkClosed();
        return new GSBytesMessageImpl(this);
    }

    /** Creates a bytes message for reading the given body. */
    public BytesMessage createBytesMessage(byte[] body) throws JMSException {
        checkClosed();
        return new GSBytesMessageImpl(this, body);
    }

    public MapMessage createMapMessage() throws JMSException {
        checkClosed();
        return new GSMapMessageImpl(this);
    }

    /** Creates a map message holding the given map. */
    public MapMessage createMapMessage(HashMap map) throws JMSException {
        checkClosed();
        return new GSMapMessageImpl(this, map);
    }

    public Message createMessage() throws JMSException {
        checkClosed();
        return new GSSimpleMessageImpl(this);
    }

    public ObjectMessage createObjectMessage() throws JMSException {
        checkClosed();
        return new GSObjectMessageImpl(this);
    }

    public ObjectMessage createObjectMessage(Serializable object) throws JMSException {
        checkClosed();
        return new GSObjectMessageImpl(this, object);
    }

    public StreamMessage createStreamMessage() throws JMSException {
        checkClosed();
        return new GSStreamMessageImpl(this);
    }

    public TextMessage createTextMessage() throws JMSException {
        checkClosed();
        return new GSTextMessageImpl(this);
    }

    public TextMessage createTextMessage(String text) throws JMSException {
        checkClosed();
        return new GSTextMessageImpl(this, text);
    }

    /** Compresses a large body into a MarshObject (serialized, then GZIP). */
    MarshObject marshalObject(Object obj) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(new GZIPOutputStream(bos));
        oos.writeObject(obj);
        // The stream is closed before reading the buffer, so the GZIP trailer is written; reading
        // the bytes earlier would give a truncated stream.
        oos.close();
        return new MarshObject(bos.toByteArray());
    }

    /** Rebuilds a body compressed by {@link #marshalObject}. */
    public Object unmarshalObject(MarshObject mob) throws IOException, ClassNotFoundException {
        // Reverses marshalObject: decompress, then deserialize; the stream is closed even when
        // reading fails.
        ObjectInputStream ois = new ObjectInputStream(new GZIPInputStream(new ByteArrayInputStream(mob.getBytes())));
        try {
            return ois.readObject();
        } finally {
            ois.close();
        }
    }

    // ---------------- transactions / acknowledge ----------------

    public boolean getTransacted() throws JMSException {
        checkClosed();
        return m_transacted;
    }

    public int getAcknowledgeMode() throws JMSException {
        checkClosed();
        return m_ackMode;
    }

    public void commit() throws JMSException {
        checkClosed();
        if (!m_transacted)
            throw new javax.jms.IllegalStateException("commit() on a session that is not transacted.");
        // Captured so the commit runs on the transaction that was current when commit was called.
        Transaction.Created txn = m_txn;
        try {
            txn.transaction.commit();
        } catch (Exception e) {
            // After a failed commit a new transaction is started before throwing, so the session
            // stays usable; the unacknowledged records are left as they are.
            renewTransaction();
            javax.jms.TransactionRolledBackException jmsEx =
                new javax.jms.TransactionRolledBackException("Commit failed: " + e);
            jmsEx.setLinkedException(e);
            throw jmsEx;
        }
        // Delivered messages count as acknowledged only once the commit has succeeded.
        clearUnacked();
        renewTransaction();
    }

    public void rollback() throws JMSException {
        checkClosed();
        if (!m_transacted)
            throw new javax.jms.IllegalStateException("rollback() on a session that is not transacted.");
        try {
            m_txn.transaction.abort();
        } catch (Exception e) {
            JMSException jmsEx = new JMSException("Rollback failed: " + e);
            jmsEx.setLinkedException(e);
            throw jmsEx;
        } finally {
            // The unacknowledged records are cleared even when the abort fails; the transaction is
            // renewed only after a successful abort.
            clearUnacked();
        }
        renewTransaction();
    }

    /** Starts the next transaction and registers the consumers' notify templates under it. */
    private void renewTransaction() throws JMSException {
        // The new transaction is in place before the consumers re-register, so if a registration
        // fails m_txn already refers to the new transaction.
        m_txn = createTransaction();
        synchronized (m_consumers) {
            for (Iterator it = m_consumers.iterator(); it.hasNext(); ) {
                GSMessageConsumerImpl consumer = (GSMessageConsumerImpl) it.next();
                // Closed consumers that are still in the list get no registration under the new
                // transaction.
                if (consumer.isClosed())
                    continue;
                try {
                    consumer.registerNotify(m_txn.transaction);
                } catch (Exception e) {
                    JMSException jmsEx = new JMSException("Failed to register consumer under the new transaction: " + e);
                    jmsEx.setLinkedException(e);
                    throw jmsEx;
                }
            }
        }
    }

    /**
     * Records a delivered message until it is acknowledged.
     */
    public void addUnackedMessage(String destName, String producerKey, String consumerKey, String msgId, boolean isQueue) {
        synchronized (m_unacked) {
            // Records are created lazily per destination name. For example, two messages delivered
            // from queue "Q" share one MessageAcks, and getUnackedCount then returns 2.
            MessageAcks acks = (MessageAcks) m_unacked.get(destName);
            if (acks == null) {
                acks = new MessageAcks(m_transacted, destName);
                m_unacked.put(destName, acks);
            }
            acks.addAck(producerKey, consumerKey, msgId, destName);
        }
    }

    /** @return the number of delivered messages not yet acknowledged */
    public int getUnackedCount() {
        int n = 0;
        synchronized (m_unacked) {
            for (Iterator it = m_unacked.values().iterator(); it.hasNext(); )
                n += ((MessageAcks) it.next()).getAcksVec().size();
        }
        return n;
    }

    private void clearUnacked() {
        synchronized (m_unacked) {
            m_unacked.clear();
        }
    }

    /**
     * Acknowledges every message delivered by this session so far (CLIENT_ACKNOWLEDGE). Delivered
     * messages have already left their queue, so acknowledging ends their record.
     */
    public void acknowledge() throws JMSException {
        checkClosed();
        if (m_transacted)
            return; // transacted sessions acknowledge on commit
        if (_logger.isLoggable(Level.FINE))
            _logger.fine("GSSessionImpl.acknowledge() " + m_sessionID + " | acknowledged: " + getUnackedCount());
        clearUnacked();
    }

    /**
     * Queue messages are taken from the space when delivered, so a non-transacted session cannot
     * deliver them again: recover() only ends the record of unacknowledged messages.
     */
    public void recover() throws JMSException {
        checkClosed();
        if (m_transacted)
            throw new javax.jms.IllegalStateException("recover() on a transacted session.");
        // Clears the same records that acknowledge() clears.
        clearUnacked();
    }

    /** Removes a delivered message entry from the space (by UID). */
    public void removeExternalEntryFromSpace(ExternalEntry ee) throws JMSException {
        // Only the UID is set and the field array keeps the entry's length, or 17 when it has no
        // values, so the take matches exactly that entry.
        ExternalEntry template = new ExternalEntry(ee.m_ClassName, new Object[ee.m_FieldsValues != null ? ee.m_FieldsValues.length : 17],
                                                   GSMessageImpl.m_ExtEntryFieldsNames);
        template.m_FieldsTypes = GSMessageImpl.m_ExtEntryFieldsTypes;
        template.m_UID = ee.m_UID;
        try {
            // Taken under the session transaction, so in a transacted session the removal commits
            // or aborts with the rest. A zero timeout means an entry that is already gone is
            // skipped without waiting or error.
            getSpace().takeIfExists(template, getSessionTransaction(), 0);
        } catch (Exception e) {
            JMSException jmsEx = new JMSException("Failed to remove message " + ee.m_UID + " from the space: " + e);
            jmsEx.setLinkedException(e);
            throw jmsEx;
        }
    }

    // ---------------- listener (application server facility) ----------------

    public MessageListener getMessageListener() throws JMSException {
        checkClosed();
        return m_sessionListener;
    }

    public void setMessageListener(MessageListener listener) throws JMSException {
        checkClosed();
        m_sessionListener = listener;
    }

    /**
     * Only for a ConnectionConsumer of an application server, which this provider does not offer.
     */
    public void run() {
        // Throws an unchecked exception, because the Session interface does not let run() throw
        // JMSException.
        throw new java.lang.IllegalStateException("Session.run() is used only by connection consumers, which are not supported.");
    }

    // ---------------- close ----------------

    public void close() throws JMSException {
        if (m_closed)
            return;
        // Set for the whole shutdown, so other code can tell that a close is in progress.
        m_closing = true;
        try {
            // Works on copies, because each consumer's close calls back into consumerClosed or
            // producerClosed, which remove it from the Vector being walked.
            Object[] consumers = m_consumers.toArray();
            for (int i = 0; i < consumers.length; i++)
                ((GSMessageConsumerImpl) consumers[i]).close();
            Object[] producers = m_producers.toArray();
            for (int i = 0; i < producers.length; i++)
                ((GSMessageProducerImpl) producers[i]).close();
            if (m_transacted && m_txn != null) {
                try {
                    // Aborting discards the sends and queue takes of the open transaction; a
                    // failed abort is only logged, so close still completes.
                    m_txn.transaction.abort();
                } catch (Exception e) {
                    if (_logger.isLoggable(Level.FINE))
                        _logger.log(Level.FINE, "GSSessionImpl.close(): abort of the session transaction failed", e);
                }
            }
        } finally {
            // Runs even if a consumer or producer close throws: the lists are emptied, the session
            // is marked closed and the connection is told.
            m_consumers.clear();
            m_producers.clear();
            m_closed = true;
            m_closing = false;
            m_conn.sessionClosed(this);
        }
    }

    void consumerClosed(GSMessageConsumerImpl consumer) {
        m_consumers.remove(consumer);
    }

    void producerClosed(GSMessageProducerImpl producer) {
        m_producers.remove(producer);
    }

    // ---------------- destinations ----------------

    public Queue createQueue(String queueName) throws JMSException {
        checkClosed();
        return new GSQueueImpl(queueName);
    }

    public Topic createTopic(String topicName) throws JMSException {
        checkClosed();
        return new GSTopicImpl(topicName);
    }

    public TemporaryQueue createTemporaryQueue() throws JMSException {
        checkClosed();
        // For a session ID "C:session:2", the first temporary name is "C_session_2_1"; the counter
        // is per session and guarded by the session lock.
        return new GSTemporaryQueueImpl(nextTempName(), m_sessionID);
    }

    public TemporaryTopic createTemporaryTopic() throws JMSException {
        checkClosed();
        return new GSTemporaryTopicImpl(nextTempName(), m_sessionID);
    }

    private synchronized String nextTempName() {
        return m_sessionID.replace(':', '_') + "_" + (++m_tempCounter);
    }

    // ---------------- producers ----------------

    public MessageProducer createProducer(Destination destination) throws JMSException {
        checkClosed();
        // The producer's constructor checks the destination (null allowed), and the producer is
        // registered only once it has been built.
        GSMessageProducerImpl producer = new GSMessageProducerImpl(this, destination);
        m_producers.add(producer);
        return producer;
    }

    public QueueSender createSender(Queue queue) throws JMSException {
        return (QueueSender) createProducer(queue);
    }

    public TopicPublisher createPublisher(Topic topic) throws JMSException {
        return (TopicPublisher) createProducer(topic);
    }

    // ---------------- consumers ----------------

    private String nextConsumerID() {
        synchronized (m_consumers) {
            // Combines the current consumer count and the Vector's identity hash. For example,
            // with two consumers registered the next ID is sessionID + ":consumer:3:" followed by
            // that hash.
            return m_sessionID + ":consumer:" + (m_consumers.size() + 1) + ":" + System.identityHashCode(m_consumers);
        }
    }

    private GSMessageConsumerImpl addConsumer(GSMessageConsumerImpl consumer) {
        m_consumers.add(consumer);
        return consumer;
    }

    public MessageConsumer createConsumer(Destination destination) throws JMSException {
        return createConsumer(destination, null, false);
    }

    public MessageConsumer createConsumer(Destination destination, String messageSelector) throws JMSException {
        return createConsumer(destination, messageSelector, false);
    }

    public MessageConsumer createConsumer(Destination destination, String messageSelector, boolean noLocal) throws JMSException {
        checkClosed();
        // Queue is tested first, so a destination that implements both interfaces becomes a
        // receiver.
        if (destination instanceof Queue)
            return createReceiver((Queue) destination, messageSelector);
        if (destination instanceof Topic)
            return createSubscriber((Topic) destination, messageSelector, noLocal);
        throw new InvalidDestinationException("Invalid destination: " + destination);
    }

    public QueueReceiver createReceiver(Queue queue) throws JMSException {
        return createReceiver(queue, null);
    }

    public QueueReceiver createReceiver(Queue queue, String messageSelector) throws JMSException {
        checkClosed();
        if (!(queue instanceof GSQueueImpl))
            throw new InvalidDestinationException("Invalid queue: " + queue);
        return (QueueReceiver) addConsumer(new GSQueueReceiverImpl(this, queue, nextConsumerID(), messageSelector, m_parserManager));
    }

    public TopicSubscriber createSubscriber(Topic topic) throws JMSException {
        return createSubscriber(topic, null, false);
    }

    public TopicSubscriber createSubscriber(Topic topic, String messageSelector, boolean noLocal) throws JMSException {
        checkClosed();
        if (!(topic instanceof GSTopicImpl))
            throw new InvalidDestinationException("Invalid topic: " + topic);
        // A null subscription name makes the subscriber non-durable.
        return (TopicSubscriber) addConsumer(new GSTopicSubscriberImpl(this, topic, nextConsumerID(), null, messageSelector, noLocal, m_parserManager));
    }

    public TopicSubscriber createDurableSubscriber(Topic topic, String name) throws JMSException {
        return createDurableSubscriber(topic, name, null, false);
    }

    public TopicSubscriber createDurableSubscriber(Topic topic, String name, String messageSelector, boolean noLocal) throws JMSException {
        checkClosed();
        // Temporary topics are refused, and a non-empty subscription name is required.
        if (!(topic instanceof GSTopicImpl) || topic instanceof TemporaryTopic)
            throw new InvalidDestinationException("Invalid topic for a durable subscriber: " + topic);
        if (name == null || name.length() == 0)
            throw new JMSException("A durable subscriber needs a subscription name.");
        return (TopicSubscriber) addConsumer(new GSTopicSubscriberImpl(this, topic, nextConsumerID(), name, messageSelector, noLocal, m_parserManager));
    }

    /**
     * Removes the durable subscription record of the given name (of this connection's client ID)
     * from the space, with the messages kept for it.
     */
    public void unsubscribe(String name) throws JMSException {
        checkClosed();
        synchronized (m_consumers) {
            for (Iterator it = m_consumers.iterator(); it.hasNext(); ) {
                GSMessageConsumerImpl c = (GSMessageConsumerImpl) it.next();
                // Refused while an open consumer of this session still uses that subscription
                // name.
                if (name.equals(c.m_durableSubscriptionName) && !c.isClosed())
                    throw new javax.jms.IllegalStateException("The durable subscriber " + name + " is still active.");
            }
        }
        JMSDurableSubDataEntry template = new JMSDurableSubDataEntry();
        // The template leaves the topic unset, so it matches the record for this name and client
        // ID on any topic.
        template.m_durableSubscriptionName = name;
        template.m_subscriberClientID = m_conn.getClientID();
        try {
            // The record is taken with no transaction and no waiting; if it is absent, the error
            // is reported as an invalid destination.
            JMSDurableSubDataEntry rec = (JMSDurableSubDataEntry) getSpace().takeIfExists(template, null, 0);
            if (rec == null)
                throw new InvalidDestinationException("No durable subscription named " + name);
            ArrayList uids = rec.m_offlineEntryUIDsVec == null ? new ArrayList() : new ArrayList(rec.m_offlineEntryUIDsVec);
            if (!uids.isEmpty()) {
                // A single template is reused for every message; only m_UID changes, so each take
                // matches one entry of the subscription's topic class.
                ExternalEntry ee = new ExternalEntry(rec.m_topicName, new Object[17], GSMessageImpl.m_ExtEntryFieldsNames);
                ee.m_FieldsTypes = GSMessageImpl.m_ExtEntryFieldsTypes;
                for (int i = 0; i < uids.size(); i++) {
                    ee.m_UID = uids.get(i).toString();
                    // A UID whose entry has already expired or been taken is skipped, because
                    // takeIfExists does not wait.
                    getSpace().takeIfExists(ee, null, 0);
                }
            }
        } catch (JMSException e) {
            throw e;
        } catch (Exception e) {
            JMSException jmsEx = new JMSException("unsubscribe(" + name + ") failed: " + e);
            jmsEx.setLinkedException(e);
            throw jmsEx;
        }
    }

    // ---------------- browsers ----------------

    public QueueBrowser createBrowser(Queue queue) throws JMSException {
        return createBrowser(queue, null);
    }

    public QueueBrowser createBrowser(Queue queue, String messageSelector) throws JMSException {
        checkClosed();
        if (!(queue instanceof GSQueueImpl))
            throw new InvalidDestinationException("Invalid queue: " + queue);
        // The browser reuses the session's parser manager to compile its selector.
        return new GSQueueBrowserImpl(this, queue, messageSelector, m_parserManager);
    }

    public String toString() {
        return "GSSessionImpl | sessionID: " + m_sessionID + " | transacted: " + m_transacted + " | ackMode: " + m_ackMode;
    }
}
