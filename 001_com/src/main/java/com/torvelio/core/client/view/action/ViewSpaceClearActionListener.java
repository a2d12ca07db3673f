/*
 * Rejects every clear action with UnsupportedOperationException without reading the action, so a
 * view never clears either space.
 */
package com.torvelio.core.client.view.action;

import com.torvelio.core.client.action.ProxyAction;
import com.torvelio.core.client.action.ProxyActionListener;

public class ViewSpaceClearActionListener
        implements ProxyActionListener
{

    public void onAction(ProxyAction action)
            throws Exception
    {
        throw new UnsupportedOperationException("Clear not supported in DCache.");
    }
}
