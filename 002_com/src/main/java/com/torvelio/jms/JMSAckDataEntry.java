package com.torvelio.jms;

/** A wrapper data entry for acknowledge mechanism
 * 
 *
 */
public class JMSAckDataEntry
    extends com.torvelio.core.client.MetaDataEntry {

    /**
     * Under Java serialization the transient fields are dropped; only m_wasAck and the destination
     * name go with the entry.
     */
    public transient int m_ackMode;

    public transient String m_producerKey;
    public transient String m_consumerKey;

    public transient String m_ackedMessageID;
    public Boolean m_wasAck;
    public String m_destinationNameToBeAcked;


    public JMSAckDataEntry() {

        // initialize with some defaults

        this.setFifo(true); // incoming ack messages are treated with FIFO semantics
        this.setNOWriteLeaseMode(true); // lease is ignored (message serves until removed)
    }
}
