/*
 * Handles a clean action on a view by cleaning only its local space; the action's proxy must be a
 * LocalSpaceView, or the cast throws ClassCastException.
 */
package com.torvelio.core.client.view.action;

import com.torvelio.core.client.action.ProxyAction;
import com.torvelio.core.client.action.ProxyActionListener;
import com.torvelio.core.client.view.LocalSpaceView;

public class ViewSpaceCleanActionListener implements ProxyActionListener<ProxyAction> {

    @Override
    public void onAction(ProxyAction action) throws Exception {
        LocalSpaceView spaceProxy = (LocalSpaceView) action.getSpaceProxy();

        spaceProxy.getLocalSpace().clean();
    }
}
