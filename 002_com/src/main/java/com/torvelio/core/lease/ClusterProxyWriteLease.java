package com.torvelio.core.lease;

import com.mileren.util.collections.SingleElementList;
import com.torvelio.core.LeaseProxy;
import com.torvelio.core.client.AbstractDirectSpaceProxy;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.List;

/**
 * Write lease in exactly one replication group. It is always built as replicable and reports the
 * write operation (1).
 */
public class ClusterProxyWriteLease extends ClusterProxyLease {
    private int _groupNumber;

    // Externalizable constructor
    public ClusterProxyWriteLease() {
    }

    public ClusterProxyWriteLease(LeaseProxy lease, AbstractDirectSpaceProxy proxy, int groupNumber) {
        super(lease, proxy, true);
        _groupNumber = groupNumber;
    }

    @Override
    public int getOperation() {
        return 1;
    }

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        super.readExternal(in);
        _groupNumber = in.readInt();
    }

    public void writeExternal(ObjectOutput out) throws IOException {
        super.writeExternal(out);
        out.writeInt(_groupNumber);
    }

    @Override
    public List<Integer> getReplicationGroupNumbers() {
        // Wraps the single group number in a new list on each call. Grouping compares it through
        // List.equals.
        return new SingleElementList<Integer>(_groupNumber);
    }
}
