/*
 * A session that keeps the base session's behaviour for topics but rejects every queue operation:
 * createQueue, both createBrowser forms and createTemporaryQueue each throw
 * javax.jms.IllegalStateException. The constructor only forwards the connection, transaction flag
 * and acknowledge mode.
 */
package com.torvelio.jms;

import javax.jms.JMSException;
import javax.jms.Queue;

/**
 * JMS TopicSession semantics.
 *
 *
 */
public class GSTopicSessionImpl
    extends GSSessionImpl {

    public GSTopicSessionImpl(GSConnectionImpl connection, boolean transacted, int acknowledgeMode) throws JMSException {
        super(connection, transacted, acknowledgeMode);
    }

    /**
     * javax.jms.TopicSession : not implemented.
     */
    public Queue createQueue(String queueName) throws JMSException {
        // IllegalStateException is a JMSException subtype, so callers that catch JMSException also
        // catch this refusal.
        throw new javax.jms.IllegalStateException("Forbidden call on a TopicSession.");
    }

    /**
     * javax.jms.TopicSession : not implemented.
     */
    public javax.jms.QueueBrowser createBrowser(javax.jms.Queue queue) throws javax.jms.JMSException {
        throw new javax.jms.IllegalStateException("Forbidden call on a TopicSession.");
    }

    /**
     * javax.jms.TopicSession : not implemented.
     */
    public javax.jms.QueueBrowser createBrowser(javax.jms.Queue queue, java.lang.String messageSelector) throws javax.jms.JMSException {
        throw new javax.jms.IllegalStateException("Forbidden call on a TopicSession.");
    }

    /**
     * javax.jms.TopicSession : not implemented.
     */
    public javax.jms.TemporaryQueue createTemporaryQueue() throws JMSException {
        // Temporary queues are refused too, so a topic session can create neither named nor
        // temporary queues.
        throw new javax.jms.IllegalStateException("Forbidden call on a TopicSession.");
    }


}
