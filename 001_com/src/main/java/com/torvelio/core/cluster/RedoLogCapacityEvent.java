/*
 * Carries no fields of its own, so only its type sets it apart from other SyncPackets.
 */
package com.torvelio.core.cluster;

/**
 * A no-op redo-log packet (op code 4) put in place of packets dropped when the redo log reached
 * its capacity; a target consumes it without applying anything.
 */
public class RedoLogCapacityEvent extends SyncPacket {
    private static final long serialVersionUID = 1L;

    public RedoLogCapacityEvent() {
    }
}
