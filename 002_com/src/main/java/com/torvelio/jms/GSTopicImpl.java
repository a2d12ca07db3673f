/*
 * Names a topic by one destination string, which is all the object holds. Equality and hash code
 * depend only on that name and the exact class, so two topics with the same name are
 * interchangeable.
 */
package com.torvelio.jms;

import java.io.Serializable;
import java.rmi.Remote;

import javax.jms.JMSException;

/**
 * A JMS topic of the space: messages sent to it are entries of the space class named as the
 * topic. It is bound by value in JNDI (the RMI registry), hence Serializable and Remote.
 */
public class GSTopicImpl
    implements javax.jms.Topic, Serializable, Remote {

    private static final long serialVersionUID = 1L;

    /** The topic name, also the class name of its messages in the space. */
    protected String m_destName;

    public GSTopicImpl(String topicName) {
        this.m_destName = topicName;
    }

    public String getTopicName() throws JMSException {
        return m_destName;
    }

    public String toString() {
        return m_destName;
    }

    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // Comparing exact classes rather than using instanceof keeps a subclass with the same name
        // from equaling a plain topic, so equals stays symmetric.
        if (obj == null || obj.getClass() != getClass())
            return false;
        String other = ((GSTopicImpl) obj).m_destName;
        return m_destName == null ? other == null : m_destName.equals(other);
    }

    public int hashCode() {
        return m_destName == null ? 0 : m_destName.hashCode();
    }
}
