/*
 * Registers notify listeners on the view's local space only, forwarding template, transaction,
 * listener, lease, handback and modifiers from the action unchanged. Registration therefore covers
 * the local space rather than the remote one, and no result is set on the action.
 */
package com.torvelio.core.client.view.action;

import com.torvelio.core.client.action.NotifyProxyAction;
import com.torvelio.core.client.action.ProxyAction;
import com.torvelio.core.client.action.ProxyActionListener;
import com.torvelio.core.client.view.LocalSpaceView;

public class ViewSpaceNotifyActionListener
        implements ProxyActionListener
{
    public void onAction(NotifyProxyAction action)
            throws Exception
    {
        LocalSpaceView spaceView = (LocalSpaceView) action.getSpaceProxy();
        spaceView.getLocalSpace().notify(action.getParam(),
                action.getTransaction(),
                action.getListener(),
                action.getLease(),
                action.getHandback(),
                action.getModifiers());
    }

    public void onAction(ProxyAction action)
            throws Exception
    {
        // Casting here means any action other than a NotifyProxyAction fails with
        // ClassCastException instead of being registered.
        onAction((NotifyProxyAction) action);
    }
}
