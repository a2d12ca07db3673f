/*
 * Subclass of SyncReplicationException, so handlers of that type also catch use after close; it
 * carries only a message.
 */
package com.torvelio.core.cluster.sync_replication;

/**
 * Thrown when synchronous replication is used after its controller or protocol registry closed.
 */
public class SyncReplicationClosedException extends SyncReplicationException {
    private static final long serialVersionUID = 1L;

    public SyncReplicationClosedException(String message) {
        super(message);
    }
}
