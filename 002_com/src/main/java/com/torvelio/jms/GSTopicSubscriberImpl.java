/*
 * Topic subscriber built on the common message consumer. The base class gets the session, topic,
 * consumer id, durable name, selector and parser, and this class adds only the noLocal flag and
 * the closed-state checks.
 */
package com.torvelio.jms;

import com.torvelio.jdbc.ParserManager;

import javax.jms.JMSException;
import javax.jms.Topic;
import javax.jms.TopicSubscriber;

/**
 * Consumer of a topic: every subscriber reads each message; a durable one (with a subscription
 * name) also gets the messages published while it was offline.
 */
public class GSTopicSubscriberImpl
    extends GSMessageConsumerImpl
    implements TopicSubscriber {

    private final boolean m_noLocal;

    public GSTopicSubscriberImpl(GSSessionImpl session, Topic topic, String consumerID, String durableName,
                                 String selector, boolean noLocal, ParserManager parserManager) throws JMSException {
        super(session, topic, consumerID, durableName, selector, parserManager);
        m_noLocal = noLocal;
    }

    public Topic getTopic() throws JMSException {
        if (m_closed)
            throw new javax.jms.IllegalStateException("Forbidden call on a closed subscriber.");
        // The destination is cast back to Topic, which relies on the constructor having been given
        // a Topic.
        return (Topic) m_dest;
    }

    public boolean getNoLocal() throws JMSException {
        if (m_closed)
            throw new javax.jms.IllegalStateException("Forbidden call on a closed subscriber.");
        return m_noLocal;
    }

    public void close() throws JMSException {
        // The consumer is closed first and only then removed from its session, so a close that
        // throws leaves it registered with the session.
        super.close();
        m_session.consumerClosed(this);
    }
}
