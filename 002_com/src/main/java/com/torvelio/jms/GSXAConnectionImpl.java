/*
 * Connection that creates XA sessions. Every XA, XA queue and XA topic session is the same session
 * class, registered with the connection through addSession before it is returned.
 */
package com.torvelio.jms;

import com.torvelio.core.IJSpace;

import javax.jms.JMSException;
import javax.jms.XAConnection;
import javax.jms.XAQueueConnection;
import javax.jms.XAQueueSession;
import javax.jms.XASession;
import javax.jms.XATopicConnection;
import javax.jms.XATopicSession;

/**
 * Connection of an XA connection factory; gives XA sessions.
 */
public class GSXAConnectionImpl
    extends GSConnectionImpl
    implements XAConnection, XAQueueConnection, XATopicConnection {

    public GSXAConnectionImpl(GSXAConnectionFactoryImpl factory, IJSpace space, String userName) throws JMSException {
        super(factory, space, userName);
    }

    public XASession createXASession() throws JMSException {
        // The cast is applied to what addSession returns, so it relies on addSession handing back
        // the session it was given.
        return (XASession) addSession(new GSXASessionImpl(this));
    }

    public XAQueueSession createXAQueueSession() throws JMSException {
        return (XAQueueSession) addSession(new GSXASessionImpl(this));
    }

    public XATopicSession createXATopicSession() throws JMSException {
        return (XATopicSession) addSession(new GSXASessionImpl(this));
    }
}
