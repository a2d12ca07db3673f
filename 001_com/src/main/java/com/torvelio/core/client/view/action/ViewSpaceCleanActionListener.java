/*
 * Handles a clean action by casting the action's proxy to a LocalSpaceView and calling clean on
 * its local space only, leaving the remote space untouched.
 */
package com.torvelio.core.client.view.action;

import com.torvelio.core.client.action.ProxyAction;
import com.torvelio.core.client.action.ProxyActionListener;
import com.torvelio.core.client.view.LocalSpaceView;

public class ViewSpaceCleanActionListener
        implements ProxyActionListener {
    public void onAction(ProxyAction action)
            throws Exception {
        LocalSpaceView spaceView = (LocalSpaceView) action.getSpaceProxy();
        spaceView.getLocalSpace().clean();
    }
}
