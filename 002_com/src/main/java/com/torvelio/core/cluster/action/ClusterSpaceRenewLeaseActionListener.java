/*
 * Renews one clustered lease by sending a renew to each replication group it spans, and stores the
 * list of new expiration times on a RenewLeaseProxyAction. renew walks the lease's group numbers,
 * builds a group-targeted ProxyMethodData with the inherited createPMDWithTheRightBroadcastTarget,
 * and retries the remote renew after each RemoteException once handleFailedMethod has processed
 * it. Every group receives the same duration but its own lease UID from
 * JSpaceClusteredProxy.getLeaseUID. Expirations are listed in group order.
 */
package com.torvelio.core.cluster.action;

import com.torvelio.core.IRemoteJSpace;
import com.torvelio.core.client.action.ProxyAction;
import com.torvelio.core.client.action.ProxyActionListener;
import com.torvelio.core.client.action.RenewLeaseProxyAction;
import com.torvelio.core.cluster.JSpaceClusteredProxy;
import com.torvelio.core.lease.ClusterProxyLease;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import net.jini.core.lease.Lease;
import net.jini.core.lease.LeaseDeniedException;
import net.jini.core.lease.UnknownLeaseException;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionException;

public class ClusterSpaceRenewLeaseActionListener extends ClusterSpaceLeaseActionListener implements ProxyActionListener {

    public void onAction(RenewLeaseProxyAction action) throws Exception {
        // Requires a JSpaceClusteredProxy behind the action.
        JSpaceClusteredProxy spaceProxy = (JSpaceClusteredProxy) action.getSpaceProxy();

        List<Long> expirations = renew(spaceProxy, action.getLease(), action.getDuration());

        action.setResults(expirations);
    }

    /**
     * Returns one expiration per replication group; LeaseDeniedException and UnknownLeaseException
     * from a group are not retried and stop the remaining groups.
     */
    protected List<Long> renew(JSpaceClusteredProxy spaceProxy, Lease lease, long duration)
            throws RemoteException, TransactionException, LeaseDeniedException, UnknownLeaseException {
        // Renewal is not bound to a caller transaction; null still passes through
        // beforeSpaceAction.
        Transaction txn = spaceProxy.beforeSpaceAction(null);

        // Only ClusterProxyLease instances are accepted; the cast fails for others.
        ClusterProxyLease theLease = (ClusterProxyLease)lease;

        // we can have several partitions and we need to send a separate packet for each partition.
        List<Long> expirations = new ArrayList<Long>();
        for (int groupNumber : theLease.getReplicationGroupNumbers() ) {
            // Targets this one group, so each renew reaches the partition that holds that part of
            // the lease.
            JSpaceClusteredProxy.ProxyMethodData pmd = createPMDWithTheRightBroadcastTarget(theLease, spaceProxy, groupNumber);

            // Repeats until the renew succeeds or a non-RemoteException escapes;
            // handleFailedMethod runs between attempts.
            while (true) {
                spaceProxy.prepareForMethodCall(operation, operation, txn, null, pmd);
                try {
                    // The UID is derived per group, while the class name and object type come from
                    // the lease and are the same for every group.
                    expirations.add(internalRenew(pmd.rj , JSpaceClusteredProxy.getLeaseUID(theLease, groupNumber), theLease.getClassname(), theLease.getObjectType(), duration));
                    break;
                } catch (RemoteException ex) {
                    spaceProxy.handleFailedMethod(pmd, txn, ex);
                }
            }
        }

        return expirations;
    }

    /**
     * Wraps the remote renew so the retry loop stays separate from the call itself.
     */
    protected long internalRenew(IRemoteJSpace rj, String UID, String classname, int objectTyoe, long duration)
        throws LeaseDeniedException, UnknownLeaseException, RemoteException{
       return  rj.renew( UID, classname, objectTyoe, duration);
    }

    /**
     * Casts to RenewLeaseProxyAction; other action types fail with ClassCastException.
     */
    public void onAction(ProxyAction action) throws Exception {
        onAction((RenewLeaseProxyAction) action);
    }
}
