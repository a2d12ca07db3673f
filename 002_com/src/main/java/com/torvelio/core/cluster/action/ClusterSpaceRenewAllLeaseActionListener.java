/*
 * Renews many entry leases in one call per replication group of a clustered lease and stores one
 * result array per group on a RenewAllLeaseProxyAction. renewAll reads the group numbers from the
 * ClusterProxyLease and, for each, gets a ProxyMethodData aimed at that group from the inherited
 * createPMDWithTheRightBroadcastTarget. It then calls prepareForMethodCall and the remote renewAll
 * in a loop, letting handleFailedMethod deal with each RemoteException before trying again.
 * Results are collected in the order the groups are returned.
 */
package com.torvelio.core.cluster.action;

import com.torvelio.core.IRemoteJSpace;
import com.torvelio.core.client.action.ProxyAction;
import com.torvelio.core.client.action.ProxyActionListener;
import com.torvelio.core.client.action.RenewAllLeaseProxyAction;
import com.torvelio.core.cluster.JSpaceClusteredProxy;
import com.torvelio.core.lease.ClusterProxyLease;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import net.jini.core.lease.Lease;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionException;

public class ClusterSpaceRenewAllLeaseActionListener extends ClusterSpaceLeaseActionListener implements ProxyActionListener {
    public void onAction(RenewAllLeaseProxyAction action) throws Exception {
        // The action's proxy must be a JSpaceClusteredProxy; the UID, class name, type and
        // duration arrays are passed through unchanged.
        JSpaceClusteredProxy spaceProxy = (JSpaceClusteredProxy) action.getSpaceProxy();

        List<Object[]> results = renewAll(spaceProxy, action.getLease(), action.getEntryUIDs(), action.getClassNames(), action.getObjectTypes(), action.getDuration());

        action.setResult(results);
    }

    /**
     * The parallel arrays are sent whole to every group, each group getting the same UIDs, class
     * names, types and durations.
     */
    protected List<Object[]> renewAll(JSpaceClusteredProxy spaceProxy, Lease lease, String[] UIDs, String[] classNames, int[] objecsType, long[] durations)
            throws RemoteException, TransactionException {
        // No caller transaction is involved; null is passed so the proxy's pre-action handling
        // still runs before any remote call.
        Transaction txn = spaceProxy.beforeSpaceAction(null);

        // Requires a ClusterProxyLease; any other Lease fails with ClassCastException.
        ClusterProxyLease clusterLease = (ClusterProxyLease)lease;

        // we can have several partitions and we need to send a separate packet for each partition.
        List<Object[]> results = new ArrayList<Object[]>();
        for (int groupNumber : clusterLease.getReplicationGroupNumbers() ) {
            // Built once per group, so the retry loop below reuses the same target data across
            // attempts.
            JSpaceClusteredProxy.ProxyMethodData pmd = createPMDWithTheRightBroadcastTarget(clusterLease, spaceProxy, groupNumber);

            // Leaves only on success or when an exception other than RemoteException escapes from
            // the call or from handleFailedMethod.
            while (true) {
                // Called on every attempt, so a retry after handleFailedMethod is prepared afresh
                // with the inherited operation value.
                spaceProxy.prepareForMethodCall(operation, operation, txn, null, pmd);
                try {
                    results.add(internalRenew(pmd.rj , UIDs, classNames, objecsType, durations));
                    break;
                } catch (RemoteException ex) {
                    spaceProxy.handleFailedMethod(pmd, txn, ex);
                }
            }
        }

        return results;
    }

    /**
     * Thin wrapper over the remote renewAll, keeping the call separate from the retry logic.
     */
    protected Object[] internalRenew(IRemoteJSpace rj, String[] uids,
                                           String[] classNames, int[] objectTypes, long[] durations)
        throws RemoteException{
       return  rj.renewAll( uids, classNames, objectTypes, durations);
    }

    /**
     * Dispatch entry point; a non-RenewAllLeaseProxyAction raises ClassCastException.
     */
    public void onAction(ProxyAction action) throws Exception {
        onAction((RenewAllLeaseProxyAction) action);
    }
}
