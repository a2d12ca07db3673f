/*
 * Handles a ping action by pinging the view's remote space rather than its local space; any
 * exception from that call propagates to the caller.
 */
package com.torvelio.core.client.view.action;

import com.torvelio.core.client.action.ProxyAction;
import com.torvelio.core.client.action.ProxyActionListener;
import com.torvelio.core.client.view.LocalSpaceView;

public class ViewSpacePingActionListener
        implements ProxyActionListener {
    public void onAction(ProxyAction action)
            throws Exception {
        LocalSpaceView spaceView = (LocalSpaceView) action.getSpaceProxy();
        spaceView.getRemoteSpace().ping();
    }
}
