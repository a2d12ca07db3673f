/*
 * Cleans the whole clustered space. The permission check yields a space context, the remote space
 * is told to clean with it, and then the proxy's local util state is cleared. If the remote call
 * throws, the local clear does not run.
 */
package com.torvelio.core.cluster.action;

import com.torvelio.core.SpaceContext;
import com.torvelio.core.client.action.ProxyAction;
import com.torvelio.core.client.action.ProxyActionListener;
import com.torvelio.core.cluster.JSpaceClusteredProxy;

public class ClusterSpaceCleanActionListener implements ProxyActionListener<ProxyAction> {
    @Override
    public void onAction(ProxyAction action) throws Exception {
        JSpaceClusteredProxy spaceProxy = (JSpaceClusteredProxy) action.getSpaceProxy();

        SpaceContext sc = spaceProxy.checkPermission('W');
        spaceProxy.getRemoteJSpace().clean(sc);

        spaceProxy._proxyUtil.clear();
    }
}
