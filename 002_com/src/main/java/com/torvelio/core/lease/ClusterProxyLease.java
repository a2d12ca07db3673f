package com.torvelio.core.lease;

import com.torvelio.core.LeaseProxy;
import com.torvelio.core.client.AbstractDirectSpaceProxy;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.List;

/**
 * Cluster lease carrying a replicable flag. Its replication group numbers decide grouping in
 * AbstractProxyLeaseMap.
 * The flag is serialized after the parent fields.
 */
public abstract class ClusterProxyLease extends AbstractProxyLease implements Externalizable {
    private boolean _replicable;

    // Externalizable constructor
    public ClusterProxyLease() {
    }

    public ClusterProxyLease(LeaseProxy lease,
                             AbstractDirectSpaceProxy proxy,
                             boolean replicable) {
        super(lease, proxy);
        _replicable = replicable;
    }

    /**
     * @return the numbers of the replication groups holding the leased resource
     */
    public abstract List<Integer> getReplicationGroupNumbers();

    /**
     * @return the load-balance operation type of the leased resource (1 write, 6 notify)
     */
    public abstract int getOperation();

    public boolean isReplicable() {
        return _replicable;
    }

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        super.readExternal(in);
        // Must mirror writeExternal: parent fields first, then the flag.
        _replicable = in.readBoolean();
    }

    public void writeExternal(ObjectOutput out) throws IOException {
        super.writeExternal(out);
        out.writeBoolean(_replicable);
    }
}
