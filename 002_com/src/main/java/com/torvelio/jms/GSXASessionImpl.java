/*
 * Session of an XA connection that also serves as its own plain, queue and topic session. Its XA
 * resource is created on first request from the space's local transaction manager, and local
 * commit and rollback are refused.
 */
package com.torvelio.jms;

import com.torvelio.core.client.LocalTransactionManager;
import com.torvelio.core.client.XAResourceImpl;

import javax.jms.JMSException;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TopicSession;
import javax.jms.TransactionInProgressException;
import javax.jms.XAQueueSession;
import javax.jms.XASession;
import javax.jms.XATopicSession;
import javax.transaction.xa.XAResource;

/**
 * Session of an XA connection. Its work runs under the transaction the transaction manager starts
 * on its XAResource (the space proxy's context transaction), so it has no transaction of its own
 * and commit/rollback belong to the transaction manager.
 */
public class GSXASessionImpl
    extends GSSessionImpl
    implements XASession, XAQueueSession, XATopicSession {

    private XAResource m_xaResource;

    public GSXASessionImpl(GSXAConnectionImpl connection) throws JMSException {
        // The base session is built non-transacted with auto acknowledge, yet getTransacted
        // reports true because the transaction comes from the XA resource.
        super(connection, false, Session.AUTO_ACKNOWLEDGE);
    }

    /**
     * The resource is created lazily on the first call and then reused; synchronized keeps two
     * threads from creating two resources for one session. Any failure to get the space's local
     * transaction manager becomes an unchecked IllegalStateException, since the method declares no
     * checked exception.
     */
    public synchronized XAResource getXAResource() {
        if (m_xaResource == null) {
            try {
                m_xaResource = new XAResourceImpl((LocalTransactionManager) LocalTransactionManager.getInstance(getSpace()), getSpace());
            } catch (Exception e) {
                throw new java.lang.IllegalStateException("No transaction manager for the space: " + e);
            }
        }
        return m_xaResource;
    }

    public boolean getTransacted() throws JMSException {
        return true;
    }

    /**
     * Local commit and rollback always throw, so the work can only be completed by the transaction
     * manager through the XA resource.
     */
    public void commit() throws JMSException {
        throw new TransactionInProgressException("commit() of an XA session: the transaction manager commits.");
    }

    public void rollback() throws JMSException {
        throw new TransactionInProgressException("rollback() of an XA session: the transaction manager rolls back.");
    }

    public Session getSession() throws JMSException {
        return this;
    }

    public QueueSession getQueueSession() throws JMSException {
        return this;
    }

    public TopicSession getTopicSession() throws JMSException {
        return this;
    }
}
