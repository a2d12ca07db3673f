/*
 * Maps each redo-log operation to the one-byte code it has on the wire and back. fromByte scans
 * values() in order and throws IllegalArgumentException for a code no constant has, so every code
 * must stay unique.
 */
package com.torvelio.core.cluster;

/**
 * Operation of a redo-log packet, with the byte code it has on the wire.
 */
public enum ReplicationOperationType {
    WRITE((byte) 0),
    TAKE((byte) 1),
    EXTEND_LEASE((byte) 2),
    UPDATE((byte) 3),
    /** no-op: the packet carries only its key */
    DISCARD((byte) 4),
    LEASE_EXPIRATION((byte) 5),
    /** notify template registration */
    NOTIFY((byte) 6);

    private final byte opCode;

    ReplicationOperationType(byte opCode) {
        this.opCode = opCode;
    }

    public byte getOpCode() {
        return opCode;
    }

    /**
     * The scan runs over all seven constants; for example, code 5 returns LEASE_EXPIRATION, and
     * code 9 throws.
     */
    public static ReplicationOperationType fromByte(byte opCode) {
        for (ReplicationOperationType type : values()) {
            if (type.opCode == opCode)
                return type;
        }
        throw new IllegalArgumentException("Unknown replication operation code: " + opCode);
    }
}
