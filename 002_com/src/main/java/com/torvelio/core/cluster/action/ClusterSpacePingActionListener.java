/*
 * Checks that the clustered proxy's remote space answers. With no remote space it throws a
 * RemoteException naming the space; otherwise it calls ping, whose exceptions propagate to the
 * caller.
 */
package com.torvelio.core.cluster.action;

import com.torvelio.core.IRemoteJSpace;
import com.torvelio.core.client.action.ProxyAction;
import com.torvelio.core.client.action.ProxyActionListener;
import com.torvelio.core.cluster.JSpaceClusteredProxy;

import java.rmi.RemoteException;

public class ClusterSpacePingActionListener implements ProxyActionListener<ProxyAction> {
    @Override
    public void onAction(ProxyAction action) throws Exception {
        JSpaceClusteredProxy spaceProxy = (JSpaceClusteredProxy)action.getSpaceProxy();

        IRemoteJSpace rj = spaceProxy.getRemoteJSpace();
        if (rj == null)
            throw new RemoteException("Ping space failed. [" + spaceProxy.getName() + "] is unavailable.");
        rj.ping();
    }
}
