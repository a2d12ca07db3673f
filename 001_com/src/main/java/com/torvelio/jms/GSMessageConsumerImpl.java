/*
 * Delivers JMS messages that are stored as external entries in a space, either through blocking
 * receive calls or by pushing them to a registered MessageListener. The constructor builds two
 * entry templates for the destination and compiles an optional selector into a UID query. It
 * subscribes the inner OnMessageEventListener to space notifications and, for a durable topic
 * subscription, loads the entries recorded while the subscriber was offline. Shared flags decide
 * where each notification goes. While receive() runs on a topic, the UID wakes it through
 * topicUIDs and waitLock. While a listener is set, the entry is dispatched on a thread pool.
 * Otherwise the UID waits in pendingUIDs or deferredUIDs until setMessageListener drains it.
 * prepareMessage turns each delivered entry into a typed message, and close() wakes any waiter,
 * closes the notify registration and cancels the offline-state lease.
 */
package com.torvelio.jms;

import com.torvelio.core.IJSpace;
import com.torvelio.core.LeaseProxy;
import com.torvelio.core.client.EntryArrivedRemoteEvent;
import com.torvelio.core.client.EntryNotInSpaceException;
import com.torvelio.core.client.ExternalEntry;
import com.torvelio.core.client.NotifyDelegatorMultiplexer;
import com.torvelio.jdbc.ParserManager;
import com.torvelio.jdbc.Query;
import com.torvelio.jdbc.ResponsePacket;
import com.torvelio.jdbc.ResultEntry;
import com.torvelio.jms.utils.ByteArray;
import com.torvelio.jms.utils.ConversionHelper;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.kernel.lrmi.MarshObject;
import com.torvelio.kernel.time.SystemTime;
import com.torvelio.support.PeriodicThread;

import edu.emory.mathcs.backport.java.util.concurrent.CountDownLatch;
import edu.emory.mathcs.backport.java.util.concurrent.ExecutorService;
import edu.emory.mathcs.backport.java.util.concurrent.Executors;
import edu.emory.mathcs.backport.java.util.concurrent.locks.ReentrantLock;

import java.io.IOException;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.sql.Time;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jms.Destination;
import javax.jms.InvalidSelectorException;
import javax.jms.JMSException;
import javax.jms.JMSSecurityException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.Session;

import net.jini.core.entry.Entry;
import net.jini.core.entry.UnusableEntryException;
import net.jini.core.event.RemoteEvent;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.event.UnknownEventException;
import net.jini.core.lease.Lease;
import net.jini.core.lease.LeaseDeniedException;
import net.jini.core.lease.UnknownLeaseException;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionException;

/**
 * <code>GSMessageConsumer Implementation </code> is used to receive messages from a
 * Destination.
 *
 **/
public abstract class GSMessageConsumerImpl
        implements MessageConsumer {
    /**
     * The Message Listener of this consumer.
     */
    private MessageListener messageListener;
    /**
     * Receives the space notifications for entries that match probeEntry. It is created by the
     * constructor for both topics and queues and is reused by registerNotify.
     */
    private OnMessageEventListener eventListener;
    /** The Queue or Topic used as a Destination */
    public Destination m_dest;
    /** The destination name. */
    public String m_destName = "TempDestName";
    /** Indicates to this consumer's containing session. */
    public GSSessionImpl m_session;
    /** Whether the destination is a queue. */
    public volatile boolean m_isQueue = true;
    /** Indicates wether this consumer is closed. */
    public volatile boolean m_closed = false;
    /**
     * Set just before receive() may block on a wait or a take, and reset in its finally block.
     * Within this class it is only written, never read.
     */
    public boolean m_waitingForMessage = false;
    /** Lease of the offline-state subscriber entry. */
    private Lease offlineStateLease;
    /**
     * Periodic task that renews offlineStateLease for a durable subscription. close() terminates
     * it and clears it after cancelling the lease.
     */
    private PeriodicThread offlineStateRenewer;
    /** This consumer's ID. */
    private String consumerId;
    /**
     * Raw selector text as given to the constructor. It may be null or empty, is returned
     * unchanged by getMessageSelector, and is compiled into selectQuery only when it is non-empty.
     */
    private String selector;
    /**
     * Template with every field null, so it matches each entry of the destination's class. Its
     * m_UID is set for a moment to read or take one specific entry. The same object is also the
     * notify template.
     */
    private ExternalEntry probeEntry = null;
    /**
     * Parsed form of "select UID from <destination> where <selector>", or null when there is no
     * selector. receive() uses it to pick a queue entry, and the notify path uses it to filter
     * events.
     */
    private Query selectQuery = null;
    /**
     * Parameter table filled by the parser when selectQuery is built. It is handed back on each
     * executeOnSpace call.
     */
    private Hashtable selectParams;
    /**
     * Serializes setMessageListener calls, so only one listener change drains the backlog at a
     * time.
     */
    private final ReentrantLock listenerLock = new ReentrantLock();
    /**
     * Held while setMessageListener drains the backlog and while notify appends to deferredUIDs.
     * notify appends only when no listener is set, and the first listener is assigned inside this
     * lock, so no UID joins the list after that drain has read it.
     */
    private final ReentrantLock asyncLock = new ReentrantLock();
    /**
     * Lets only one thread at a time run receive(long).
     */
    private final ReentrantLock receiveLock = new ReentrantLock();
    /**
     * Serializes close() so the lease cancellation and the one-second pause run once per caller in
     * turn.
     */
    private final ReentrantLock closeLock = new ReentrantLock();
    /**
     * Set at the very start of close(). receive() then returns null instead of waiting, and
     * notify() drops new events.
     */
    private boolean closing = false;
    /**
     * True after setMessageListener(null). It is volatile because the notification thread reads it
     * to drop events.
     */
    private volatile boolean listenerCleared = false;
    /** A JINI notify delegator object. */
    private NotifyDelegatorMultiplexer notifyMultiplexer;
    /**
     * True only for a topic consumer whose subscription name is non-empty. Only then are offline
     * entries loaded and the offline-state lease kept.
     */
    private boolean durable;
    /**
     * Describes this durable subscription record: name, client ID, topic and online flags. It
     * serves as the template to read and take the stored copy, and is written as-is on the first
     * subscription.
     */
    private JMSDurableSubDataEntry durableSubEntry;
    /**
     * Lease returned when the subscription record is written with a Long.MAX_VALUE duration. It
     * stays null if a resubscription finds nothing to take.
     */
    private Lease durableSubLease;
    /** JSpace proxy. */
    private transient IJSpace space;
    /**
     * Cached thread pool that runs listener callbacks for notified entries, so onMessage does not
     * run on the notification thread. It is created for every consumer.
     */
    private ExecutorService executor = null;
    /**
     * Set by receive() and reset when a listener is first set. With waitLock present, it makes
     * notify put topic UIDs into topicUIDs for the waiting receiver.
     */
    private boolean receiving = false;
    /**
     * True from the moment a listener is set until it is cleared. When neither this nor receiving
     * is set, notify only records the UID in pendingUIDs.
     */
    private boolean dispatching = false;
    /**
     * Topic only. Holds UIDs notified while receive() is active. receive() consumes them from the
     * head, and waitLock is the monitor used to wait for them.
     */
    private Vector topicUIDs;
    /**
     * UIDs notified while dispatching without a listener. The next setMessageListener drain takes
     * those not already in receivedUIDs; notify sets the field to null once a listener exists.
     */
    private Vector deferredUIDs;
    /**
     * UIDs taken by the latest setMessageListener drain. notify skips any event whose UID is in
     * it, and skips every event while it is still null, before the first setMessageListener call.
     */
    private HashSet receivedUIDs;
    /**
     * Messages built during one drain. They are sorted, dispatched, then cleared. close() only
     * prints it in its debug log.
     */
    private Vector asyncMessages;
    /**
     * Monitor that receive() waits on for topic UIDs. It exists only for topics, so notify also
     * uses its presence to tell a topic receiver from a queue receiver.
     */
    private Object waitLock;
    /**
     * Exists only while setMessageListener runs. notify awaits it, so events that arrive
     * mid-change wait until the change has finished and the latch is counted down.
     */
    private CountDownLatch listenerLatch;
    /**
     * UIDs notified while neither receive() nor a listener was active, kept in arrival order. For
     * topics, receive() reads one per call and setMessageListener reads them all.
     */
    private ArrayList pendingUIDs;
    /**
     * close() waits on this monitor while a listener still has durable offline entries to deliver.
     * setMessageListener notifies it after each drain.
     */
    private Object pendingLock = new Object();
    /**
     * Second template of the same shape as probeEntry. It is given the list of deferred UIDs
     * through setMultipleUIDs so they can all be taken in one takeMultiple call.
     */
    private ExternalEntry multiEntry = null;
    /**
     * True while receive() runs. setMessageListener does nothing while it is set, and receive()
     * refuses a nested call.
     */
    private boolean inReceive = false;
    /**
     * A null or empty name makes a topic consumer non-durable. Any other value names the
     * subscription record in the space.
     */
    public String m_durableSubscriptionName = null;
    private ParserManager parserManager;
    private boolean offlineDisabled = true;
    /**
     * Entries recorded while the durable subscriber was offline, keyed by UID in the stored order.
     * receive() removes one per call, while setMessageListener dispatches all of them and then
     * clears the map.
     */
    private LinkedHashMap offlineEntries;
    private long listenerSetTime = 0;
    private boolean settingListener = false;
    private static Logger LOGGER = Logger.getLogger("com.mileren.jms");
    /**
     * Last entry handed to the application. It is written from receive, dispatch and executor
     * threads without a lock, hence volatile.
     */
    private volatile ExternalEntry lastEntry;

    /**
     * Creates a receiver to consume messages.
     *
     * @param consumerID  this consumer's ID.
     * @param selectorStatement  Only messages with properties matching the message selector expression are delivered.
     * A value of null or an empty string indicates that there
     * is no message selector for the message consumer.
     * @param session	the JMS receiving session.
     * @throws JMSException - if the Selector is invalid, or a failure in accessing the messageSpace.
     **/
    public GSMessageConsumerImpl(GSSessionImpl session, Destination dest, String consumerID, String durableSubscriberName, String selectorStatement, ParserManager parserManager)
            throws JMSException {
        // The session is stored before the null check, but the check throws
        // IllegalArgumentException before the session is first dereferenced for its connection.
        m_session = session;
        if (session == null) {
            throw new IllegalArgumentException("Argument 'session' is null");
        }

        this.m_dest = dest;
        this.consumerId = consumerID;
        this.m_durableSubscriptionName = durableSubscriberName;
        this.selector = selectorStatement;
        // Every space operation of this consumer goes through the connection's space proxy.
        space = m_session.getConn().getSpace();
        this.parserManager = parserManager;
        executor = Executors.newCachedThreadPool();

        // The destination's toString becomes the entry class name for both templates and the table
        // name in the selector query. Without a destination, "TempDestName" is kept.
        if (m_dest != null)
            m_destName = m_dest.toString();
        //	set probeEntry and multiEntry values
        try {
            // With all 17 values null, the template matches any entry of the class. FIFO makes
            // takes and reads return entries in write order, and the field names, types and index
            // flags come from the shared message layout.
            probeEntry = new ExternalEntry(m_destName, new Object[17], GSMessageImpl.m_ExtEntryFieldsNames);
            probeEntry.m_FieldsTypes = GSMessageImpl.m_ExtEntryFieldsTypes;
            probeEntry.setFifo(true);
            probeEntry.setNOWriteLeaseMode(true);
            probeEntry.setIndexIndicators(MessagePool.extEntryIndexes);
            multiEntry = new ExternalEntry(m_destName, new Object[17], GSMessageImpl.m_ExtEntryFieldsNames);
            multiEntry.m_FieldsTypes = GSMessageImpl.m_ExtEntryFieldsTypes;
            multiEntry.setFifo(true);
            multiEntry.setNOWriteLeaseMode(true);
            multiEntry.setIndexIndicators(MessagePool.extEntryIndexes);
            // Any RemoteException from snapshot or template setup becomes a JMSException with the
            // remote exception linked.
            space.snapshot(probeEntry);
        } catch (RemoteException re) {
            JMSException jmsEx = new JMSException("RemoteException while space.snapshot(): ", re.getMessage());
            jmsEx.setLinkedException(re);
            throw jmsEx;
        }
        if (!JSpaceUtilities.isEmpty(selector)) {
            //  Check valid Selector
            if (GSSessionImpl.invalidSelectorIdentifiers.contains(selector)) {
                throw new InvalidSelectorException("The Selector contains invalid identifiers: " + selector);
            }
            // For example, destination "orders" and selector "price > 10" give "select UID from
            // orders where price > 10". Each matching row then carries one entry UID.
            String selectStatement = "select UID from " + m_destName + " where " + selector;
            try {
                selectParams = new Hashtable();
                // destination and header names keep their case, as for SQLQuery in the space proxy
                com.torvelio.jdbc.QPConstants.PARSER_CASE_SENSETIVITY = true;
                selectQuery = parserManager.handleStatement(selectStatement, space, selectParams);
            } catch (SQLException e) {
                // A SQLException with error code -201 becomes an InvalidSelectorException. Any
                // other code becomes a plain JMSException. Both keep the SQLException as the
                // linked exception.
                if (e.getErrorCode() == -201)
                {
                    InvalidSelectorException ise = new InvalidSelectorException(e.getMessage());
                    ise.setLinkedException(e);
                    throw ise;
                }
                JMSException jmsEx = new JMSException(e.getMessage());
                jmsEx.setLinkedException(e);
                throw jmsEx;
            }
        }
        // Both lists are created for queues and topics, because notify and setMessageListener use
        // them on either destination kind.
        deferredUIDs = new Vector();
        pendingUIDs = new ArrayList();
        if ((this.m_dest instanceof GSTopicImpl)) {
            try {
                // The topic branch alone creates topicUIDs and waitLock. A queue consumer keeps
                // both null, which is what notify and receive() test.
                topicUIDs = new Vector();
                this.waitLock = new Object();
                if (JSpaceUtilities.isEmpty(m_durableSubscriptionName)) {
                    durable = false;
                } else {
                    durable = true;
                }
                m_isQueue = false;
                // The notify registration is made under the session's current transaction.
                Transaction txn = m_session.getSessionTransaction();
                if (LOGGER.isLoggable(Level.FINE)) {
                    LOGGER.fine("GSMessageConsumerImpl: creating new NotifyDelegator " + " | topicName: " + m_destName + " |  tx: " + txn + " | space: " + space);
                }
                eventListener = new OnMessageEventListener();
                notifyMultiplexer = new NotifyDelegatorMultiplexer(space);
                // The registration lease is Long.MAX_VALUE, so it lasts until close() closes the
                // multiplexer. From then on each matching write reaches eventListener.notify.
                notifyMultiplexer.notify(probeEntry, txn, eventListener, Long.MAX_VALUE, null, true, 1);
                if (durable) {
                    offlineDisabled = false;
                    // The record carries subscription name, client ID and topic. With both flags
                    // true, it serves as the template to look up an earlier record.
                    durableSubEntry = new JMSDurableSubDataEntry();
                    durableSubEntry.m_durableSubscriptionName = m_durableSubscriptionName;
                    durableSubEntry.m_isSubscribed = true;
                    durableSubEntry.m_isSubscriberOnline = true;
                    durableSubEntry.m_subscriberClientID = m_session.getConn().getClientID();
                    durableSubEntry.m_topicName = m_destName;
                    if (LOGGER.isLoggable(Level.FINE)) {
                        LOGGER.fine("GSMessageConsumerImpl: (read) Looking for existing durable subsriber | JMSDurableSubDataEntry: " + durableSubEntry.toString());
                    }
                    // The read waits up to 2000 ms. A null result means no earlier record exists,
                    // so this is treated as a first subscription.
                    Entry retDursubDB = space.read(durableSubEntry, null, 2000);
                    Vector m_offlineEntryUIDsVec;
                    int i, len;
                    if (retDursubDB != null) {
                        m_offlineEntryUIDsVec = ((JMSDurableSubDataEntry) retDursubDB).m_offlineEntryUIDsVec;
                        if (LOGGER.isLoggable(Level.FINE)) {
                            LOGGER.fine("GSMessageConsumerImpl: pending durableSubscriber entries " + " uidsVec: " + m_offlineEntryUIDsVec);
                        }
                        if (!m_offlineEntryUIDsVec.isEmpty()) {
                            // Template with every field null except the UID, which is set in turn
                            // to each recorded UID to fetch that exact entry.
                            ExternalEntry pendingDurableSubEntry = new ExternalEntry(m_destName, new Object[17], GSMessageImpl.m_ExtEntryFieldsNames);
                            pendingDurableSubEntry.m_FieldsTypes = GSMessageImpl.m_ExtEntryFieldsTypes;
                            len = m_offlineEntryUIDsVec.size();
                            // LinkedHashMap keeps the recorded order, so receive() and
                            // setMessageListener replay the offline entries in that order.
                            offlineEntries = new LinkedHashMap(len);
                            ExternalEntry retExEntry;
                            for (i = 0; i < len; i++) {
                                pendingDurableSubEntry.m_UID = m_offlineEntryUIDsVec.elementAt(i).toString();
                                // Each read waits up to 2000 ms, and a null result is skipped. For
                                // example, 3 recorded UIDs with one entry gone give 2 offline
                                // entries.
                                retExEntry = (ExternalEntry) space.read(pendingDurableSubEntry, null, 2000);
                                if (retExEntry != null)
                                    offlineEntries.put(retExEntry.m_UID, retExEntry);
                            }
                        }
                        // The stored UIDs are now replayed here, so the record is emptied: it
                        // collects again only what is published while the subscriber is offline.
                        JMSDurableSubDataEntry storedDurSub = (JMSDurableSubDataEntry) space.take(durableSubEntry, null, 2000);
                        // If the take finds nothing, no record is rewritten and durableSubLease
                        // stays null.
                        if (storedDurSub != null) {
                            storedDurSub.m_offlineEntryUIDsVec = new Vector();
                            durableSubLease = space.write(storedDurSub, null, Long.MAX_VALUE);
                        }
                    } else { // First subscription
                        durableSubEntry.m_offlineEntryUIDsVec = new Vector();
                        if (LOGGER.isLoggable(Level.FINE)) {
                            LOGGER.fine("GSMessageConsumerImpl: (write) Creating new durable subsriber | JMSDurableSubDataEntry: " + durableSubEntry.toString());
                        }
                        durableSubLease = space.write(durableSubEntry, null, Long.MAX_VALUE);
                    }
                    // First subscription or resubscription: the subscriber is online now.
                        JMSOfflineStateDurSubDataEntry offlineStateSubscriberEntry = new JMSOfflineStateDurSubDataEntry();
                        offlineStateSubscriberEntry.m_durableSubscriptionName = m_durableSubscriptionName;
                        offlineStateSubscriberEntry.m_isSubscribed = true;
                        offlineStateSubscriberEntry.m_isSubscriberOnline = true;
                        offlineStateSubscriberEntry.m_subscriberClientID = m_session.getConn().getClientID();
                        offlineStateSubscriberEntry.m_topicName = m_destName;
                        offlineStateLease = space.write(offlineStateSubscriberEntry, null, 2000L);
                        offlineStateRenewer = new PeriodicThread(
                                new Runnable() {
                                    public void run() {
                                        try {
                                            // Each run extends the lease by 2000 ms again. A
                                            // denied, unknown or remote failure is only logged at
                                            // FINE, and later runs keep trying.
                                            offlineStateLease.renew(2000L);
                                        } catch (LeaseDeniedException leaseE) {
                                            if (LOGGER.isLoggable(Level.FINE)) {
                                                LOGGER.log(Level.FINE, "LeaseDeniedException inside GSMessageConsumerImpl()  offlineStateSubscriberLease.renew(): ", leaseE);
                                            }
                                        } catch (UnknownLeaseException leaseE) {
                                            if (LOGGER.isLoggable(Level.FINE)) {
                                                LOGGER.log(Level.FINE, "UnknownLeaseException inside GSMessageConsumerImpl()  offlineStateSubscriberLease.renew(): ", leaseE);
                                            }
                                        } catch (RemoteException leaseE) {
                                            if (LOGGER.isLoggable(Level.FINE)) {
                                                LOGGER.log(Level.FINE, "RemoteException inside GSMessageConsumerImpl()  offlineStateSubscriberLease.renew(): ", leaseE);
                                            }
                                        }
                                    }
                                },
                                "offline-state Subscriber Lease Renewal",
                                0L, 1000L
                        );
                }
            } catch (TransactionException txe) {
                // A TransactionException is logged at SEVERE and again at FINE, then rethrown as a
                // JMSException with the cause linked.
                if (LOGGER.isLoggable(Level.SEVERE)) {
                    LOGGER.log(Level.SEVERE, txe.toString(), txe);
                }
                if (LOGGER.isLoggable(Level.FINE)) {
                    LOGGER.log(Level.FINE, "TransactionException inside GSMessageConsumerImpl: ", txe);
                }
                JMSException jmsEx = new JMSException("TransactionException : " + txe.getMessage());
                jmsEx.setLinkedException(txe);
                throw jmsEx;
            } catch (RemoteException re) {
                if (LOGGER.isLoggable(Level.FINE)) {
                    LOGGER.log(Level.FINE, "RemoteException inside GSMessageConsumerImpl: ", re);
                }
                JMSException jmsEx = new JMSException("RemoteException : " + re.getMessage());
                jmsEx.setLinkedException(re);
                throw jmsEx;
            } catch (UnusableEntryException uee) {
                // EntryNotInSpaceException only means a stored entry vanished. It is logged and
                // construction goes on; any other UnusableEntryException is rethrown as a
                // JMSException.
                if (uee instanceof EntryNotInSpaceException) {
                    if (LOGGER.isLoggable(Level.FINE)) {
                        LOGGER.log(Level.FINE, "GSMessageConsumerImpl: The Entry " + ((EntryNotInSpaceException) uee).getUID() + " No Longer" + " In Space " + uee.getCause(), uee);
                    }
                } else {
                    JMSException jmsEx = new JMSException("UnusableEntryException : " + uee.getCause());
                    jmsEx.setLinkedException(uee);
                    throw jmsEx;
                }
            } catch (InterruptedException ie) {
            }
        } else if ((this.m_dest instanceof GSQueueImpl)) {
            // The queue branch only registers for notification. It has no durable handling, no
            // topicUIDs and no waitLock.
            m_isQueue = true;
            try {
                Transaction txn = m_session.getSessionTransaction();
                if (LOGGER.isLoggable(Level.FINE)) {
                    LOGGER.fine("GSMessageConsumerImpl: creating new NotifyDelegator " + " | queueName: " + m_destName + "  |  tx: " + txn + " | space: " + space);
                }
                eventListener = new OnMessageEventListener();
                notifyMultiplexer = new NotifyDelegatorMultiplexer(space);
                notifyMultiplexer.notify(probeEntry, txn, eventListener, Long.MAX_VALUE, null, true, 1);
            } catch (TransactionException txe) {
                if (LOGGER.isLoggable(Level.FINE)) {
                    LOGGER.log(Level.FINE, "TransactionException inside GSMessageConsumerImpl: ", txe);
                }
                JMSException jmsEx = new JMSException("TransactionException : " + txe.getMessage());
                jmsEx.setLinkedException(txe);
                throw jmsEx;
            } catch (RemoteException re) {
                if (LOGGER.isLoggable(Level.FINE)) {
                    LOGGER.log(Level.FINE, "RemoteException inside GSMessageConsumerImpl: ", re);
                }
                JMSException jmsEx = new JMSException("RemoteException : " + re.getMessage());
                jmsEx.setLinkedException(re);
                throw jmsEx;
            }
        }
        // A temporary destination may be consumed only from the session whose ID equals its source
        // ID. An empty or different source ID raises JMSSecurityException.
        if ((this.m_dest instanceof GSTemporaryQueueImpl)) {
            String sourceID = ((GSTemporaryQueueImpl) this.m_dest).getSourceID();
            if (JSpaceUtilities.isEmpty(sourceID) || !(sourceID.equals(m_session.getSessionID()))) {
                throw new JMSSecurityException("Forbidden consumer with SessionID " + m_session.getSessionID() + " on this " + "temporary queue with the session src id  " + sourceID + " |  queueName: " + m_destName);
            }
        } else if (this.m_dest instanceof GSTemporaryTopicImpl) {
            String sourceID = ((GSTemporaryTopicImpl) this.m_dest).getSourceID();
            if (JSpaceUtilities.isEmpty(sourceID) || !(sourceID.equals(m_session.getSessionID()))) {
                throw new JMSSecurityException("Forbidden consumer with SessionID " + m_session.getSessionID() + " on this " + "temporary topic with the session src id  " + sourceID + " |  topicName: " + m_destName);
            }
            // A temporary topic is marked as a topic here as well, matching the flag set in the
            // topic branch.
            m_isQueue = false;
        }
    }

    public GSMessageConsumerImpl(GSSessionImpl session, Destination dest, String consumerID, String selectorStatement, ParserManager parserManager)
            throws JMSException {
        // Delegates with a null subscription name, which always yields a non-durable consumer.
        this(session, dest, consumerID, null, selectorStatement, parserManager);
    }

    /**
     * Registers the notify template again under the given transaction, for transacted sessions only.
     */
    public void registerNotify(Transaction txn)
            throws RemoteException, JMSException, TransactionException {
        // For a non-transacted session the call does nothing. For a transacted one, it repeats the
        // constructor's registration using the supplied transaction.
        if (m_session.getTransacted()) {
            notifyMultiplexer.notify(probeEntry, txn, eventListener, Long.MAX_VALUE, null, true, 1);
        }
    }

    /**
     * Keeps the last received entry.
     */
    private void setLastEntry(ExternalEntry entry) {
        // Plain volatile write with no lock, so concurrent callers leave whichever entry was
        // written last.
        lastEntry = entry;
    }

    /**
     * Checks whether both entries have the same UID (compared by hash code).
     *
     * @return <code>true</code> if UIDs are the same, otherwise <code>false</code>
     */
    private boolean hasSameUID(ExternalEntry entry, ExternalEntry other) {
        // Two non-null entries match when their UID strings have equal hash codes. If either entry
        // is null, the result is false.
        if (entry == null || other == null)
            return false;
        return entry.m_UID.hashCode() == other.m_UID.hashCode();
    }

    /**
     * Returns this Message Consumer Message Selector.
     *
     * @return the message selector of this consumer.
     * @throws JMSException - if this consumer is closed
     */
    public String getMessageSelector()
            throws JMSException {
        // The text is returned as given to the constructor, null or empty included.
        if (m_closed)
            throw new javax.jms.IllegalStateException("Forbidden call on a closed consumer.");
        return selector;
    }

    /**
     * Gets this Message Consumer listeneer.
     *
     * @return MessageListener for this consumer.
     * @throws JMSException - if this consumer is closed
     */
    public MessageListener getMessageListener()
            throws JMSException {
        if (m_closed)
            throw new javax.jms.IllegalStateException("Forbidden call on a closed consumer.");
        // Returns whatever the last setMessageListener call stored, or null when no listener is
        // active.
        return messageListener;
    }

    /**
     * Sets this Message Consumer listeneer.
     *
     * @param listener - This is the MessageListener to associate with this consumer object.
     * @throws JMSException - if this consumer is closed, or the space access fails
     */
    public void setMessageListener(MessageListener listener)
            throws JMSException {
        if (LOGGER.isLoggable(Level.FINE)) {
            // The log line reports the session's stopped flag, the new listener and inReceive
            // before any lock is taken.
            LOGGER.fine("GSMessageConsumerImpl.setMessageListener()  m_session.m_stopped: " + m_session.m_stopped + " |  listener: " + listener + "  |  m_receiving: " + inReceive);
        }
        // Everything below runs under listenerLock, and the finally block releases it on every
        // path, including thrown exceptions.
        listenerLock.lock();
        try {
            // Notification threads arriving while this method runs block on the latch. The finally
            // block counts it down and discards it, so they always resume.
            if (listenerLatch == null) {
                listenerLatch = new CountDownLatch(1);
            }
            // The flag is set before any draining, so clearing the listener makes notify drop new
            // events at once.
            if (listener == null)
                listenerCleared = true;
            else
                listenerCleared = false;
            Entry[] retEntriesArr = null;
            Entry[] retDurArr = null;
            ExternalEntry tmp;
            GSMessageImpl qmsg;
            // Fresh collections on every call. A non-null receivedUIDs from here on turns on the
            // duplicate check in notify.
            asyncMessages = new Vector();
            receivedUIDs = new HashSet();
            // While a receive() is in progress the whole body is skipped: the listener is not
            // stored and the call returns quietly.
            if (!inReceive) {
                if (m_closed)
                    throw new javax.jms.IllegalStateException("GSMessageConsumerImpl.setMessageListener() -- Forbidden call on a closed consumer.");
                settingListener = true;
                // Three cases follow: the first listener, where the backlog is drained to it;
                // clearing with null, where the backlog is drained to the old listener; and
                // replacing one listener with another.
                if (listener != null && messageListener == null) {
                    listenerSetTime = SystemTime.timeMillis();
                    receiving = false;
                    // Raising the session's asyncConsumerCount makes receive() on this session
                    // refuse calls until the listener is cleared or the consumer closed.
                    m_session.asyncConsumerCount++;
                    // A durable subscription with loaded offline entries delivers only those
                    // entries, in stored order. The backlog drain in the else branch is skipped in
                    // that case.
                    if (durable && offlineEntries != null) {
                        dispatching = true;
                        messageListener = listener;
                        for (Iterator iter = offlineEntries.values().iterator(); iter.hasNext(); ) {
                            tmp = (ExternalEntry) iter.next();
                            if (tmp != null)
                                dispatchDurableEntry(tmp);
                        }
                    } else {
                        dispatching = true;
                        asyncLock.lock();
                        try {
                            if (m_isQueue) { // handling Queue case
                                // For a queue, takeMultiple without a transaction removes every
                                // matching entry at once, up to Integer.MAX_VALUE of them. The
                                // second call's results are handled the same way as the first's.
                                retEntriesArr = space.takeMultiple(probeEntry, null, Integer.MAX_VALUE);
                                retDurArr = space.takeMultiple(probeEntry, null, Integer.MAX_VALUE);
                            } else { // handling Topic case
                                // For a topic, pending UIDs are read with readIfExists and a zero
                                // timeout, so the entries stay in the space. UIDs whose entries
                                // are gone are logged and skipped.
                                while (pendingUIDs.size() > 0) {
                                    probeEntry.m_UID = (String) pendingUIDs.remove(0);
                                    try {
                                        tmp = (ExternalEntry) space.readIfExists(probeEntry, null, 0);
                                        try {
                                            qmsg = prepareMessage(tmp);
                                            asyncMessages.add(qmsg);
                                        } catch (IOException ioe) {
                                            if (LOGGER.isLoggable(Level.FINE)) {
                                                LOGGER.log(Level.FINE, "GSMessageConsumerImpl.setMessageListener() | IOException thrown by the listener: " + ioe.toString(), ioe);
                                            }
                                        }
                                    } catch (EntryNotInSpaceException e) {
                                        if (LOGGER.isLoggable(Level.FINE)) {
                                            LOGGER.log(Level.FINE, "GSMessageConsumerImpl.receive(): The Entry " + e.getUID() + " No Longer" + " In Space " + e.getCause(), e);
                                        }
                                    }
                                }
                            }
                            // Each taken UID goes into receivedUIDs, so a later notification for
                            // the same entry is dropped by notify instead of being delivered
                            // twice.
                            if (retEntriesArr != null) {
                                for (int i = 0; i < retEntriesArr.length; i++) {
                                    tmp = (ExternalEntry) retEntriesArr[i];
                                    receivedUIDs.add(tmp.m_UID);
                                    qmsg = null;
                                    try {
                                        qmsg = prepareMessage(tmp);
                                        asyncMessages.add(qmsg);
                                    } catch (IOException ioe) {
                                        if (LOGGER.isLoggable(Level.FINE)) {
                                            LOGGER.log(Level.FINE, "GSMessageConsumerImpl.setMessageListener() | IOException thrown by the listener: " + ioe.toString(), ioe);
                                        }
                                    }
                                }
                            }
                            if (retDurArr != null) {
                                for (int i = 0; i < retDurArr.length; i++) {
                                    tmp = (ExternalEntry) retDurArr[i];
                                    receivedUIDs.add(tmp.m_UID);
                                    qmsg = null;
                                    try {
                                        qmsg = prepareMessage(tmp);
                                        asyncMessages.add(qmsg);
                                    } catch (IOException ioe) {
                                        if (LOGGER.isLoggable(Level.FINE)) {
                                            LOGGER.log(Level.FINE, "GSMessageConsumerImpl.setMessageListener() | IOException thrown by the listener: ", ioe);
                                        }
                                    }
                                }
                            }
                            // Deferred UIDs already taken above are filtered out. For example,
                            // deferred [a, b, c] with b received leaves [a, c], which multiEntry
                            // then takes in one call limited to 2 entries.
                            if (deferredUIDs != null && !deferredUIDs.isEmpty()) {
                                int size = deferredUIDs.size();
                                ArrayList deferredUIDsArr = new ArrayList(size);
                                for (int i = 0; i < size; i++) {
                                    String uid = (String) deferredUIDs.elementAt(i);
                                    if (!receivedUIDs.contains(uid)) {
                                        deferredUIDsArr.add(uid);
                                    }
                                }
                                if (!deferredUIDsArr.isEmpty()) {
                                    String[] arr = (String[]) deferredUIDsArr.toArray(new String[0]);
                                    multiEntry.setMultipleUIDs(arr);
                                    retEntriesArr = space.takeMultiple(multiEntry, null, deferredUIDsArr.size());
                                    if (retEntriesArr != null) {
                                        for (int i = 0; i < retEntriesArr.length; i++) {
                                            tmp = (ExternalEntry) retEntriesArr[i];
                                            qmsg = null;
                                            try {
                                                qmsg = prepareMessage(tmp);
                                                asyncMessages.add(qmsg);
                                            } catch (IOException ioe) {
                                                if (LOGGER.isLoggable(Level.FINE)) {
                                                    LOGGER.log(Level.FINE, "GSMessageConsumerImpl.setMessageListener() | IOException thrown by the listener: ", ioe);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            Object[] msgArray = asyncMessages.toArray();
                            // The listener must be stored before dispatching, because
                            // dispatchMessage calls messageListener.onMessage directly.
                            messageListener = listener;
                            if (msgArray.length > 0) {
                                // Arrays.sort on an Object array uses the messages' natural
                                // ordering, so GSMessageImpl must be Comparable or the sort throws
                                // ClassCastException.
                                Arrays.sort(msgArray);
                                if (msgArray != null) {
                                    for (int i = 0; i < msgArray.length; i++)
                                        dispatchMessage((GSMessageImpl) msgArray[i]);
                                }
                            }
                        } finally {
                            asyncLock.unlock();
                        }
                    }
                    // Clearing the offline entries after delivery keeps receive() and close() from
                    // seeing them again.
                    if (offlineEntries != null)
                        offlineEntries.clear();

                    asyncMessages.clear();
                    // Wakes a close() that may be waiting on pendingLock for these deliveries to
                    // end.
                    synchronized (pendingLock) {
                        pendingLock.notify();
                    }
                } else if (messageListener != null && listener == null) {

                    deferredUIDs = new Vector();
                    dispatching = true;
                    asyncLock.lock();
                    try {
                        if (m_isQueue) {
                            retEntriesArr = space.takeMultiple(probeEntry, null, Integer.MAX_VALUE);
                            retDurArr = space.takeMultiple(probeEntry, null, Integer.MAX_VALUE);
                        } else { // handling Topic case
                            qmsg = null;
                            while (pendingUIDs.size() > 0) {
                                probeEntry.m_UID = (String) pendingUIDs.remove(0);
                                try {
                                    tmp = (ExternalEntry) space.readIfExists(probeEntry, null, 0);
                                    try {
                                        qmsg = prepareMessage(tmp);
                                        asyncMessages.add(qmsg);
                                    } catch (IOException ioe) {
                                        if (LOGGER.isLoggable(Level.FINE)) {
                                            LOGGER.log(Level.FINE, "GSMessageConsumerImpl.setMessageListener() | IOException thrown by the listener: ", ioe);
                                        }
                                    }
                                } catch (EntryNotInSpaceException e) {
                                    if (LOGGER.isLoggable(Level.FINE)) {
                                        LOGGER.log(Level.FINE, "GSMessageConsumerImpl.receive(): The Entry " + e.getUID() + " No Longer" + " In Space " + e.getCause(), e);
                                    }
                                }
                            }
                        }
                        if (retEntriesArr != null) {
                            for (int i = 0; i < retEntriesArr.length; i++) {
                                tmp = (ExternalEntry) retEntriesArr[i];
                                receivedUIDs.add(tmp.m_UID);
                                qmsg = null;
                                try {
                                    qmsg = prepareMessage(tmp);
                                    asyncMessages.add(qmsg);
                                } catch (IOException ioe) {
                                    if (LOGGER.isLoggable(Level.FINE)) {
                                        LOGGER.log(Level.FINE, "GSMessageConsumerImpl.setMessageListener() | IOException thrown by the listener: ", ioe);
                                    }
                                }
                            }
                        }
                        if (retDurArr != null) {
                            for (int i = 0; i < retDurArr.length; i++) {
                                tmp = (ExternalEntry) retDurArr[i];
                                receivedUIDs.add(tmp.m_UID);
                                qmsg = null;
                                try {
                                    qmsg = prepareMessage(tmp);
                                    asyncMessages.add(qmsg);
                                } catch (IOException ioe) {
                                    if (LOGGER.isLoggable(Level.FINE)) {
                                        LOGGER.log(Level.FINE, "GSMessageConsumerImpl.setMessageListener() | IOException thrown by the listener: ", ioe);
                                    }
                                }
                            }
                        }

                        if (deferredUIDs != null && !deferredUIDs.isEmpty()) {
                            int size = deferredUIDs.size();
                            ArrayList deferredUIDsArr = new ArrayList(size);
                            for (int i = 0; i < size; i++) {
                                String uid = (String) deferredUIDs.elementAt(i);
                                if (!receivedUIDs.contains(uid)) {
                                    deferredUIDsArr.add(uid);
                                }
                            }
                            if (!deferredUIDsArr.isEmpty()) {
                                String[] arr = (String[]) deferredUIDsArr.toArray(new String[0]);
                                multiEntry.setMultipleUIDs(arr);
                                retEntriesArr = space.takeMultiple(multiEntry, null, deferredUIDsArr.size());
                                if (retEntriesArr != null) {
                                    for (int i = 0; i < retEntriesArr.length; i++) {
                                        tmp = (ExternalEntry) retEntriesArr[i];
                                        qmsg = null;
                                        try {
                                            qmsg = prepareMessage(tmp);
                                            asyncMessages.add(qmsg);
                                        } catch (IOException ioe) {
                                            if (LOGGER.isLoggable(Level.FINE)) {
                                                LOGGER.log(Level.FINE, "GSMessageConsumerImpl.setMessageListener() | IOException thrown by the listener: ", ioe);
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        Object[] msgArray = asyncMessages.toArray();

                        if (msgArray.length > 0) {
                            Arrays.sort(msgArray);
                            if (msgArray != null) {
                                for (int i = 0; i < msgArray.length; i++)
                                    dispatchMessage((GSMessageImpl) msgArray[i]);
                            }
                        }
                        asyncMessages.clear();
                    } finally {
                        asyncLock.unlock();
                    }
                    // After the drain the listener is removed and dispatching is reset, so later
                    // notifications fall back to pendingUIDs. The session's async consumer count
                    // is lowered again.
                    messageListener = null;
                    dispatching = false;
                    m_session.asyncConsumerCount--;
                    synchronized (pendingLock) {
                        pendingLock.notify();
                    }
                } else if (listener != null) {
                    // Replacing a listener: later messages go to the new one.
                    messageListener = listener;
                }
            }
        } catch (TransactionException txe) {
            // Each checked space failure is rethrown as a JMSException with the original exception
            // linked. The finally block still releases the latch and the lock.
            JMSException jmsEx = new JMSException("TransactionException : " + txe.getMessage());
            jmsEx.setLinkedException(txe);
            if (LOGGER.isLoggable(Level.FINE)) {
                LOGGER.log(Level.FINE, "GSMessageConsumerImpl.setMessageListener()  TransactionException - before release() to release LOCK", txe);
            }
            settingListener = false;
            throw jmsEx;
        } catch (RemoteException re) {
            JMSException jmsEx = new JMSException("RemoteException : " + re.getMessage());
            jmsEx.setLinkedException(re);
            if (LOGGER.isLoggable(Level.FINE)) {
                LOGGER.log(Level.FINE, "GSMessageConsumerImpl.setMessageListener()  RemoteException - before release() to release LOCK", re);
            }
            settingListener = false;
            throw jmsEx;
        } catch (InterruptedException ie) {
            JMSException jmsEx = new JMSException("InterruptedException : " + ie.getMessage());
            jmsEx.setLinkedException(ie);
            if (LOGGER.isLoggable(Level.FINE)) {
                LOGGER.log(Level.FINE, "GSMessageConsumerImpl.setMessageListener()  InterruptedException - before release() to release LOCK", ie);
            }
            settingListener = false;
            throw jmsEx;
        } catch (UnusableEntryException uee) {
            JMSException jmsEx = new JMSException("UnusableEntryException : " + uee.getMessage());
            jmsEx.setLinkedException(uee);
            if (LOGGER.isLoggable(Level.FINE)) {
                LOGGER.log(Level.FINE, "GSMessageConsumerImpl.setMessageListener()  InterruptedException - before release() to release LOCK", uee);
            }
            settingListener = false;
            throw jmsEx;
        } finally {
            // Runs on every exit path. Waiting notification threads are released, the latch is
            // dropped so the next call creates a new one, and listenerLock is freed.
            settingListener = false;
            listenerLatch.countDown();
            listenerLatch = null;
            listenerLock.unlock();
        }
    }

    /**
     * Delivers one loaded offline entry to the current listener. It checks expiry, updates the
     * session counters and acknowledgement records, and removes the entry from the space when
     * consuming from a queue or when the entry has expired.
     */
    private void dispatchDurableEntry(ExternalEntry offlineEntry)
            throws JMSException {
        try {
            // Field 3 of the entry is read as the expiration time in milliseconds, where 0 means
            // the message never expires.
            long expiration = ((Number) offlineEntry.m_FieldsValues[3]).longValue();
            boolean isAlive = isNotExpired(offlineEntry, expiration);
            GSMessageImpl durQmsg = null;
            try {
                durQmsg = prepareMessage(offlineEntry);
            } catch (IOException ioe) {
                if (LOGGER.isLoggable(Level.FINE)) {
                    LOGGER.log(Level.FINE, "callOnMessageForDurablePendingEntries | IOException thrown by the listener: " + ioe.toString(), ioe);
                }
            }
            String msgId = offlineEntry.m_FieldsValues[5].toString();
            // A live entry is counted and recorded as last. For a queue it is removed from the
            // space before onMessage runs; outside AUTO_ACKNOWLEDGE it is then registered as
            // unacknowledged.
            if (isAlive) {
                m_session.deliveredMessageCount++;
                setLastEntry(offlineEntry);
                if (m_isQueue)
                    m_session.removeExternalEntryFromSpace(offlineEntry);
                messageListener.onMessage(durQmsg);
                if (m_session.getAcknowledgeMode() != Session.AUTO_ACKNOWLEDGE)
                    m_session.addUnackedMessage(offlineEntry.m_ClassName, offlineEntry.m_FieldsValues[11].toString(), getConsumerID(), msgId, false);
            } else {
                // An expired entry is logged with its expiry time and removed from the space
                // without reaching the listener.
                Time expiryTime = new Time(expiration);
                if (LOGGER.isLoggable(Level.INFO)) {
                    LOGGER.info("The JMS Message (ExternalEntry) < " + durQmsg.toString() + "  > has been expired at: " + expiryTime);
                }
                m_session.removeExternalEntryFromSpace(offlineEntry);
            }
        } catch (InterruptedException ie) {
            if (LOGGER.isLoggable(Level.SEVERE)) {
                LOGGER.log(Level.SEVERE, ie.toString(), ie);
            }
        }
    }

    /**
     * Delivers a message built during a backlog drain. Unlike dispatchDurableEntry it never
     * touches the space, since drained queue entries were already taken.
     */
    private void dispatchMessage(GSMessageImpl qmsg)
            throws JMSException {
        // The underlying GSpace entry.
        ExternalEntry extEntry = qmsg.m_externalEntry;
        long expiration = ((Number) extEntry.m_FieldsValues[3]).longValue();
        // Only live messages are counted, recorded as last and passed to the listener. Expired
        // ones are only logged.
        if (isNotExpired(extEntry, expiration)) {
            m_session.deliveredMessageCount++;
            setLastEntry(extEntry);
            messageListener.onMessage(qmsg);
            // Outside AUTO_ACKNOWLEDGE the delivery is registered with the session. It is keyed by
            // the class name, the field-11 value, this consumer's ID and the field-5 message ID.
            if (m_session.getAcknowledgeMode() != Session.AUTO_ACKNOWLEDGE)
                m_session.addUnackedMessage(extEntry.m_ClassName, extEntry.m_FieldsValues[11].toString(), getConsumerID(), extEntry.m_FieldsValues[5].toString(), false);
        } else {
            Time expiryTime = new Time(expiration);
            if (LOGGER.isLoggable(Level.INFO)) {
                LOGGER.info("The JMS Message (ExternalEntry) < " + qmsg.toString() + "  > has been expired at: " + expiryTime);
            }
        }
    }

    private static boolean isNotExpired(ExternalEntry eentry, long expiration) {
        // An expiration of 0 means the message never expires. Otherwise it is alive until the
        // clock passes the stored time: with expiration 1000, now 999 gives a difference of 1 and
        // true, while now 1001 gives -1 and false.
        if (expiration == 0)
            return true;
        long now = SystemTime.timeMillis();
        double diff = expiration - now;
        return diff >= 0;
    }

    /**
     * Receives the next message delivered to this MessageConsumer with no timeout.
     *
     * @return Returns Message.
     * @throws JMSException        - if JMS implementation fails to deliver the next message.
     * @throws IllegalStateException - if the consumer is closed.
     **/
    public Message receive()
            throws JMSException {
        // Long.MAX_VALUE makes receive(long) wait as long as possible.
        return receive(Long.MAX_VALUE);
    }

    /**
     * Receives the next message delivered to this MessageConsumer without waiting.
     *
     * @return Returns Message.
     * @throws JMSException        - if JMS implementation fails to deliver the next message.
     * @throws IllegalStateException - if the consumer is closed.
     **/
    public Message receiveNoWait()
            throws JMSException {
        return receive(-1); // negative: do not wait (0 would block forever)
    }

    /**
     * Receives the next message produced for this message consumer.
     * <p/>
     * This call blocks until a message arrives or the timeout expires or this MessageConsumer is closed.
     *
     * @param timeout - expected time to block for message arrival; a timeout of zero is used to block indefinitely
     * @return The produced Message, or null if this consumer or its session gets closed.
     * @throws JMSException        - if JMS implementation fails to deliver the next message.
     * @throws IllegalStateException - if the consumer is closed.
     **/
    public Message receive(long timeout)
            throws JMSException {
        // Remains null whenever the labeled block is left early, so those paths return null.
        GSMessageImpl retMessage = null;
        // receive is serialized by receiveLock, which the finally block releases.
        receiveLock.lock();
        try {
            // "break receiveMessage" jumps to the post-checks below with retMessage still null; a
            // selector with no match and a close during the wait leave this way.
            receiveMessage:
            {
                // A stopped session or a consumer being closed skips the whole fetch, and the call
                // returns null.
                if (!m_session.m_stopped && !closing) {
                    try {
                        if (m_closed)
                            throw new javax.jms.IllegalStateException("Forbidden call to receive() on a closed consumer.");
                        if (m_session.m_stopped)
                            throw new javax.jms.IllegalStateException("Forbidden call to receive() on a stopped session.");
                        if (inReceive)
                            throw new javax.jms.IllegalStateException("Another thread is already in receive().");
                        // receive is refused while this consumer has a listener, and the next
                        // check refuses it while any consumer of the session has one.
                        if (messageListener != null)
                            throw new javax.jms.IllegalStateException("Improper call to receive(), as a message listener already exists for this consumer: " + this.toString());
                        if (m_session.asyncConsumerCount > 0)
                            throw new javax.jms.IllegalStateException("Improper call as asynchronous consumers have already been set on the following session: " + " " + m_session.toString());
                        // inReceive makes setMessageListener a no-op. receiving makes notify hand
                        // topic UIDs to this call.
                        inReceive = true;
                        receiving = true;
                        // Timeout 0 becomes Long.MAX_VALUE, a positive value such as 500 stays 500
                        // ms, and a negative value such as -1 becomes 0, meaning no wait.
                        long waitTime = Long.MAX_VALUE;
                        if (timeout != 0) // zero means block forever, negative not at all
                            waitTime = Math.max(timeout, 0L);
                        ExternalEntry entry = null;
                        // On a topic, sources are tried in this order: one loaded offline entry,
                        // then one pending UID, then an optional wait, then the UIDs collected in
                        // topicUIDs.
                        if (!m_isQueue) {  //Topic case
                            // One offline entry is removed per call. The loop breaks right after
                            // the removal, so the iterator is not used after the map changes.
                            if (durable && (offlineEntries != null)) {
                                Iterator iter = offlineEntries.values().iterator();
                                while (iter.hasNext()) {
                                    entry = (ExternalEntry) iter.next();
                                    if (entry != null) {
                                        offlineEntries.remove(entry.m_UID);
                                        break;
                                    }
                                }
                            } // pending durable messages
                            // Only one pending UID is used per call. It is read, not taken, so the
                            // topic entry stays in the space.
                            if (entry == null && pendingUIDs.size() > 0) {
                                probeEntry.m_UID = (String) pendingUIDs.remove(0);
                                try {
                                    entry = (ExternalEntry) space.readIfExists(probeEntry, null, 0);
                                } catch (EntryNotInSpaceException e) {
                                    if (LOGGER.isLoggable(Level.FINE)) {
                                        LOGGER.log(Level.FINE, "GSMessageConsumerImpl.receive(): The Entry " + e.getUID() + " No Longer" + " In Space " + e.getCause(), e);
                                    }
                                }
                            } // pending topic messages
                            // A wait happens only if nothing was found, no topic UID is queued and
                            // waitTime is positive. Checking the size again inside the monitor
                            // catches a notify that arrived after the first check.
                            if ((entry == null) && (topicUIDs.size() == 0) && waitTime > 0) {
                                m_waitingForMessage = true;
                                synchronized (waitLock) {
                                    if (topicUIDs.size() == 0 && !closing)
                                        waitLock.wait(waitTime);
                                }
                                // close() sets closing before notifying waitLock, so a receiver
                                // woken by close returns null here.
                                if (closing) {
                                    break receiveMessage;
                                }
                            } // We waited for a message
                            if (entry == null) {
                                // UIDs are tried in arrival order. Those whose entries have
                                // vanished throw, are logged and skipped, and the loop stops at
                                // the first read that does not throw.
                                while (topicUIDs.size() > 0) {
                                    probeEntry.m_UID = (String) topicUIDs.remove(0);
                                    try {
                                        entry = (ExternalEntry) space.readIfExists(probeEntry, null, 0);
                                        break;
                                    } catch (EntryNotInSpaceException e) {
                                        if (LOGGER.isLoggable(Level.FINE)) {
                                            LOGGER.log(Level.FINE, "GSMessageConsumerImpl.receive(): The Entry " + e.getUID() + " No Longer" + " In Space " + e.getCause(), e);
                                        }
                                    }
                                } // messages in pending topic messages list
                            }
                        } else { // Queue case
                            // On a queue, the entry is taken under the session's transaction, so
                            // it is removed from the space, or held by that transaction.
                            m_waitingForMessage = true;
                            // With a selector, the first matching row fixes the UID to take. For
                            // example, rows u7 and u9 make this call take u7. No rows, or a query
                            // error, return null without waiting.
                            if (selectQuery != null) {
                                ResponsePacket response = selectQuery.executeOnSpace(space, null, selectParams);
                                ResultEntry result = response.getResultEntry();
                                SQLException exception = response.getException();
                                if (result != null && result.getRowNumber() > 0) {
                                    Object[] resulstSet = result.getFieldValues(1);
                                    String uid = (String) resulstSet[0];
                                    probeEntry.m_UID = uid;
                                } else if (result != null) {
                                    // No message matches the selector now: nothing to take.
                                    break receiveMessage;
                                } else if ((result == null) && (exception != null)) {
                                    if (LOGGER.isLoggable(Level.FINE)) {
                                        LOGGER.log(Level.FINE, "GSMessageConsumerImpl.receive() using Selectors: ", exception);
                                    }
                                    break receiveMessage;
                                }
                            }
                            Transaction txn = m_session.getSessionTransaction();
                            // take blocks for up to waitTime. The UID is then cleared so the
                            // template matches any entry on the next call.
                            entry = (ExternalEntry) space.take(probeEntry, txn, waitTime);
                            probeEntry.m_UID = null;
                        }
                        if (entry != null) {
                            // As in the dispatch paths, field 3 is the expiration. The message is
                            // built even for an expired entry.
                            long expiration = ((Number) entry.m_FieldsValues[3]).longValue();
                            boolean isAlive = isNotExpired(entry, expiration);
                            retMessage = prepareMessage(entry);
                            String msgId = entry.m_FieldsValues[5].toString();
                            // For a live entry outside AUTO_ACKNOWLEDGE, the delivery is
                            // registered with the session together with the queue flag.
                            if (isAlive) {
                                setLastEntry(entry);
                                int ackMode = m_session.getAcknowledgeMode();
                                if (ackMode != Session.AUTO_ACKNOWLEDGE) {
                                    retMessage.getStringProperty("JMS_GSProducerKey");
                                    m_session.addUnackedMessage(entry.m_ClassName, entry.m_FieldsValues[11].toString(), getConsumerID(), msgId, m_isQueue);
                                }
                            } else {
                                Time expiryTime = new Time(expiration);
                                if (LOGGER.isLoggable(Level.INFO)) {
                                    LOGGER.info(" The following message (ExternalEntry) has been expired at: " + expiryTime + "/n/n/t" + retMessage.toString() + "/n/n");
                                }
                            }
                        }
                    } catch (RemoteException re) {
                        // Remote and transaction failures are logged at FINE and rethrown as
                        // JMSException with the cause linked.
                        if (LOGGER.isLoggable(Level.FINE)) {
                            LOGGER.log(Level.FINE, "RemoteException inside GSMessageConsumerImpl.receive(): ", re);
                        }
                        JMSException jmsEx = new JMSException("RemoteException : " + re.getMessage());
                        jmsEx.setLinkedException(re);
                        throw jmsEx;
                    } catch (TransactionException txe) {
                        if (LOGGER.isLoggable(Level.FINE)) {
                            LOGGER.log(Level.FINE, "TransactionException inside GSMessageConsumerImpl.receive(): ", txe);
                        }
                        JMSException jmsEx = new JMSException("TransactionException : ");
                        jmsEx.setLinkedException(txe);
                        throw jmsEx;
                    } catch (UnusableEntryException uee) {
                        // A vanished entry is logged and the call returns null. Any other
                        // UnusableEntryException becomes a JMSException.
                        if (uee instanceof EntryNotInSpaceException) {
                            if (LOGGER.isLoggable(Level.FINE)) {
                                LOGGER.log(Level.FINE, "GSMessageConsumerImpl.receive(): The Entry " + ((EntryNotInSpaceException) uee).getUID() + " No Longer" + " In Space " + uee.getCause(), uee);
                            }
                        } else {
                            JMSException jmsEx = new JMSException("UnusableEntryException : " + uee.getCause());
                            jmsEx.setLinkedException(uee);
                            throw jmsEx;
                        }

                    } catch (InterruptedException ie) {
                        // An interrupted wait or take becomes a JMSException with the
                        // InterruptedException linked.
                        if (LOGGER.isLoggable(Level.FINE)) {
                            LOGGER.log(Level.FINE, "InterruptedException inside GSMessageConsumerImpl.receive(): ", ie);
                        }
                        JMSException jmsEx = new JMSException("InterruptedException : " + ie.getMessage());
                        jmsEx.setLinkedException(ie);
                        throw jmsEx;
                    } catch (IOException ioe) {
                        // An IOException from building the message is only logged, so the call
                        // returns null.
                        if (LOGGER.isLoggable(Level.FINE)) {
                            LOGGER.log(Level.FINE, "IOException inside GSMessageConsumerImpl.receive(): ", ioe);
                        }
                    }
                }
            }
            // A closed or closing session, or this consumer closing, always answers the pending
            // call with null.
            if (m_session.isClosed() || m_session.m_closing || closing) {
                if (LOGGER.isLoggable(Level.FINE)) {
                    LOGGER.fine("GSMessageConsumerImpl.recieve()  Replying to the pending receive with a null message.");
                }
                return null;
            }
            // A session stopped during the call also discards the message. Only a message actually
            // returned increments deliveredMessageCount.
            if (m_session.m_stopped)
                retMessage = null;
            if (retMessage != null) {
                m_session.deliveredMessageCount++;
            }
        } finally {
            // Resets the per-call flags on every exit and wakes any other thread waiting on
            // waitLock before releasing receiveLock.
            m_waitingForMessage = false;
            inReceive = false;
            if (waitLock != null) {
                synchronized (waitLock) {
                    waitLock.notify();
                }
            }
            if (LOGGER.isLoggable(Level.FINE)) {
                LOGGER.fine("GSMessageConsumerImpl.recieve() .finally()  retMessage: " + retMessage);
            }
            receiveLock.unlock();
        }
        return retMessage;
    }

    /**
     * Indicates whether this Message Consumer is closed.
     *
     * @return boolean condition.
     **/
    public boolean isClosed() {
        // m_closed becomes true only at the end of close(), so this returns false while close() is
        // still waiting.
        return m_closed;
    }

    /**
     * Closes the message consumer.
     * <P>
     * For a durable subscriber with pending offline messages, this call waits until they have been dispatched.
     *
     * @throws JMSException
     */
    public void close()
            throws JMSException {
        // The m_closed test is made before closeLock is taken, so a second caller blocked on the
        // lock runs the body again once the first releases it.
        if (!m_closed) {
            closeLock.lock();
            try {
                if (LOGGER.isLoggable(Level.FINE)) {
                    LOGGER.fine("GSMessageConsumerImpl.close(): m_pendingAsyncMessages: " + asyncMessages + "  |  offlineEntriesHash:  " + offlineEntries + "  |  " + this.toString());
                }
                // Setting closing first makes notify drop new events and makes a topic receiver
                // return null once woken.
                closing = true;
                if (waitLock != null) {
                    synchronized (waitLock) {
                        waitLock.notify();
                    }
                }
                // If a listener still has offline durable entries to deliver, close blocks on
                // pendingLock until setMessageListener signals that its drain finished.
                if (durable && offlineEntries != null && !offlineEntries.isEmpty() && messageListener != null) {
                    if (offlineEntries != null && asyncMessages != null) {
                        if (LOGGER.isLoggable(Level.FINE)) {
                            LOGGER.fine("GSMessageConsumerImpl.close(): waiting for finish processing the pending messages: " + asyncMessages + " /n/n" + " OR waiting for finish processing the pending durable subscriber offline messages: " + offlineEntries);
                        }
                    }
                    synchronized (pendingLock) {
                        pendingLock.wait(Long.MAX_VALUE);
                    }
                }
                if (notifyMultiplexer != null) {
                    // Closing the multiplexer ends the notify registration, so no new events reach
                    // eventListener.
                    notifyMultiplexer.close();
                }
                // A consumer closed while a listener is still set gives back its share of the
                // session's async consumer count.
                if (messageListener != null)
                    m_session.asyncConsumerCount--;
            } catch (InterruptedException ie) {
                if (LOGGER.isLoggable(Level.FINE)) {
                    LOGGER.log(Level.FINE, "GSMessageConsumerImpl.close() InterruptedException:  " + ie.getCause(), ie);
                }
            } finally {
                // Runs even after an interrupted wait. For a durable subscriber, the offline-state
                // lease is cancelled and its renewer stopped; lease failures are logged only at
                // FINE.
                if (offlineStateLease != null) {
                    if (LOGGER.isLoggable(Level.FINE)) {
                        LOGGER.fine("GSMessageConsumerImpl.close():  offlineStateSubscriberLease cancellation: " + ((LeaseProxy) offlineStateLease).getClassname());
                    }
                    try {
                        offlineStateLease.cancel();
                    } catch (UnknownLeaseException ule) {
                        if (LOGGER.isLoggable(Level.FINE)) {
                            LOGGER.log(Level.FINE, "GSMessageConsumerImpl.close() UnknownLeaseException offlineStateSubscriberLease.cancel():  " + ule.getCause() + ule.toString(), ule);
                        }
                    } catch (RemoteException re) {
                        if (LOGGER.isLoggable(Level.FINE)) {
                            LOGGER.log(Level.FINE, "GSMessageConsumerImpl.close()  RemoteException offlineStateSubscriberLease.cancel():  " + re.getCause(), re);
                        }
                    }
                    if (offlineStateRenewer != null) {
                        offlineStateRenewer.terminate();
                        offlineStateRenewer = null;
                    }
                    try {
                        if (LOGGER.isLoggable(Level.FINE)) {
                            LOGGER.fine("GSMessageConsumerImpl.close():  SLEEP FOR 1000 msc so the durable service will be ready. ");
                        }
                        // After the cancellation the thread sleeps for one second before the
                        // consumer is marked closed. An interrupt cuts the pause short.
                        Thread.sleep(1000);
                    } catch (InterruptedException ie) {
                    }
                }
                // The closed flag is set last, so getters keep working during close. Then the lock
                // is released.
                m_closed = true;
                closeLock.unlock();
            }
        }
    }

    /**
     * Provides a printable form for this object.
     *
     * @return The MessageConsumerImpl as a printable string
     **/
    public String toString() {
        // The ID strings come from the constructor and the session; nothing is read from the
        // space.
        return "MessageConsumer | Consumer ID: " + consumerId + " | Session ID: " + m_session.getSessionID();
    }

    /**
     * Builds a JMS message from an entry's field values. Field 9 picks the type and field 0 holds
     * the body. The other fields fill headers and properties, and the entry itself stays attached
     * for later dispatch.
     */
    private GSMessageImpl prepareMessage(ExternalEntry eentry)
            throws JMSException, IOException, InterruptedException {
        GSMessageImpl qmsg = null;
        // Timing is measured only when FINE logging is on; the elapsed milliseconds appear in the
        // last log line.
        long t1 = 0, t2;
        double prepareTime = 0;
        if (LOGGER.isLoggable(Level.FINE)) {
            t1 = SystemTime.timeMillis();
        }
        String type = eentry.m_FieldsValues[9].toString();
        Object messageBody = eentry.m_FieldsValues[0];
        if (type.equals("Text")) {
            if (messageBody != null) {
                Object body = null;
                // A marshalled body is unmarshalled by the session and its toString becomes the
                // text. Unmarshal failures are logged at SEVERE.
                if (messageBody instanceof MarshObject) {
                    MarshObject mob = (MarshObject) messageBody;
                    body = null;
                    try {
                        body = m_session.unmarshalObject(mob);
                        qmsg = (GSTextMessageImpl) m_session.createTextMessage(body.toString());
                    } catch (IOException ioe) {
                        if (LOGGER.isLoggable(Level.SEVERE)) {
                            LOGGER.log(Level.SEVERE, ioe.toString(), ioe);
                        }
                    } catch (ClassNotFoundException e) {
                        if (LOGGER.isLoggable(Level.SEVERE)) {
                            LOGGER.log(Level.SEVERE, e.toString(), e);
                        }
                    }
                } else {
                    qmsg = (GSTextMessageImpl) m_session.createTextMessage(messageBody.toString());
                }
            } else {
                // A null body gives a text message with null text instead of an error.
                qmsg = (GSTextMessageImpl) m_session.createTextMessage(null);
            }
        } else if (type.equals("Map")) {
            // Map, Object, Bytes and Stream bodies are cast to HashMap, Serializable and ByteArray
            // respectively. A Bytes message gets the ByteArray's buffer, and a Simple message has
            // no body.
            qmsg = (GSMapMessageImpl) m_session.createMapMessage(
                    (HashMap) messageBody);
        } else if (type.equals("Object")) {
            qmsg = (GSObjectMessageImpl) m_session.createObjectMessage(
                    (Serializable) messageBody);
        } else if (type.equals("Bytes")) {
            qmsg = (GSBytesMessageImpl) m_session.createBytesMessage(
                    ((ByteArray) messageBody).getBuf());
        } else if (type.equals("Stream")) {
            qmsg = (GSStreamMessageImpl) m_session.createStreamMessage();
            ((GSStreamMessageImpl) qmsg).setStreamBody((ByteArray) messageBody);
        } else if (type.equals("Simple")) {
            qmsg = (GSMessageImpl) m_session.createMessage();
        } else {
            // Any type string outside the six known ones is rejected with a JMSException naming
            // it.
            throw new JMSException("An un-supoorted JMS Message Type < " + type + " > was used.");
        }
        // The body is made read-only while properties stay writable, as a received message
        // requires.
        qmsg.setBodyRO(true);
        HashMap optionalHeaders = qmsg.getOptionalHeaders();
        // Header values go into the optional headers map. Field 5 is the message ID, field 1 the
        // destination and field 2 the delivery mode.
        optionalHeaders.put("JMSMessageID", eentry.m_FieldsValues[5]);
        qmsg.setPropertiesRO(false);
        qmsg.setToDestination((Destination)
                eentry.m_FieldsValues[1]);
        optionalHeaders.put("JMSDestination", eentry.m_FieldsValues[1]);
        qmsg.setJMSDestination((Destination)
                eentry.m_FieldsValues[1]);
        // set JMSDeliveryMode
        optionalHeaders.put("JMSDeliveryMode", eentry.m_FieldsValues[2]);

        // Field 12 is the time to live and field 3 the expiration, both converted to long by
        // ConversionHelper.
        qmsg.m_timeToLive = ConversionHelper.getLong(eentry.m_FieldsValues[12]);
        //  set JMSExpiration
        qmsg.setJMSExpiration(ConversionHelper.getLong(eentry.m_FieldsValues[3]));

        optionalHeaders.put("JMSPriority", eentry.m_FieldsValues[4]);
        optionalHeaders.put("JMSTimestamp", eentry.m_FieldsValues[6]);
        //  Set the CorrelationID. Can be String or bytes[]
        Object tmpField = eentry.m_FieldsValues[7];
        // Field 7 becomes the correlation ID only when it is a byte array or a String. Values of
        // any other type are ignored.
        if (tmpField instanceof byte[])
            qmsg.setJMSCorrelationIDAsBytes((byte[]) tmpField);
        else if (tmpField instanceof String)
            qmsg.setJMSCorrelationID(tmpField.toString());
        //  Set JMSReplyTo
        tmpField = eentry.m_FieldsValues[8];
        if (tmpField != null)
            qmsg.setJMSReplyTo((Destination) tmpField);
        //  Set JMSRedilevered
        tmpField = eentry.m_FieldsValues[10];
        // A null field 10 defaults JMSRedelivered to MessagePool.constBoolValues[0].
        if (tmpField == null) {
            optionalHeaders.put("JMSRedelivered",
                    MessagePool.constBoolValues[0]);
        } else
            optionalHeaders.put("JMSRedelivered", tmpField);
        qmsg.getOptionalHeaders().putAll(optionalHeaders);
        // Taking all References of the Built-In Fields and take them to the Standard Property Map.
        HashMap propsMap = qmsg.getProperties();
        // Properties get field 11 as JMS_GSProducerKey and the user property map from field 16
        // when present. They also get the session's provider name, the user ID from field 15 and
        // the current time as the receive timestamp.
        propsMap.put("JMS_GSProducerKey", eentry.m_FieldsValues[11].toString());
        Object fldsMap = eentry.m_FieldsValues[16];
        if (fldsMap != null)
            propsMap.putAll((HashMap) fldsMap);
        propsMap.put("JMSXAppID", m_session.getJMSProviderName());
        propsMap.put("JMSXUserID", eentry.m_FieldsValues[15]);
        propsMap.put("JMSXRcvTimestamp", new Long(SystemTime.timeMillis()));
        qmsg.getProperties().putAll(propsMap);
        // Set JMSGroupID and JMSGroupSeq
        tmpField = eentry.m_FieldsValues[13];
        // Group ID from field 13 and group sequence from field 14 are set only when present.
        if (tmpField != null) {
            qmsg.setObjectProperty("JMSXGroupID", tmpField);
        }
        tmpField = eentry.m_FieldsValues[14];
        if (tmpField != null) {
            qmsg.setObjectProperty("JMSXGroupSeq", tmpField);
        }
        // Setting the main replyTo Id from the external entry
        qmsg.m_replyToId = eentry.m_ClassName;
        qmsg.m_externalEntry = eentry;
        if (m_isQueue)
            qmsg.m_replyToQueue = true;
        else
            qmsg.m_replyToQueue = false;
        // Marking the message as not to be sent distinguishes it from messages a producer creates.
        qmsg.setMessageToBeSent(false);
        if (LOGGER.isLoggable(Level.FINE)) {
            t2 = SystemTime.timeMillis();
            prepareTime = t2 - t1;
            LOGGER.fine("GSMessageConsumer.prepareMessageFromExternalEntry(): " + getConsumerID() + "  |  prepareTime:  " + prepareTime + " |  JMSMessage: " + qmsg.toString() + "  |  extEntry.m_UID: " + eentry.m_UID + " | extEntry.m_className: " + eentry.m_ClassName);
        }
        return qmsg;
    }

    /**
     * @return This consumer's current ID.
     */
    public String getConsumerID() {
        return consumerId;
    }

    /**
     * @return Returns this consumer's session.
     */
    public GSSessionImpl getSession() {
        return m_session;
    }

    /**
     * Space notification callback for this consumer. It decides per event whether to wake a
     * receive(), defer or record the UID, or dispatch the entry to the listener on the executor.
     */
    class OnMessageEventListener implements RemoteEventListener {
        /**
         * Explicit reference to the enclosing consumer; only the closed check uses it.
         */
        private final GSMessageConsumerImpl owner = GSMessageConsumerImpl.this;

        public void notify(final RemoteEvent event)
                throws UnknownEventException, RemoteException {
            // A closed consumer answers with RemoteException so the notifier sees the failure,
            // unlike the silent returns below.
            if (owner.m_closed)
                throw new RemoteException("OnMessageEventListener.notify() -- Forbidden call on a closed consumer.");
            // While the session is stopped, the consumer is closing or the listener was cleared,
            // events are dropped without a trace.
            if (m_session.m_stopped || closing || listenerCleared) {
                return;
            }
            try {
                // Blocks until any setMessageListener in progress counts down the latch. An
                // interrupt here drops the event.
                if (listenerLatch != null)
                    listenerLatch.await();

                // The event must be an EntryArrivedRemoteEvent, because the cast has no check.
                final ExternalEntry entry = (ExternalEntry) ((EntryArrivedRemoteEvent) event).getEntry(true);
                if (receiving || dispatching) {
                    // A topic receive() is waiting: the UID is queued for it and the receiver is
                    // woken. Queue receivers have no waitLock and fall through to the checks
                    // below.
                    if (waitLock != null && receiving) {
                        topicUIDs.addElement(entry.m_UID);
                        synchronized (waitLock) {
                            waitLock.notify();
                        }
                    } else {
                        // While dispatching with no listener set, the UID is deferred for the next
                        // drain. Once a listener exists, deferredUIDs is set to null instead.
                        // After this come the duplicate, cleared-listener and offline-entry
                        // checks.
                        if (messageListener == null && !receiving) {
                            asyncLock.lock();
                            try {
                                if (messageListener == null)
                                    deferredUIDs.add(entry.m_UID);
                                else
                                    deferredUIDs = null;
                            } finally {
                                asyncLock.unlock();
                            }
                            return;
                        } else if (receivedUIDs == null || receivedUIDs.contains(entry.m_UID))
                            return;
                        else if (listenerCleared || messageListener == null)
                            return;
                        else if (!m_isQueue && offlineEntries != null && offlineEntries.get(entry.m_UID) != null)
                            return;

                        // With a selector, the query runs again and the event is kept only if its
                        // UID's hash code matches one of the rows. For example, rows u1 and u2
                        // admit an event for u2 only. A query error drops the event.
                        if (selectQuery != null) {
                            boolean existing = false;
                            ResponsePacket response = selectQuery.executeOnSpace(space, null, selectParams);
                            ResultEntry result = response.getResultEntry();
                            SQLException exception = response.getException();
                            if (result != null) {
                                int uidHC = entry.m_UID.hashCode();
                                for (int index = 1; index <= result.getRowNumber(); index++) {
                                    Object[] resulstSet = result.getFieldValues(index);
                                    String uid = (String) resulstSet[0];
                                    if (uid.hashCode() == uidHC) {
                                        existing = true;
                                        break;
                                    }
                                }
                            } else if ((result == null) && (exception != null)) {
                                if (LOGGER.isLoggable(Level.FINE)) {
                                    LOGGER.log(Level.FINE, "OnMessageEventListener.notify() | error while using Selectors: ", exception);
                                }
                                return;
                            }
                            if (existing == false)
                                return;
                        }

                        if (messageListener != null) {
                            // Field 3 is the expiration again. The delivery is counted on this
                            // thread before the callback is scheduled.
                            final long expiration = ((Number) entry.m_FieldsValues[3]).longValue();
                            if (isNotExpired(entry, expiration)) {
                                m_session.deliveredMessageCount++;
                                // The pool builds the message and calls onMessage. For a queue it
                                // then removes the entry from the space, so a failing listener
                                // call leaves the queue entry in place.
                                executor.execute(new Runnable() {
                                    public void run() {
                                        try {
                                            GSMessageImpl qmsg = prepareMessage(entry);
                                            messageListener.onMessage(qmsg);
                                            setLastEntry(entry);
                                            if (m_isQueue)
                                                m_session.removeExternalEntryFromSpace(entry);
                                        } catch (JMSException jmse) {
                                            // Failures inside the pooled task are logged at FINE
                                            // only; the notifier never sees them.
                                            Exception le = jmse.getLinkedException();
                                            String errMessage;
                                            if (le != null)
                                                errMessage = le.getMessage();
                                            else
                                                errMessage = jmse.getMessage();
                                            if (LOGGER.isLoggable(Level.FINE)) {
                                                LOGGER.fine("OnMessageEventListener.notify() | error while processing the received async message: " + errMessage);
                                            }
                                        } catch (IOException ioe) {
                                            if (LOGGER.isLoggable(Level.FINE)) {
                                                LOGGER.log(Level.FINE, "OnMessageEventListener.notify() | error while processing the received async message: " + ioe.toString(), ioe);
                                            }
                                        } catch (InterruptedException ie) {
                                            if (LOGGER.isLoggable(Level.FINE)) {
                                                LOGGER.log(Level.FINE, "OnMessageEventListener.notify() | error while processing the received async message: " + ie.toString(), ie);
                                            }
                                        }
                                    }
                                });
                                // The unacknowledged record is added right after scheduling, so it
                                // may exist before the listener has run.
                                if (m_session.getAcknowledgeMode() != Session.AUTO_ACKNOWLEDGE)
                                    m_session.addUnackedMessage(entry.m_ClassName, entry.m_FieldsValues[11].toString(), getConsumerID(), entry.m_FieldsValues[5].toString(), m_isQueue);
                            } else {
                                // An expired entry is logged and removed from the space without
                                // reaching the listener.
                                Time expiryTime = new Time(expiration);
                                if (LOGGER.isLoggable(Level.FINE)) {
                                    LOGGER.fine("The JMS Message (ExternalEntry) < " + entry.m_FieldsValues[5].toString() + "  > has been expired at: " + expiryTime);
                                }
                                m_session.removeExternalEntryFromSpace(entry);
                            }
                        }
                    }
                } else {
                    // Neither receive() nor a listener is active yet: keep the UID until one of them picks it up
                    pendingUIDs.add(entry.m_UID);
                }
            } catch (final JMSException jmse) {
                // The linked exception's message is preferred for the log, and the event is
                // dropped without telling the notifier.
                Exception le = jmse.getLinkedException();
                String errMessage;
                if (le != null)
                    errMessage = le.getMessage();
                else
                    errMessage = jmse.getMessage();
                if (LOGGER.isLoggable(Level.FINE)) {
                    LOGGER.fine("OnMessageEventListener.notify() | error while processing the received message: " + errMessage);
                }
            } catch (final UnusableEntryException uee) {
                // A vanished entry is logged with its UID. Other unusable entries are logged as
                // read errors, and in both cases the event is dropped.
                if (uee instanceof EntryNotInSpaceException) {
                    if (LOGGER.isLoggable(Level.FINE)) {
                        LOGGER.log(Level.FINE, "OnMessageEventListener.notify(): The Entry " + ((EntryNotInSpaceException) uee).getUID() + " No Longer" + " In Space " + uee.getCause(), uee);
                    }
                } else if (LOGGER.isLoggable(Level.FINE)) {
                    LOGGER.log(Level.FINE, "OnMessageEventListener.notify() | error while getting the external entry: ", uee);
                }
            } catch (final RuntimeException re) {
                // Runtime exceptions raised on this thread are logged at FINE and SEVERE and are
                // not passed back to the notifier.
                if (LOGGER.isLoggable(Level.FINE)) {
                    LOGGER.log(Level.FINE, "OnMessageEventListener.notify() | RuntimeException thrown by the listener: ", re);
                }
                if (LOGGER.isLoggable(Level.SEVERE)) {
                    LOGGER.log(Level.SEVERE, re.toString(), re);
                }
            } catch (final InterruptedException ie) {
                // An interrupt while awaiting the listener latch is logged at SEVERE and the event
                // is lost.
                if (LOGGER.isLoggable(Level.SEVERE)) {
                    LOGGER.log(Level.SEVERE, ie.toString(), ie);
                }
            }
        }
    }

}
