/*
 * Keeps the lease UID that each replication group's member gave its own registration of a
 * broadcast notify, so renew and cancel can address every one.
 * JSpaceClusteredProxy.withMemberRegistrations builds this lease, and getLeaseUID reads the UID
 * back per group. The externalized form is the parent's fields, then a count, then (group number,
 * UID) pairs. readExternal must consume them in exactly that order.
 */
package com.torvelio.core.cluster;

import com.mileren.events.ManagedRemoteEventListener;
import com.torvelio.core.LeaseProxy;
import com.torvelio.core.client.AbstractDirectSpaceProxy;
import com.torvelio.core.lease.ClusterProxyNotifyLease;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Map;
import java.util.TreeMap;

/**
 * The cluster lease of a notify template registered on every target of a broadcast: each
 * member's registration has its own lease UID, kept here by replication group number, so renew
 * and cancel reach the registration of every group. Serialized as the parent fields, then the
 * number of groups and each group number with its UID.
 */
public class ClusterBroadcastNotifyLease extends ClusterProxyNotifyLease {
    private Map<Integer, String> _memberUIDs;

    // Externalizable constructor
    public ClusterBroadcastNotifyLease() {
    }

    public ClusterBroadcastNotifyLease(ManagedRemoteEventListener listener, LeaseProxy lease,
                                       AbstractDirectSpaceProxy proxy, int operation, int[] groupNumbers,
                                       Map<Integer, String> memberUIDs) {
        super(listener, lease, proxy, operation, groupNumbers);
        // The copy into a TreeMap keeps later changes to the caller's map away from the lease. It
        // also makes writeExternal emit the groups in ascending number order.
        _memberUIDs = new TreeMap<Integer, String>(memberUIDs);
    }

    /**
     * @return the UID of the registration on the group's member, null when none was made there
     */
    public String getUID(int groupNumber) {
        return _memberUIDs.get(groupNumber);
    }

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        super.readExternal(in);
        int size = in.readInt();
        // Each read builds a fresh map, so a reused instance keeps nothing from an earlier read.
        _memberUIDs = new TreeMap<Integer, String>();
        for (int i = 0; i < size; i++)
            _memberUIDs.put(in.readInt(), in.readUTF());
    }

    public void writeExternal(ObjectOutput out) throws IOException {
        super.writeExternal(out);
        out.writeInt(_memberUIDs.size());
        // Each pair is written as int then UTF, the same order readExternal reads them back.
        for (Map.Entry<Integer, String> e : _memberUIDs.entrySet()) {
            out.writeInt(e.getKey());
            out.writeUTF(e.getValue());
        }
    }
}
