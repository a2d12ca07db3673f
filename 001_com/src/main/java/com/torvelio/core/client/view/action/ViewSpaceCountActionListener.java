/*
 * Answers count actions from the view's local space alone, passing the action's template and
 * transaction through and storing the integer count as the action's result.
 */
package com.torvelio.core.client.view.action;

import com.torvelio.core.client.action.CountProxyAction;
import com.torvelio.core.client.action.ProxyAction;
import com.torvelio.core.client.action.ProxyActionListener;
import com.torvelio.core.client.view.LocalSpaceView;

public class ViewSpaceCountActionListener
        implements ProxyActionListener {
    public void onAction(CountProxyAction action) throws Exception {
        LocalSpaceView spaceView = (LocalSpaceView) action.getSpaceProxy();
        int num = spaceView.getLocalSpace().count(action.getParam(), action.getTransaction());
        action.setResult(num);
    }

    public void onAction(ProxyAction action) throws Exception {
        // The generic entry point casts to CountProxyAction, so any other action type fails with
        // ClassCastException before counting.
        onAction((CountProxyAction) action);
    }
}
