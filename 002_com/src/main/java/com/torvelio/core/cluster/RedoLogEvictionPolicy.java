/*
 * Declares one hook that takes a memory redo log and a packet list and returns a replication
 * packet.
 */
package com.torvelio.core.cluster;

import java.util.List;

/**
 * Controls the redolog eviction.
 */

public interface RedoLogEvictionPolicy {
    public IReplicationPacket handleRedoLogOverFlow(MemoryRedoLog redoLog, List<IReplicationPacket> summaryRedoLog);
}
