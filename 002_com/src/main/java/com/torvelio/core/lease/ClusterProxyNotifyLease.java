/*
 * Cluster lease for a notify registration that keeps the registration's event listener, so
 * cancelling the lease also shuts that listener down. It also records the operation code and the
 * replication group numbers it covers, which AbstractProxyLeaseMap compares when deciding which
 * leases to batch together.
 */
package com.torvelio.core.lease;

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
 * Serialized as parent fields, operation, group count, then each replication group number. The listener and
 * registration are transient, so after deserialization cancel only cancels the lease.
 */
public class ClusterProxyNotifyLease extends ClusterProxyLease {
    private int operation;
    private transient ManagedRemoteEventListener _listener;
    private transient GSEventRegistration _reg;
    private List<Integer> _groupNumbers;

    // Externalizable constructor
    public ClusterProxyNotifyLease() {
    }

    public ClusterProxyNotifyLease(ManagedRemoteEventListener listener,
                                   LeaseProxy lease,
                                   AbstractDirectSpaceProxy proxy,
                                   int operation, int[] groupNumbers) {
        // Notify leases are always built with replicable set to false.
        super(lease, proxy, false);
        this.operation = operation;
        _listener = listener;
        // Copies the array in its given order, which matters because grouping compares these lists
        // with List.equals: groups 0,2 and 2,0 are not batched together.
        _groupNumbers = new ArrayList<Integer>(groupNumbers.length);
        for (int groupNumber : groupNumbers)
            _groupNumbers.add(groupNumber);
    }

    @Override
    public List<Integer> getReplicationGroupNumbers() {
        // Returns the stored list itself, so a caller that changes it changes how this lease is
        // grouped.
        return _groupNumbers;
    }

    @Override
    public int getOperation() {
        return operation;
    }


    @Override
    public void cancel()
            throws UnknownLeaseException, RemoteException {
        // The listener is shut down only after the lease cancel returns; if that call throws, the
        // listener keeps running.
        super.cancel();
        // When no listener was given, only the lease is cancelled; shutdown receives whatever
        // setEventRegistration last stored, or null if it was never called.
        if (_listener != null)
            _listener.shutdown(_reg);
    }

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        super.readExternal(in);
        operation = in.readInt();
        int size = in.readInt();
        // The no-arg constructor leaves _groupNumbers null, so it is created here.
        this._groupNumbers = new ArrayList<Integer>(size);
        for (int i = 0; i < size; i++)
            _groupNumbers.add(in.readInt());
    }

    public void writeExternal(ObjectOutput out) throws IOException {
        super.writeExternal(out);
        out.writeInt(operation);
        // The count is written before the numbers so that readExternal knows how many ints to
        // read.
        out.writeInt(_groupNumbers.size());
        for (int groupNumber : _groupNumbers)
            out.writeInt(groupNumber);
    }

    public void setEventRegistration(GSEventRegistration registration) {
        this._reg = registration;
    }

}
