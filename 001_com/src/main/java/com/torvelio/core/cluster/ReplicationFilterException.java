package com.torvelio.core.cluster;

/**
 * Thrown when a replication filter fails to initialize or to process a replicated packet.
 */
public class ReplicationFilterException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public ReplicationFilterException(String message, Throwable cause) {
        super(message, cause);
    }
}
