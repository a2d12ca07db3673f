/*
 * A connection factory for queues that adds nothing to GSConnectionFactoryImpl and passes the
 * provider URL and space straight to it.
 */
package com.torvelio.jms;

import com.torvelio.core.IJSpace;

import javax.jms.JMSException;

/**
 * The QueueConnectionFactory the container binds for a space (JNDI name
 * MileRen;&lt;container&gt;;&lt;space&gt;;GSQueueConnectionFactoryImpl).
 */
public class GSQueueConnectionFactoryImpl
    extends GSConnectionFactoryImpl {

    private static final long serialVersionUID = 1L;

    public GSQueueConnectionFactoryImpl(String providerUrl, IJSpace space) throws JMSException {
        super(providerUrl, space);
    }
}
