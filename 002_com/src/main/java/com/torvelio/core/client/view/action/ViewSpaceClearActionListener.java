/*
 * Rejects every clear action on a view by throwing UnsupportedOperationException, without touching
 * the local or remote space.
 */
package com.torvelio.core.client.view.action;

import com.torvelio.core.client.action.ProxyAction;
import com.torvelio.core.client.action.ProxyActionListener;

public class ViewSpaceClearActionListener implements ProxyActionListener<ProxyAction> {

    @Override
    public void onAction(ProxyAction action) throws Exception {
        throw new UnsupportedOperationException("Clear not supported in DCache.");
    }
}
