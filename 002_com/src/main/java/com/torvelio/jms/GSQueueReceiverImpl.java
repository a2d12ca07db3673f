/*
 * A queue consumer that adds a closed check to getQueue and session bookkeeping to close;
 * receiving is inherited from GSMessageConsumerImpl.
 */
package com.torvelio.jms;

import com.torvelio.jdbc.ParserManager;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueReceiver;

/**
 * Consumer of a queue: each message is taken from the space by one receiver.
 */
public class GSQueueReceiverImpl
    extends GSMessageConsumerImpl
    implements QueueReceiver {

    public GSQueueReceiverImpl(GSSessionImpl session, Queue queue, String consumerID, String selector,
                               ParserManager parserManager) throws JMSException {
        super(session, queue, consumerID, selector, parserManager);
    }

    public Queue getQueue() throws JMSException {
        // Uses the inherited closed flag, so the check only holds after super.close() has set it.
        if (m_closed)
            throw new javax.jms.IllegalStateException("Forbidden call on a closed receiver.");
        return (Queue) m_dest;
    }

    public void close() throws JMSException {
        // Consumer shutdown runs first, and only then does the session drop this receiver from its
        // list.
        super.close();
        m_session.consumerClosed(this);
    }
}
