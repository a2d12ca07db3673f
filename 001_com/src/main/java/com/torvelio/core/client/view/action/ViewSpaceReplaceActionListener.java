/*
 * Refuses replace actions on a view with UnsupportedOperationException; the generic entry point
 * first casts to ReplaceProxyAction, so other action types fail with ClassCastException instead.
 */
package com.torvelio.core.client.view.action;

import com.torvelio.core.client.action.ProxyAction;
import com.torvelio.core.client.action.ProxyActionListener;
import com.torvelio.core.client.action.ReplaceProxyAction;

public class ViewSpaceReplaceActionListener
        implements ProxyActionListener
{

    public void onAction(ReplaceProxyAction action)
            throws Exception
    {
        throw new UnsupportedOperationException("View doesn't support replace.");
    }

    public void onAction(ProxyAction action)
            throws Exception
    {
        onAction((ReplaceProxyAction) action);
    }
}
