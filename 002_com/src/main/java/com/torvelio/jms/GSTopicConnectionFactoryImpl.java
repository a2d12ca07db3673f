/*
 * Topic connection factory of a space. It adds nothing of its own and passes the provider URL and
 * the space up to the shared connection factory constructor.
 */
package com.torvelio.jms;

import com.torvelio.core.IJSpace;

import javax.jms.JMSException;

/**
 * The TopicConnectionFactory the container binds for a space (JNDI name
 * MileRen;&lt;container&gt;;&lt;space&gt;;GSTopicConnectionFactoryImpl).
 */
public class GSTopicConnectionFactoryImpl
    extends GSConnectionFactoryImpl {

    private static final long serialVersionUID = 1L;

    public GSTopicConnectionFactoryImpl(String providerUrl, IJSpace space) throws JMSException {
        super(providerUrl, space);
    }
}
