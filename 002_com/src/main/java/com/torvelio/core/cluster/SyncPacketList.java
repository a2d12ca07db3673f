/*
 * Serializes an ordered list of SyncPacket objects by hand. writeExternal writes the element count
 * and then each packet's own externalized form. readExternal reads that count back and rebuilds
 * the same number of packets in the same order.
 */
package com.torvelio.core.cluster;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;

/** 
 * a list container of SyncPacket objects.
 */
public class SyncPacketList extends LinkedList<SyncPacket> implements Externalizable {
    /**
     * Required to implement Externalizable.
     */
    final static private long serialVersionUID = 2L;

    /**
     * Externalizable constructor.
     */
    public SyncPacketList() {
    }

    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeInt(size());
        for (SyncPacket event : this)
            event.writeExternal(out);
    }

    /**
     * Rebuilt packets are appended to whatever the list already holds. A count of zero or less
     * adds nothing.
     */
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        int listSize = in.readInt();
        for (int i = 0; i < listSize; i++) {
            SyncPacket syncEvent = new SyncPacket();
            syncEvent.readExternal(in);
            add(syncEvent);
        }
    }
}
