/*
 * Base of the sync-replication failures and itself a ReplicationException; it carries a message
 * and, through the second constructor, an optional cause.
 */
package com.torvelio.core.cluster.sync_replication;

import com.torvelio.core.cluster.ReplicationException;

/**
 * Thrown when a synchronous replication event can not be dispatched or consumed.
 */
public class SyncReplicationException extends ReplicationException {
    private static final long serialVersionUID = 1L;

    public SyncReplicationException(String message) {
        super(message);
    }

    public SyncReplicationException(String message, Throwable cause) {
        super(message, cause);
    }
}
