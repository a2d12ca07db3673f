/*
 * Handles a ping action on a view by pinging only the remote space; the local space is never
 * checked, so success shows only that the remote side answered.
 */
package com.torvelio.core.client.view.action;

import com.torvelio.core.client.action.ProxyAction;
import com.torvelio.core.client.action.ProxyActionListener;
import com.torvelio.core.client.view.LocalSpaceView;

public class ViewSpacePingActionListener implements ProxyActionListener<ProxyAction> {

    @Override
    public void onAction(ProxyAction action) throws Exception {
        LocalSpaceView spaceProxy = (LocalSpaceView) action.getSpaceProxy();

        spaceProxy.getRemoteSpace().ping(); //remote space only
    }
}
