/*
 * Cancels a batch of leases in every replication group recorded in a cluster lease. onAction
 * unpacks the action and stores the per-group results on it. cancelAll walks the lease's group
 * numbers and builds method data aimed at each group with the inherited helper. It then calls
 * cancelAll on that group's remote space, retrying through the proxy's failover handling on
 * RemoteException.
 */
package com.torvelio.core.cluster.action;

import com.torvelio.core.IRemoteJSpace;
import com.torvelio.core.client.action.CancelAllLeaseProxyAction;
import com.torvelio.core.client.action.ProxyAction;
import com.torvelio.core.client.action.ProxyActionListener;
import com.torvelio.core.cluster.JSpaceClusteredProxy;
import com.torvelio.core.lease.ClusterProxyLease;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import net.jini.core.lease.Lease;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionException;

public class ClusterSpaceCancelAllLeaseActionListener extends ClusterSpaceLeaseActionListener
        implements ProxyActionListener {

    public void onAction(CancelAllLeaseProxyAction action) throws Exception {
        JSpaceClusteredProxy spaceProxy = (JSpaceClusteredProxy) action.getSpaceProxy();
        List<Exception[]> results = cancelAll(spaceProxy, action.getLease(), action.getEntryUIDs(),
                action.getClassNames(), action.getObjectTypes());
        action.setResults(results);
    }

    protected List<Exception[]> cancelAll(JSpaceClusteredProxy spaceProxy, Lease lease, String[] UIDs, String[] classNames, int[] objecsType)
            throws RemoteException, TransactionException {
        // Called with no transaction; the returned value is passed on to the retry handling.
        Transaction txn = spaceProxy.beforeSpaceAction(null);

        ClusterProxyLease clusterLease = (ClusterProxyLease) lease;
        List<Exception[]> results = new ArrayList<Exception[]>();
        JSpaceClusteredProxy.ProxyMethodData pmd;
        for (Integer integer : clusterLease.getReplicationGroupNumbers()) {
            int groupnumber = integer;
            // This call also sets the inherited operation field, which prepareForMethodCall reads
            // below, so it must come first.
            pmd = createPMDWithTheRightBroadcastTarget(clusterLease, spaceProxy, groupnumber);

            while (true) {
                spaceProxy.prepareForMethodCall(operation, operation,
                        txn, null, pmd);

                try {
                    // One array is added per group, in the lease's group order. The loop moves to
                    // the next group only after a successful call.
                    results.add(internalCancel(pmd.rj, UIDs, classNames, objecsType));
                    break;
                } catch (RemoteException ex) {
                    spaceProxy.handleFailedMethod(pmd, txn, ex);
                }
            }

        }
        return results;
    }

    private Exception[] internalCancel(IRemoteJSpace rj, String[] uids, String[] classNames, int[] objectTypes)
            throws RemoteException {
        return rj.cancelAll(uids, classNames, objectTypes);
    }

    /**
     * Untyped entry point for the raw ProxyActionListener. It casts and delegates, so any other
     * action type fails with a ClassCastException.
     */
    public void onAction(ProxyAction action) throws Exception {
        onAction((CancelAllLeaseProxyAction) action);
    }
}
