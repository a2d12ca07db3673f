/*
 * A session restricted to queues: it inherits everything from GSSessionImpl and overrides only the
 * topic-specific factories and unsubscribe so that they throw.
 */
package com.torvelio.jms;

import javax.jms.JMSException;
import javax.jms.Topic;

/**
 * JMS QueueSession semantics: the topic-only methods are refused.
 */
public class GSQueueSessionImpl
    extends GSSessionImpl {

    public GSQueueSessionImpl(GSConnectionImpl connection, boolean transacted, int acknowledgeMode) throws JMSException {
        super(connection, transacted, acknowledgeMode);
    }

    /**
     * javax.jms.QueueSession : not implemented.
     */
    public Topic createTopic(String topicName) throws JMSException {
        // Throws IllegalStateException for any name, even before checking whether the session is
        // closed.
        throw new javax.jms.IllegalStateException("Forbidden call on a QueueSession.");
    }

    public javax.jms.TopicSubscriber createDurableSubscriber(Topic topic, String name) throws JMSException {
        // Both durable subscriber overloads are refused, whatever topic or name is given.
        throw new javax.jms.IllegalStateException("Forbidden call on a QueueSession.");
    }

    public javax.jms.TopicSubscriber createDurableSubscriber(Topic topic, String name, String selector, boolean noLocal) throws JMSException {
        throw new javax.jms.IllegalStateException("Forbidden call on a QueueSession.");
    }

    public javax.jms.TemporaryTopic createTemporaryTopic() throws JMSException {
        throw new javax.jms.IllegalStateException("Forbidden call on a QueueSession.");
    }

    public void unsubscribe(String name) throws JMSException {
        // Refused for any name, so a durable subscription can only be ended through a session that
        // allows topics.
        throw new javax.jms.IllegalStateException("Forbidden call on a QueueSession.");
    }
}
