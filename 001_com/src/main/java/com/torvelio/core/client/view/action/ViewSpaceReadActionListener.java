/*
 * Serves plain read actions through the shared read helper with ifExists false, so the entry comes
 * from the local space only and a non-null transaction is rejected.
 */
package com.torvelio.core.client.view.action;

import com.torvelio.core.client.action.ProxyAction;
import com.torvelio.core.client.action.ReadProxyAction;
import com.torvelio.core.client.view.LocalSpaceView;

public class ViewSpaceReadActionListener extends AbstractViewSpaceReadTakeActionListener {
    public void onAction(ReadProxyAction action) throws Exception {
        LocalSpaceView spaceView = (LocalSpaceView) action.getSpaceProxy();
        Object object = read(spaceView, action.getParam(), action.getTransaction(), action.getTimeout(), false /* ifExists */);
        // The result can be null when no local entry matched within the action's timeout.
        action.setResult(object);
    }

    public void onAction(ProxyAction action) throws Exception {
        onAction((ReadProxyAction) action);
    }
}
