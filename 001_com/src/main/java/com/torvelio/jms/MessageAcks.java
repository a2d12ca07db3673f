/*
 * Collects acknowledgement records for one target. Each record names a producer key, a consumer
 * key, an acknowledged message ID and a destination, and the holder also keeps a transacted flag
 * set at construction. Callers append records with addAck and later read the whole list through
 * getAcksVec.
 */
package com.torvelio.jms;

import java.util.Vector;

public class MessageAcks {

    static class Ack {
        public String producerKey;
        public String consumerKey;
        public String ackedMessageID;
        public String destNameToBeAcked;

        public Ack(String producerKey, String consumerKey, String ackedMessageID,
                   String destNameToBeAcked) {
            this.producerKey = producerKey;
            this.consumerKey = consumerKey;
            this.ackedMessageID = ackedMessageID;
            this.destNameToBeAcked = destNameToBeAcked;
        }

        public String getAckedMessageID() {
            return ackedMessageID;
        }

        public String getConsumerKey() {
            return consumerKey;
        }

        public String getProducerKey() {
            return producerKey;
        }

        public String getDestNameToBeAcked() {
            return destNameToBeAcked;
        }
    }

    /**
     * Holds Ack objects in insertion order. getAcksVec hands out this same Vector, so callers see
     * later additions and can change it directly.
     */
    private Vector acks;
    private volatile boolean transacted;
    private String targetName;


    public MessageAcks(boolean transacted, String targetName) {
        this.transacted = transacted;
        this.acks = new Vector();
        this.targetName = targetName;
    }

    public void addAck(String producerKey, String consumerKey, String ackedMessageID,
                       String destNameToBeAcked) {
        // No duplicate check is made, so adding the same message ID twice yields two separate
        // records.
        acks.add(new Ack(producerKey, consumerKey, ackedMessageID, destNameToBeAcked));
    }


    public Vector getAcksVec() {
        return acks;
    }

    public boolean isTransacted() {
        return transacted;
    }

    public String getTargetName() {
        return targetName;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }
}
