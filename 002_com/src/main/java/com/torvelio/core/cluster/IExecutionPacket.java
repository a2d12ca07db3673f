package com.torvelio.core.cluster;

/**
 * A part of a clustered operation that runs against one target of the cluster on a thread of the
 * clustered proxy's parallel worker group, and reports its result to the operation's coordinator.
 */
public interface IExecutionPacket {

    /**
     * Runs the part through the given clustered proxy.
     */
    void execute(JSpaceClusteredProxy proxy);
}
