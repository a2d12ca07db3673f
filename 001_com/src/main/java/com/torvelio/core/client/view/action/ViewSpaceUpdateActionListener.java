/*
 * Refuses update actions on a view with UnsupportedOperationException; the generic entry point
 * first casts to UpdateProxyAction, so other action types fail with ClassCastException instead.
 */
package com.torvelio.core.client.view.action;

import com.torvelio.core.client.action.ProxyAction;
import com.torvelio.core.client.action.ProxyActionListener;
import com.torvelio.core.client.action.UpdateProxyAction;

public class ViewSpaceUpdateActionListener
        implements ProxyActionListener
{

    public void onAction(UpdateProxyAction action)
            throws Exception
    {
        throw new UnsupportedOperationException("View doesn't support update.");
    }

    public void onAction(ProxyAction action)
            throws Exception
    {
        onAction((UpdateProxyAction) action);
    }
}
