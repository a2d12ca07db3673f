/*
 * A checked exception with a message and an optional cause, so callers must either declare it or
 * catch it.
 */
package com.torvelio.core.cluster;

/**
 * Thrown when a cluster policy is invalid or a cluster operation (load balancing, fail-over,
 * sync-on-commit) fails.
 */
public class ClusterException extends Exception {
    private static final long serialVersionUID = 1L;

    public ClusterException(String message) {
        super(message);
    }

    public ClusterException(String message, Throwable cause) {
        super(message, cause);
    }
}
