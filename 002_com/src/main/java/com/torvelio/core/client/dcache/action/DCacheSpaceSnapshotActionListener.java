/*
 * Snapshots the template on the remote space and returns that result on the action, then snapshots
 * the same template on the local space, discarding the local result. If the remote call throws,
 * the local snapshot is skipped.
 */
package com.torvelio.core.client.dcache.action;

import com.torvelio.core.client.DCacheSpaceImpl;
import com.torvelio.core.client.action.ProxyActionListener;
import com.torvelio.core.client.action.SnapshotProxyAction;

public class DCacheSpaceSnapshotActionListener implements ProxyActionListener<SnapshotProxyAction> {
    public void onAction(SnapshotProxyAction snapshotAction) throws Exception {
        DCacheSpaceImpl spaceProxy = (DCacheSpaceImpl) snapshotAction.getSpaceProxy();
        Object result = spaceProxy.getRemoteSpace().snapshot(snapshotAction.getParam());
        //snapshot local cache
        spaceProxy.getLocalSpace().snapshot(snapshotAction.getParam());

        snapshotAction.setResult(result);



    }
}
