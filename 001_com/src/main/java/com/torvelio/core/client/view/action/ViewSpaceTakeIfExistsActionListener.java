/*
 * Serves take-if-exists actions through the shared take helper with ifExists true, so the local
 * take is followed by a takeIfExists on the remote space, whose entry becomes the result.
 */
package com.torvelio.core.client.view.action;

import com.torvelio.core.client.action.ProxyAction;
import com.torvelio.core.client.action.ReadProxyAction;
import com.torvelio.core.client.view.LocalSpaceView;

public class ViewSpaceTakeIfExistsActionListener
        extends AbstractViewSpaceReadTakeActionListener
{
    public void onAction(ReadProxyAction action)
            throws Exception
    {
        LocalSpaceView spaceView = (LocalSpaceView) action.getSpaceProxy();
        Object obj = take(spaceView, action.getParam(), action.getTransaction(), action.getTimeout(), true /* ifExists*/);
        action.setResult(obj);
    }

    public void onAction(ProxyAction action)
            throws Exception
    {
        // Take actions arrive as ReadProxyAction; other action types fail this cast with
        // ClassCastException.
        onAction((ReadProxyAction) action);
    }
}
