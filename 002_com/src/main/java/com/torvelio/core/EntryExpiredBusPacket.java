/*
 * Marks an entry's expiry on the bus, passing BusPacket a null first argument, the holder, the
 * transaction and 0L, and recording whether replication caused it.
 */
package com.torvelio.core;

import net.jini.core.transaction.server.ServerTransaction;

/**
 * This class indicates that an entry has expired
 */
public class EntryExpiredBusPacket extends BusPacket {
    private boolean _fromReplication;

    public EntryExpiredBusPacket(EntryHolder eh, ServerTransaction txn, boolean fromReplication) {
        super(null, eh, txn, 0L);
        this._fromReplication = fromReplication;
    }

    public boolean isFromReplication() {
        return _fromReplication;
    }

}
