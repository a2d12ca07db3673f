/*
 * Checked exception for replication failures, carrying an optional message and cause and adding
 * nothing beyond Exception.
 */
package com.torvelio.core.cluster;

/**
 * Signals problems in the replication process.
 */
public class ReplicationException extends Exception {
    private static final long serialVersionUID = 1L;

    public ReplicationException() {
        super();
    }

    public ReplicationException(String message) {
        super(message);
    }

    public ReplicationException(String message, Throwable cause) {
        super(message, cause);
    }
}
