/*
 * An unchecked exception for filter failures, with optional context. The short constructor leaves
 * the filter class and both space names null and the direction 0. The long constructor records
 * which filter failed, between which spaces and in which direction. Callers reading the getters
 * must allow for the null and zero values left by the short constructor.
 */
package com.torvelio.core.cluster;

/**
 * Thrown when a replication filter fails to initialize or to process a replicated packet.
 * Unchecked, so it passes through the replication paths that do not declare it.
 */
public class ReplicationFilterException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    private String filterClassName;
    private String sourceSpace;
    private String targetSpace;
    /** FilterType.OUTPUT or FilterType.INPUT, 0 when unknown */
    private int direction;

    public ReplicationFilterException(String message, Throwable cause) {
        super(message, cause);
    }

    public ReplicationFilterException(String message, Throwable cause, String filterClassName,
                                      String sourceSpace, String targetSpace, int direction) {
        super(message, cause);
        this.filterClassName = filterClassName;
        this.sourceSpace = sourceSpace;
        this.targetSpace = targetSpace;
        this.direction = direction;
    }

    public String getFilterClassName() {
        return filterClassName;
    }

    public String getSourceSpace() {
        return sourceSpace;
    }

    public String getTargetSpace() {
        return targetSpace;
    }

    public int getDirection() {
        return direction;
    }
}
