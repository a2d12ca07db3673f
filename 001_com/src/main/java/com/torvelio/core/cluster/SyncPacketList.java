/*
 * List of SyncPacket objects serialized as a count followed by each packet's own external form;
 * reading rebuilds that many packets in order.
 */
package com.torvelio.core.cluster;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;

/**
 * This class holds a collection of SyncPackets, and allows reading and writing
 * of the packets
 */

public class SyncPacketList
	extends ArrayList
	implements Externalizable
{

    /** Externalizable interface */
    public SyncPacketList() 	{
    	super();
    }

    /** Externalizable interface - write this object to stream */
    public void writeExternal(ObjectOutput out)
	throws IOException {
	int size = size();
	out.writeInt(size);
	// Every element must be a SyncPacket; any other element fails the cast with
	// ClassCastException.
	for (int i=0; i < size; i++)
		((SyncPacket)get(i)).writeExternal(out);
    }

    /** Externalizable interface - read this object from stream */
    public void readExternal(ObjectInput in)
	throws IOException, ClassNotFoundException {
	int size = in.readInt();
	ensureCapacity(size);
	for (int i=0; i < size; i++){
		SyncPacket sp = new SyncPacket();
		sp.readExternal(in);
		add(sp);
	}
    }
       
}
