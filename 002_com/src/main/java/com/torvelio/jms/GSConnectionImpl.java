/*
 * Gives a client one JMS connection over a single space, usable as a plain, queue or topic
 * connection. Every create*Session method builds a session bound to this connection and records it
 * in m_sessions. start(), stop() and close() then push the stopped flag, or the close, to each
 * recorded session, always working on a snapshot of that list. The getters expose the space, the
 * user name and the factory's message converter and compression threshold to the rest of the
 * package. Once a session exists, or the connection has been started, stopped, given a listener or
 * asked for metadata, the client ID can no longer be set.
 */
package com.torvelio.jms;

import com.torvelio.core.IJSpace;
import com.torvelio.jms.utils.IMessageConverter;

import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jms.ConnectionConsumer;
import javax.jms.ConnectionMetaData;
import javax.jms.Destination;
import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueSession;
import javax.jms.ServerSessionPool;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicSession;

/**
 * A JMS connection to one space. It starts stopped: consumers get messages after start().
 * Serves as queue and topic connection.
 */
public class GSConnectionImpl
    implements QueueConnection, TopicConnection {

    /**
     * Used only by onException to log errors that no listener receives.
     */
    private static final Logger _logger = Logger.getLogger("com.mileren.jms");

    /**
     * Shared by all connections; it is read and incremented only under the class lock in the
     * constructor, so each connection gets a distinct suffix.
     */
    private static long connectionCounter = 0;

    private final GSConnectionFactoryImpl m_factory;
    private final IJSpace m_space;
    private final String m_connectionID;
    private final String m_userName;
    private String m_clientID;
    /**
     * Becomes true on the first setClientID, getMetaData, setExceptionListener, start, stop or
     * session creation; after that setClientID throws IllegalStateException.
     */
    private boolean m_clientIDFixed = false;
    /**
     * Starts true so nothing is delivered before start(). It is volatile so a change made by
     * start, stop or close is seen by other threads calling isStopped().
     */
    private volatile boolean m_stopped = true;
    /**
     * Set only at the very end of close(), so checkClosed() still passes while the sessions are
     * being closed there; after that it makes checkClosed() throw IllegalStateException.
     */
    private volatile boolean m_closed = false;
    private ExceptionListener m_exceptionListener;
    /**
     * Sessions of this connection that have not been removed yet; Vector makes each single add or
     * remove synchronized.
     */
    private final Vector m_sessions = new Vector();
    /**
     * The same metadata object is returned by every getMetaData call.
     */
    private final GSConnectionMetaDataImpl m_metaData = new GSConnectionMetaDataImpl();

    public GSConnectionImpl(GSConnectionFactoryImpl factory, IJSpace space, String userName) throws JMSException {
        // A null space is refused here, so the final m_space and getSpace() are never null
        // afterwards.
        if (space == null)
            throw new JMSException("The connection factory has no space.");
        m_factory = factory;
        m_space = space;
        m_userName = userName;
        synchronized (GSConnectionImpl.class) {
            // The counter is bumped under the class lock, so two connections created in the same
            // millisecond still get different IDs; for example, the third connection made gets
            // Connection:<millis>:3.
            m_connectionID = "Connection:" + System.currentTimeMillis() + ":" + (++connectionCounter);
        }
    }

    public IJSpace getSpace() {
        return m_space;
    }

    public String getConnectionID() {
        return m_connectionID;
    }

    /** @return the user name of the connection (JMSXUserID of its messages), or null */
    public String getUserName() {
        return m_userName;
    }

    IMessageConverter getMessageConverter() {
        // Without a factory there is no converter, and null is returned.
        return m_factory == null ? null : m_factory.getMessageConverter();
    }

    int getCompressionMinSize() {
        // Without a factory, the factory class's default threshold is used.
        return m_factory == null ? GSConnectionFactoryImpl.DEFAULT_COMPRESSION_MIN_SIZE : m_factory.getCompressionMinSize();
    }

    boolean isStopped() {
        return m_stopped;
    }

    private void checkClosed() throws JMSException {
        if (m_closed)
            throw new javax.jms.IllegalStateException("Forbidden call on a closed connection.");
    }

    public String getClientID() {
        return m_clientID;
    }

    public void setClientID(String clientID) throws JMSException {
        checkClosed();
        if (m_clientIDFixed)
            throw new javax.jms.IllegalStateException("The client ID can be set only once, before the connection is used.");
        m_clientID = clientID;
        // A second call fails even with the same value, because the flag stays set.
        m_clientIDFixed = true;
    }

    public ConnectionMetaData getMetaData() throws JMSException {
        checkClosed();
        // Asking for metadata counts as using the connection, so the client ID is fixed from here
        // on.
        m_clientIDFixed = true;
        return m_metaData;
    }

    public ExceptionListener getExceptionListener() throws JMSException {
        checkClosed();
        return m_exceptionListener;
    }

    public void setExceptionListener(ExceptionListener listener) throws JMSException {
        checkClosed();
        m_clientIDFixed = true;
        m_exceptionListener = listener;
    }

    /** Hands a connection problem to the exception listener, if one is set. */
    void onException(JMSException e) {
        // The field is read once into a local, so a concurrent setExceptionListener cannot change
        // the target between the null check and the call. With no listener, the error is only
        // logged at FINE level and otherwise dropped.
        ExceptionListener l = m_exceptionListener;
        if (l != null)
            l.onException(e);
        else if (_logger.isLoggable(Level.FINE))
            _logger.log(Level.FINE, "GSConnectionImpl: " + m_connectionID, e);
    }

    public void start() throws JMSException {
        checkClosed();
        m_clientIDFixed = true;
        m_stopped = false;
        // Works on an array snapshot, so sessions added or removed while the loop runs do not
        // disturb it; a session created later is not touched here.
        Object[] sessions = m_sessions.toArray();
        for (int i = 0; i < sessions.length; i++)
            ((GSSessionImpl) sessions[i]).m_stopped = false;
    }

    public void stop() throws JMSException {
        checkClosed();
        m_clientIDFixed = true;
        m_stopped = true;
        Object[] sessions = m_sessions.toArray();
        for (int i = 0; i < sessions.length; i++)
            ((GSSessionImpl) sessions[i]).m_stopped = true;
    }

    public void close() throws JMSException {
        if (m_closed)
            return;
        // The connection reads as stopped before its sessions are closed; calling close() on an
        // already closed connection returns at once without error.
        m_stopped = true;
        // A session's close() may lead back to sessionClosed(), which removes it from m_sessions;
        // iterating a snapshot keeps that from disturbing the loop.
        Object[] sessions = m_sessions.toArray();
        for (int i = 0; i < sessions.length; i++)
            ((GSSessionImpl) sessions[i]).close();
        m_sessions.clear();
        m_closed = true;
    }

    void sessionClosed(GSSessionImpl session) {
        // Removing a session that is not in the list, or removing it twice, does nothing.
        m_sessions.remove(session);
    }

    protected GSSessionImpl addSession(GSSessionImpl session) throws JMSException {
        // Any session creation fixes the client ID; the session is returned unchanged so the
        // create methods can return it directly.
        m_clientIDFixed = true;
        m_sessions.add(session);
        return session;
    }

    public Session createSession(boolean transacted, int acknowledgeMode) throws JMSException {
        checkClosed();
        return addSession(new GSSessionImpl(this, transacted, acknowledgeMode));
    }

    public QueueSession createQueueSession(boolean transacted, int acknowledgeMode) throws JMSException {
        checkClosed();
        return addSession(new GSQueueSessionImpl(this, transacted, acknowledgeMode));
    }

    public TopicSession createTopicSession(boolean transacted, int acknowledgeMode) throws JMSException {
        checkClosed();
        return addSession(new GSTopicSessionImpl(this, transacted, acknowledgeMode));
    }

    /** Connection consumers (application server facility) are not offered by this provider. */
    public ConnectionConsumer createConnectionConsumer(Destination destination, String selector,
                                                       ServerSessionPool pool, int maxMessages) throws JMSException {
        // All four consumer variants always throw JMSException, whatever the arguments.
        throw new JMSException("Connection consumers are not supported.");
    }

    public ConnectionConsumer createConnectionConsumer(Queue queue, String selector,
                                                       ServerSessionPool pool, int maxMessages) throws JMSException {
        throw new JMSException("Connection consumers are not supported.");
    }

    public ConnectionConsumer createConnectionConsumer(Topic topic, String selector,
                                                       ServerSessionPool pool, int maxMessages) throws JMSException {
        throw new JMSException("Connection consumers are not supported.");
    }

    public ConnectionConsumer createDurableConnectionConsumer(Topic topic, String subscriptionName, String selector,
                                                              ServerSessionPool pool, int maxMessages) throws JMSException {
        throw new JMSException("Connection consumers are not supported.");
    }

    public String toString() {
        return "GSConnectionImpl | " + m_connectionID + " | clientID: " + m_clientID + " | space: " + m_space;
    }
}
