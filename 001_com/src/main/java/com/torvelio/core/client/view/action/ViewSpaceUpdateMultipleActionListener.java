/*
 * Refuses update-multiple actions on a view with UnsupportedOperationException; the generic entry
 * point first casts to UpdateMultipleProxyAction, so other types fail with ClassCastException.
 */
package com.torvelio.core.client.view.action;

import com.torvelio.core.client.action.ProxyAction;
import com.torvelio.core.client.action.ProxyActionListener;
import com.torvelio.core.client.action.UpdateMultipleProxyAction;

public class ViewSpaceUpdateMultipleActionListener
        implements ProxyActionListener
{

    public void onAction(UpdateMultipleProxyAction action)
            throws Exception
    {
        throw new UnsupportedOperationException("View doesn't support update.");
    }

    public void onAction(ProxyAction action)
            throws Exception
    {
        onAction((UpdateMultipleProxyAction) action);
    }
}
