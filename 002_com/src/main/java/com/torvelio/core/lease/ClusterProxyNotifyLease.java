package com.torvelio.core.lease;

import com.mileren.cluster.loadbalance.LoadBalanceBroadcastInfo;
import com.mileren.cluster.loadbalance.LoadBalanceOperation;
import com.mileren.events.GSEventRegistration;
import com.mileren.events.ManagedRemoteEventListener;
import com.torvelio.core.LeaseProxy;
import com.torvelio.core.client.AbstractDirectSpaceProxy;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import net.jini.core.lease.UnknownLeaseException;

/**
 * Serialized as parent fields, operation ordinal, target count, then each target. The listener and
 * registration are transient, so after deserialization cancel only cancels the lease.
 */
public class ClusterProxyNotifyLease extends ClusterProxyLease {
    private LoadBalanceOperation operation;
    private transient ManagedRemoteEventListener _listener;
    private transient GSEventRegistration _reg;
    private List<LoadBalanceBroadcastInfo.Target> _targets;

    // Externalizable constructor
    public ClusterProxyNotifyLease() {
    }

    public ClusterProxyNotifyLease(ManagedRemoteEventListener listener,
                                   LeaseProxy lease,
                                   AbstractDirectSpaceProxy proxy,
                                   LoadBalanceOperation operation, boolean replicable) {
        super(lease, proxy, replicable);
        this.operation = operation;
        _listener = listener;
        // Starts empty and is filled through addTarget. getTargets returns this live list, so map
        // grouping sees its current contents.
        _targets = new ArrayList<LoadBalanceBroadcastInfo.Target>();
    }

    @Override
    public List<LoadBalanceBroadcastInfo.Target> getTargets() {
        return _targets;
    }

    public void addTarget(LoadBalanceBroadcastInfo.Target target) {
        this._targets.add(target);
    }

    @Override
    public LoadBalanceOperation getOperation() {
        return operation;
    }


    @Override
    public void cancel()
            throws UnknownLeaseException, RemoteException {
        super.cancel();
        // Runs only after the remote cancel returns. If that call throws, the listener is not shut
        // down.
        if (_listener != null)
            _listener.shutdown(_reg);
    }

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        super.readExternal(in);
        // The ordinal encoding ties the stream format to the enum's declaration order.
        operation = LoadBalanceOperation.fromOrdinal(in.readInt());
        int size = in.readInt();
        // The no-arg constructor leaves _targets null, so it is created here.
        this._targets = new ArrayList<LoadBalanceBroadcastInfo.Target>(size);
        for (int i = 0; i < size; i++) {
            LoadBalanceBroadcastInfo.Target target = new LoadBalanceBroadcastInfo.Target();
            target.readExternal(in);
            _targets.add(target);
        }
    }

    public void writeExternal(ObjectOutput out) throws IOException {
        super.writeExternal(out);
        out.writeInt(operation.ordinal());
        out.writeInt(_targets.size());
        for (LoadBalanceBroadcastInfo.Target target : _targets)
            target.writeExternal(out);
    }

    public void setEventRegistration(GSEventRegistration registration) {
        this._reg = registration;
    }

}
