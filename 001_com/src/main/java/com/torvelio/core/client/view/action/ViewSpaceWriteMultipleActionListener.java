/*
 * Refuses write-multiple actions on a view with UnsupportedOperationException; the generic entry
 * point first casts to WriteMultipleProxyAction, so other types fail with ClassCastException
 * instead.
 */
package com.torvelio.core.client.view.action;

import com.torvelio.core.client.action.ProxyAction;
import com.torvelio.core.client.action.ProxyActionListener;
import com.torvelio.core.client.action.WriteMultipleProxyAction;

public class ViewSpaceWriteMultipleActionListener
        implements ProxyActionListener {
    public void onAction(WriteMultipleProxyAction action)
            throws Exception {
        throw new UnsupportedOperationException("View doesn't support write.");
    }

    public void onAction(ProxyAction action)
            throws Exception {
        onAction((WriteMultipleProxyAction) action);
    }
}
