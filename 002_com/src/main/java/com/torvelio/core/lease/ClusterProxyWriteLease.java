package com.torvelio.core.lease;

import com.mileren.cluster.loadbalance.LoadBalanceBroadcastInfo;
import com.mileren.cluster.loadbalance.LoadBalanceOperation;
import com.mileren.util.collections.SingleElementList;
import com.torvelio.core.LeaseProxy;
import com.torvelio.core.client.AbstractDirectSpaceProxy;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.List;

/**
 * Write lease with exactly one target. It is always built as replicable and reports the WRITE
 * operation.
 */
public class ClusterProxyWriteLease extends ClusterProxyLease {
    private LoadBalanceBroadcastInfo.Target _target;

    // Externalizable constructor
    public ClusterProxyWriteLease() {
    }

    public ClusterProxyWriteLease(LeaseProxy lease, AbstractDirectSpaceProxy proxy, LoadBalanceBroadcastInfo.Target target) {
        super(lease, proxy, true);
        _target = target;
    }

    @Override
    public LoadBalanceOperation getOperation() {
        return LoadBalanceOperation.WRITE;
    }

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        super.readExternal(in);
        // The no-arg constructor leaves _target null, so a fresh instance is filled from the
        // stream.
        _target = new LoadBalanceBroadcastInfo.Target();
        _target.readExternal(in);
    }

    public void writeExternal(ObjectOutput out) throws IOException {
        super.writeExternal(out);
        // _target must be non-null to serialize.
        _target.writeExternal(out);
    }

    @Override
    public List<LoadBalanceBroadcastInfo.Target> getTargets() {
        // Wraps the single target in a new list on each call. Grouping compares it through
        // List.equals.
        return new SingleElementList<LoadBalanceBroadcastInfo.Target>(_target);
    }
}
