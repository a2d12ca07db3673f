/*
 * A plain record with public fields and a no-argument constructor. The Boolean wrappers, not
 * primitives, let a flag stay null until it is set. The UID vector is the only part that grows
 * with use.
 */
package com.torvelio.jms;

import java.util.Vector;

/**
 * The space record of a durable topic subscription. It is written with an unlimited lease when
 * the subscription is first made, and keeps the UIDs of the messages published to the topic
 * while the subscriber was offline; the subscriber replays them when it subscribes again.
 */
public class JMSDurableSubDataEntry
    extends com.torvelio.core.client.MetaDataEntry {

    private static final long serialVersionUID = 1L;

    public String m_durableSubscriptionName;
    public String m_subscriberClientID;
    public String m_topicName;
    public Boolean m_isSubscribed;
    public Boolean m_isSubscriberOnline;
    /** UIDs (String) of the messages kept for the subscriber while it was offline, in order. */
    public Vector m_offlineEntryUIDsVec;

    /**
     * Leaves every field null.
     */
    public JMSDurableSubDataEntry() {
    }

    public String toString() {
        // The whole UID vector is printed, so the text grows with the number of messages kept for
        // the offline subscriber.
        return "JMSDurableSubDataEntry | subscription: " + m_durableSubscriptionName + " | clientID: "
               + m_subscriberClientID + " | topic: " + m_topicName + " | subscribed: " + m_isSubscribed
               + " | online: " + m_isSubscriberOnline + " | offline UIDs: " + m_offlineEntryUIDsVec;
    }
}
