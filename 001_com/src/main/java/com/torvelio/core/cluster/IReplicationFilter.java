/*
 * A filter is called in a fixed order: init once, then process for every replicated packet in
 * either direction, then close when it is no longer used. process returns nothing, so any change
 * or discard must be made through the IReplicationFilterEntry passed in.
 */
package com.torvelio.core.cluster;

import com.torvelio.core.IJSpace;

/**
 * A user replication filter, named in the replication policy of a member: sees each operation
 * the member replicates out (output) or receives (input) and may change or discard it.
 */
public interface IReplicationFilter {
    /**
     * Called once with the space, the filter's parameter URL from the policy and the policy.
     */
    void init(IJSpace space, String paramUrl, ReplicationPolicy replicationPolicy);

    /**
     * @param direction             FilterType.OUTPUT or FilterType.INPUT
     * @param replicationFilterEntry the replicated operation
     * @param remoteSpaceMemberName the target member (output) or the source member (input)
     */
    void process(int direction, IReplicationFilterEntry replicationFilterEntry, String remoteSpaceMemberName);

    void close();
}
