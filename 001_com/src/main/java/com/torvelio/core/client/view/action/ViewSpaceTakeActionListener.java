/*
 * Serves take actions through the shared take helper with ifExists false: a match is removed from
 * the local space, then taken from the remote space, whose copy becomes the result.
 */
package com.torvelio.core.client.view.action;

import com.torvelio.core.client.action.ProxyAction;
import com.torvelio.core.client.action.ReadProxyAction;
import com.torvelio.core.client.view.LocalSpaceView;

public class ViewSpaceTakeActionListener
        extends AbstractViewSpaceReadTakeActionListener
{
    public void onAction(ReadProxyAction action)
            throws Exception
    {
        LocalSpaceView spaceView = (LocalSpaceView) action.getSpaceProxy();
        Object obj = take(spaceView, action.getParam(), action.getTransaction(), action.getTimeout(), false /* ifExists */);
        action.setResult(obj);
    }

    public void onAction(ProxyAction action)
            throws Exception
    {
        // Take actions arrive as ReadProxyAction, which carries the template and timeout; other
        // types fail the cast.
        onAction((ReadProxyAction) action);
    }
}
