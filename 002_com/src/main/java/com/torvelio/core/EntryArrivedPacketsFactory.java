/*
 * Pools EntryArrivedPacket objects for reuse: getPacket takes one from the pool and fills it,
 * freePacket returns it, and the pool calls allocate whenever it needs a new empty packet.
 */
package com.torvelio.core;

import com.torvelio.kernel.pool.IResourceFactory;
import com.torvelio.kernel.pool.ResourcePool;

import net.jini.core.transaction.server.ServerTransaction;

/*
 * in this class we pool the EntryArrivedPackets
 */
public class EntryArrivedPacketsFactory implements IResourceFactory<EntryArrivedPacket> {
    ResourcePool<EntryArrivedPacket> resourcePool = new ResourcePool<EntryArrivedPacket>(this, 0, 200);

    public EntryArrivedPacket allocate() {
        return new EntryArrivedPacket();
    }

    public EntryArrivedPacket getPacket(EntryHolder eh, ServerTransaction txn, boolean writeEvent, EntryHolder eh1, boolean fromRepl) {


        EntryArrivedPacket buspacket = resourcePool.acquire();


        // A pooled packet may still hold an earlier use's contents, so it is filled here on each
        // acquire.
        buspacket.constructEntryArrivedPacket(eh, txn, writeEvent, eh1, fromRepl);
        return buspacket;
    }


    public void freePacket(EntryArrivedPacket buspacket) {
        resourcePool.release(buspacket);
    }

}
