/*
 * Answers a count action from the view's local space alone, passing through the action's template
 * and transaction and storing the int count on the action.
 */
package com.torvelio.core.client.view.action;

import com.torvelio.core.client.action.CountProxyAction;
import com.torvelio.core.client.action.ProxyActionListener;
import com.torvelio.core.client.view.LocalSpaceView;

public class ViewSpaceCountActionListener implements ProxyActionListener<CountProxyAction> {

    @Override
    public void onAction(CountProxyAction countAction) throws Exception {
        LocalSpaceView spaceProxy = (LocalSpaceView) countAction.getSpaceProxy();

        // Unlike read, this forwards the caller's transaction instead of rejecting it.
        int result = spaceProxy.getLocalSpace().count(countAction.getParam(), countAction.getTransaction());

        countAction.setResult(result);
    }
}
