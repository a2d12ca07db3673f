/*
 * Hands out JMS connections to one space; every kind requested is a GSConnectionImpl. When the
 * space proxy is absent, getSpace looks it up lazily, trying each ';'-separated provider URL in
 * turn until SpaceFinder returns one. The proxy is cached in a transient field, so only the
 * provider URL(s) survive serialization. initializeConnFactoryServices can replace both and takes
 * the admin's compression threshold. getSpace is synchronized, so concurrent first callers do not
 * look up the space twice.
 */
package com.torvelio.jms;

import com.torvelio.core.IJSpace;
import com.torvelio.core.SecurityContext;
import com.torvelio.core.client.FinderException;
import com.torvelio.core.client.SpaceFinder;
import com.torvelio.jms.utils.GSJMSAdmin;
import com.torvelio.jms.utils.IMessageConverter;

import java.io.Serializable;
import java.rmi.Remote;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.ResourceAllocationException;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;

/**
 * Connection factory of a space. The container binds it by value in JNDI (the RMI registry), so it
 * is Serializable and Remote; it carries the provider URL(s) of the space ("url1;url2", tried in
 * turn when it has no space proxy, as after deserialization). A client that got it through GSJMSAdmin has
 * it initialised with the admin's space URL by {@link #initializeConnFactoryServices}.
 */
public class GSConnectionFactoryImpl
    implements QueueConnectionFactory, TopicConnectionFactory, Serializable, Remote {

    private static final long serialVersionUID = 1L;
    private static final Logger _logger = Logger.getLogger("com.mileren.jms");

    /** Text bodies of at least this many characters are sent compressed. */
    static final int DEFAULT_COMPRESSION_MIN_SIZE =
        Integer.valueOf(System.getProperty("com.gs.jms.compressionMinSize", "500000")).intValue();

    protected String m_providerUrl;
    /** Not serialized: a copy taken from JNDI finds its space again by the provider URL(s). */
    protected transient IJSpace m_space;
    protected IMessageConverter m_messageConverter;
    /**
     * Each instance starts at the default; only initializeConnFactoryServices changes it.
     */
    private int m_compressionMinSize = DEFAULT_COMPRESSION_MIN_SIZE;

    public GSConnectionFactoryImpl(String providerUrl, IJSpace space) throws JMSException {
        m_providerUrl = providerUrl;
        m_space = space;
    }

    /**
     * This constructor leaves m_providerUrl null, so once m_space is lost, getSpace cannot find
     * the space again and throws.
     */
    public GSConnectionFactoryImpl(IJSpace space, IMessageConverter messageConverter) throws JMSException {
        m_space = space;
        m_messageConverter = messageConverter;
    }

    /**
     * Makes the factory use the space at the given URL (when not empty) and the settings of the
     * given admin.
     */
    public void initializeConnFactoryServices(String spaceURL, GSJMSAdmin admin) throws JMSException {
        // A null or blank URL keeps the current space and URL. The lookup runs before either field
        // is assigned, so a failure leaves both unchanged.
        if (spaceURL != null && spaceURL.trim().length() > 0) {
            m_space = findSpace(spaceURL);
            m_providerUrl = spaceURL;
        }
        if (admin != null)
            m_compressionMinSize = admin.getCompressionMinSize();
    }

    private static IJSpace findSpace(String url) throws JMSException {
        try {
            return (IJSpace) SpaceFinder.find(url);
        } catch (FinderException e) {
            // A lookup failure becomes a ResourceAllocationException with the FinderException
            // linked.
            ResourceAllocationException jmsEx = new ResourceAllocationException("Could not find space: " + url + " : " + e.getMessage());
            jmsEx.setLinkedException(e);
            throw jmsEx;
        }
    }

    /** @return the space proxy, found by the provider URL(s) when the factory has none */
    public synchronized IJSpace getSpace() throws JMSException {
        if (m_space == null) {
            if (m_providerUrl == null)
                throw new ResourceAllocationException("The connection factory has neither a space nor a provider URL.");
            JMSException last = null;
            // The loop stops at the first URL that yields a space; for example, with "a;b" and a
            // unreachable, it logs a's failure at FINE and uses b.
            for (StringTokenizer st = new StringTokenizer(m_providerUrl, ";"); st.hasMoreTokens() && m_space == null; ) {
                String url = st.nextToken().trim();
                try {
                    m_space = findSpace(url);
                } catch (JMSException e) {
                    last = e;
                    if (_logger.isLoggable(Level.FINE))
                        _logger.log(Level.FINE, "GSConnectionFactoryImpl: space not found at " + url, e);
                }
            }
            if (m_space == null)
                throw last != null ? last : new ResourceAllocationException("No space found at " + m_providerUrl);
        }
        return m_space;
    }

    public String getProviderUrl() {
        return m_providerUrl;
    }

    IMessageConverter getMessageConverter() {
        return m_messageConverter;
    }

    int getCompressionMinSize() {
        return m_compressionMinSize;
    }

    /** Sets the user of the space proxy when a user name is given. */
    protected IJSpace getSpace(String userName, String password) throws JMSException {
        IJSpace space = getSpace();
        // With a null user, the proxy's security context is left as it is; any failure to set it
        // becomes a JMSSecurityException.
        if (userName != null) {
            try {
                space.setSecurityContext(new SecurityContext(userName, password));
            } catch (Exception e) {
                javax.jms.JMSSecurityException jmsEx = new javax.jms.JMSSecurityException("Login of " + userName + " failed: " + e);
                jmsEx.setLinkedException(e);
                throw jmsEx;
            }
        }
        return space;
    }

    public Connection createConnection() throws JMSException {
        // The connection, queue and topic variants all build the same GSConnectionImpl; only the
        // user name passed differs.
        return new GSConnectionImpl(this, getSpace(), null);
    }

    public Connection createConnection(String userName, String password) throws JMSException {
        return new GSConnectionImpl(this, getSpace(userName, password), userName);
    }

    public QueueConnection createQueueConnection() throws JMSException {
        return new GSConnectionImpl(this, getSpace(), null);
    }

    public QueueConnection createQueueConnection(String userName, String password) throws JMSException {
        return new GSConnectionImpl(this, getSpace(userName, password), userName);
    }

    public TopicConnection createTopicConnection() throws JMSException {
        return new GSConnectionImpl(this, getSpace(), null);
    }

    public TopicConnection createTopicConnection(String userName, String password) throws JMSException {
        return new GSConnectionImpl(this, getSpace(userName, password), userName);
    }

    public String toString() {
        return getClass().getName() + " | providerUrl: " + m_providerUrl;
    }
}
