/*
 * Cancels one cluster lease in every replication group it spans. For each group number, cancel
 * builds method data aimed at that group and prepares the call. It then asks that group's remote
 * space to cancel the group's lease UID, using the lease's class name and object type. A
 * RemoteException goes to the proxy's failover handling, and the same group is tried again.
 */
package com.torvelio.core.cluster.action;

import com.torvelio.core.IRemoteJSpace;
import com.torvelio.core.client.action.CancelLeaseProxyAction;
import com.torvelio.core.client.action.ProxyAction;
import com.torvelio.core.client.action.ProxyActionListener;
import com.torvelio.core.cluster.JSpaceClusteredProxy;
import com.torvelio.core.lease.ClusterProxyLease;

import java.rmi.RemoteException;

import net.jini.core.lease.Lease;
import net.jini.core.lease.UnknownLeaseException;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionException;

public class ClusterSpaceCancelLeaseActionListener extends ClusterSpaceLeaseActionListener
        implements ProxyActionListener {

    public void onAction(CancelLeaseProxyAction action) throws Exception {
        JSpaceClusteredProxy spaceProxy = (JSpaceClusteredProxy) action.getSpaceProxy();
        cancel(spaceProxy, action.getLease());
    }

    /**
     * An UnknownLeaseException from any group is not caught, so cancellation stops there and later
     * groups are not reached.
     */
    protected void cancel(JSpaceClusteredProxy spaceProxy, Lease lease) throws TransactionException, RemoteException, UnknownLeaseException {
        Transaction transaction = spaceProxy.beforeSpaceAction(null);

        ClusterProxyLease clusterLease = (ClusterProxyLease) lease;
        JSpaceClusteredProxy.ProxyMethodData pmd;
        for (Integer integer : clusterLease.getReplicationGroupNumbers()) {
            int groupNumber = integer;
            // Must run before prepareForMethodCall, because it sets the inherited operation field
            // used there.
            pmd = createPMDWithTheRightBroadcastTarget(clusterLease, spaceProxy, groupNumber);

            while (true) {
                spaceProxy.prepareForMethodCall(operation, operation,
                        transaction, null, pmd);
                try {
                    // Each group is addressed with its own lease UID, looked up from the cluster
                    // lease by group number.
                    internalCancel(pmd.rj, JSpaceClusteredProxy.getLeaseUID(clusterLease, groupNumber), clusterLease.getClassname(), clusterLease.getObjectType());
                    break;
                } catch (RemoteException ex) {
                    spaceProxy.handleFailedMethod(pmd, transaction, ex);
                }
            }
        }
    }

    private void internalCancel(IRemoteJSpace space, String uid, String className, int objectType)
            throws UnknownLeaseException, RemoteException {
        space.cancel(uid, className, objectType);
    }

    /**
     * Untyped entry point; it casts to CancelLeaseProxyAction and delegates.
     */
    public void onAction(ProxyAction action) throws Exception {
        onAction((CancelLeaseProxyAction) action);
    }
}
