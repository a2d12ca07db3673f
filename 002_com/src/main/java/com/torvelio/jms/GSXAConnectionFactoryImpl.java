/*
 * Connection factory whose every create method (plain, queue or topic) returns the same kind of
 * object: an XA connection over a space obtained from the base class. The no-argument variants use
 * getSpace() and pass a null user name. The credentialed variants get the space for that user and
 * password and record the user name on the connection. The first constructor hands an optional
 * message converter to the base class.
 */
package com.torvelio.jms;

import com.torvelio.core.IJSpace;
import com.torvelio.jms.utils.IMessageConverter;

import javax.jms.JMSException;
import javax.jms.XAConnection;
import javax.jms.XAConnectionFactory;
import javax.jms.XAQueueConnection;
import javax.jms.XAQueueConnectionFactory;
import javax.jms.XATopicConnection;
import javax.jms.XATopicConnectionFactory;

/**
 * XA connection factory of a space: its sessions take part in the XA transaction started on
 * their XAResource (the space proxy's context transaction).
 */
public class GSXAConnectionFactoryImpl
    extends GSConnectionFactoryImpl
    implements XAConnectionFactory, XAQueueConnectionFactory, XATopicConnectionFactory {

    private static final long serialVersionUID = 1L;

    /**
     * Used when producers should write the converter's object instead of the message entry; the
     * other constructor takes a provider URL instead.
     */
    public GSXAConnectionFactoryImpl(IJSpace space, IMessageConverter messageConverter) throws JMSException {
        super(space, messageConverter);
    }

    public GSXAConnectionFactoryImpl(String providerUrl, IJSpace space) throws JMSException {
        super(providerUrl, space);
    }

    public XAConnection createXAConnection() throws JMSException {
        // One connection class serves plain, queue and topic callers, since it implements all
        // three XA connection interfaces.
        return new GSXAConnectionImpl(this, getSpace(), null);
    }

    public XAConnection createXAConnection(String userName, String password) throws JMSException {
        return new GSXAConnectionImpl(this, getSpace(userName, password), userName);
    }

    public XAQueueConnection createXAQueueConnection() throws JMSException {
        return new GSXAConnectionImpl(this, getSpace(), null);
    }

    public XAQueueConnection createXAQueueConnection(String userName, String password) throws JMSException {
        return new GSXAConnectionImpl(this, getSpace(userName, password), userName);
    }

    public XATopicConnection createXATopicConnection() throws JMSException {
        return new GSXAConnectionImpl(this, getSpace(), null);
    }

    public XATopicConnection createXATopicConnection(String userName, String password) throws JMSException {
        return new GSXAConnectionImpl(this, getSpace(userName, password), userName);
    }
}
