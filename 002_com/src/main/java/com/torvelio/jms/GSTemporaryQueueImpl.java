/*
 * A temporary JMS queue that carries a source ID, which can be read, replaced and shown by
 * getDescription beside the destination name; delete does nothing.
 */
package com.torvelio.jms;

import javax.jms.JMSException;

public class GSTemporaryQueueImpl
    extends GSQueueImpl
    implements javax.jms.TemporaryQueue, java.io.Serializable {

    String sourceID = "";

    public GSTemporaryQueueImpl(String queueName, String srcID) {
        // The base queue gets the prefixed name, so "q1" becomes "TempQueue:q1".
        super("TempQueue:" + queueName);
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
        return "GSTemporaryQueueImpl  | Destination name:  " + this.toString() + "  |  sourceID: " + this.sourceID;
    }




}
