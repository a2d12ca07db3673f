/*
 * Carries the same identifying fields and flags as the durable subscription record but no list of
 * message UIDs. Its toString shows only the identity and the online flag.
 */
package com.torvelio.jms;

/**
 * Presence record of a connected durable subscriber. It is written with a short lease that the
 * subscriber keeps renewing; once the subscriber is gone the lease lapses and the entry leaves
 * the space, so a publisher that finds no such entry knows the subscriber is offline.
 * Not a subclass of {@link JMSDurableSubDataEntry}, so that templates of one never match the other.
 */
public class JMSOfflineStateDurSubDataEntry
    extends com.torvelio.core.client.MetaDataEntry {

    private static final long serialVersionUID = 1L;

    public String m_durableSubscriptionName;
    public String m_subscriberClientID;
    public String m_topicName;
    public Boolean m_isSubscribed;
    public Boolean m_isSubscriberOnline;

    /**
     * Leaves every field null; m_isSubscribed is kept but is not shown by toString.
     */
    public JMSOfflineStateDurSubDataEntry() {
    }

    public String toString() {
        return "JMSOfflineStateDurSubDataEntry | subscription: " + m_durableSubscriptionName + " | clientID: "
               + m_subscriberClientID + " | topic: " + m_topicName + " | online: " + m_isSubscriberOnline;
    }
}
