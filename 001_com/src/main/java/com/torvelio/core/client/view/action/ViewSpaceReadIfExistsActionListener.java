/*
 * Serves read-if-exists actions through the shared read helper with ifExists true, so the local
 * space's readIfExists is used and a non-null transaction is rejected.
 */
package com.torvelio.core.client.view.action;

import com.torvelio.core.client.action.ProxyAction;
import com.torvelio.core.client.action.ReadProxyAction;
import com.torvelio.core.client.view.LocalSpaceView;

public class ViewSpaceReadIfExistsActionListener
        extends AbstractViewSpaceReadTakeActionListener
{
    public void onAction(ReadProxyAction action)
            throws Exception
    {
        LocalSpaceView spaceView = (LocalSpaceView) action.getSpaceProxy();

        Object obj = read(spaceView, action.getParam(), action.getTransaction(), action.getTimeout(), true /* ifExists */);
        action.setResult(obj);
    }

    public void onAction(ProxyAction action)
            throws Exception
    {
        // The generic entry point casts to ReadProxyAction, so other action types fail with
        // ClassCastException.
        onAction((ReadProxyAction) action);
    }
}
