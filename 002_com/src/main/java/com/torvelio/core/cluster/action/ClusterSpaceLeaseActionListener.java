/*
 * Base for lease listeners that builds method data aimed at a single replication group. It leaves
 * the chosen operation code in a shared field for the subclass's following prepareForMethodCall.
 */
package com.torvelio.core.cluster.action;

import com.torvelio.core.cluster.LoadBalanceBroadcastInfo;
import com.torvelio.core.cluster.BroadcastTarget;
import com.torvelio.core.cluster.JSpaceClusteredProxy;
import com.torvelio.core.lease.ClusterProxyLease;
import com.torvelio.core.lease.ClusterProxyNotifyLease;
import com.torvelio.core.lease.ClusterProxyWriteLease;

public abstract class ClusterSpaceLeaseActionListener {

    /**
     * Overwritten by every createPMDWithTheRightBroadcastTarget call, so it reflects only the most
     * recently handled lease.
     */
    protected int operation;

    protected JSpaceClusteredProxy.ProxyMethodData createPMDWithTheRightBroadcastTarget(ClusterProxyLease lease, JSpaceClusteredProxy spaceProxy, int groupNumber) {
        JSpaceClusteredProxy.ProxyMethodData pmd = new JSpaceClusteredProxy.ProxyMethodData();

        if (lease instanceof ClusterProxyWriteLease) {
            operation = 1;
        } else {
            // Any lease other than a write lease is cast to a notify lease, which supplies its own
            // operation.
            operation = ((ClusterProxyNotifyLease) lease).getOperation();
        }

        LoadBalanceBroadcastInfo lbbi = spaceProxy.getLeaseBroadcastInfo(operation);
        // The broadcast target pairs the operation's broadcast info with one group number, so the
        // call is aimed at that group alone.
        pmd.setBroadcastTarget(new BroadcastTarget(lbbi, groupNumber));

        return pmd;
    }
}
