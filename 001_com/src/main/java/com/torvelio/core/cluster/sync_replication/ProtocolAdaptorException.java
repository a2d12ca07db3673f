/*
 * Reports a failed adaptor setup with a message and its cause; being a ReplicationException, it is
 * caught by handlers of that type.
 */
package com.torvelio.core.cluster.sync_replication;

import com.torvelio.core.cluster.ReplicationException;

/**
 * Thrown when a sync-replication protocol adaptor fails to initialize.
 */
public class ProtocolAdaptorException extends ReplicationException {
    private static final long serialVersionUID = 1L;

    public ProtocolAdaptorException(String message, Throwable cause) {
        super(message, cause);
    }
}
