/*
 * Builds snapshots on the view's remote space, not its local one, and stores the returned object
 * as the action's result; no transaction is involved.
 */
package com.torvelio.core.client.view.action;

import com.torvelio.core.client.action.ProxyAction;
import com.torvelio.core.client.action.ProxyActionListener;
import com.torvelio.core.client.action.SnapshotProxyAction;
import com.torvelio.core.client.view.LocalSpaceView;

public class ViewSpaceSnapshotActionListener
        implements ProxyActionListener {
    public void onAction(SnapshotProxyAction action)
            throws Exception {
        LocalSpaceView spaceView = (LocalSpaceView) action.getSpaceProxy();

        Object obj = spaceView.getRemoteSpace().snapshot(action.getParam());
        action.setResult(obj);
    }

    public void onAction(ProxyAction action)
            throws Exception {
        // Other action types fail this cast with ClassCastException.
        onAction((SnapshotProxyAction) action);
    }
}
