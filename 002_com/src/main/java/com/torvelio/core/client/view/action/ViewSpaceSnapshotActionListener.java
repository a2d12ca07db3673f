/*
 * Handles a snapshot action on a view by snapshotting the action's template first on the remote
 * space and then on the local space; only the local snapshot is set on the action. If the remote
 * call throws, no local snapshot is made.
 */
package com.torvelio.core.client.view.action;

import com.torvelio.core.client.action.ProxyActionListener;
import com.torvelio.core.client.action.SnapshotProxyAction;
import com.torvelio.core.client.view.LocalSpaceView;

public class ViewSpaceSnapshotActionListener implements ProxyActionListener<SnapshotProxyAction> {

    @Override
    public void onAction(SnapshotProxyAction snapshotAction) throws Exception {
        LocalSpaceView spaceProxy = (LocalSpaceView) snapshotAction.getSpaceProxy();

        //send to the remote space
        spaceProxy.getRemoteSpace().snapshot(snapshotAction.getParam());

        //create local snapshot
        Object result = spaceProxy.getLocalSpace().snapshot(snapshotAction.getParam());
        snapshotAction.setResult(result);
    }
}
