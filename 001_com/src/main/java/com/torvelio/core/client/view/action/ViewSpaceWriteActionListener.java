/*
 * Refuses write actions on a view with UnsupportedOperationException; the generic entry point
 * first casts to WriteProxyAction, so other action types fail with ClassCastException instead.
 */
package com.torvelio.core.client.view.action;

import com.torvelio.core.client.action.ProxyAction;
import com.torvelio.core.client.action.ProxyActionListener;
import com.torvelio.core.client.action.WriteProxyAction;

public class ViewSpaceWriteActionListener
        implements ProxyActionListener {
    public void onAction(WriteProxyAction action)
            throws Exception {
        throw new UnsupportedOperationException("View doesn't support write.");
    }

    public void onAction(ProxyAction action)
            throws Exception {
        onAction((WriteProxyAction) action);
    }
}
