/*
 * Checked exception for replication errors; its three constructors only pass an optional message
 * and cause to Exception.
 */
package com.torvelio.core.cluster;

public class ReplicationException extends Exception {
    private static final long serialVersionUID = 1L;

    public ReplicationException() {
        super();
    }

    public ReplicationException(String message) {
        super(message);
    }

    public ReplicationException(String message,
                                Throwable cause) {
        super(message, cause);
    }
}
