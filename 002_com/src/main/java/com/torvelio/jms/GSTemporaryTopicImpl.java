/*
 * A temporary JMS topic that carries a source ID, which can be read, replaced and shown by
 * getDescription beside the destination name; delete does nothing.
 */
package com.torvelio.jms;

import javax.jms.JMSException;

public class GSTemporaryTopicImpl
    extends GSTopicImpl
    implements javax.jms.TemporaryTopic, java.io.Serializable {

    String sourceID = "";

    public GSTemporaryTopicImpl(String topicName, String srcID) {
        // The base topic gets the prefixed name, so "t1" becomes "TempTopic:t1".
        super("TempTopic:" + topicName);
        this.sourceID = srcID;
    }

    public void delete() throws JMSException {
    }

    public String getSourceID() {
        return sourceID;
    }

    public void setSourceID(String sourceId) {
        this.sourceID = sourceId;
    }

    public String getDescription() {
        return "GSTemporaryTopicImpl  | Destination name:  " + this.toString() + "  |  sourceID: " + this.sourceID;
    }




}
