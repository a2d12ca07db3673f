/*
 * Rejects every update action on a view by throwing UnsupportedOperationException; neither the
 * local nor the remote space is touched.
 */
package com.torvelio.core.client.view.action;

import com.torvelio.core.client.action.ProxyActionListener;
import com.torvelio.core.client.action.UpdateProxyAction;

public class ViewSpaceUpdateActionListener implements ProxyActionListener<UpdateProxyAction> {

    @Override
    public void onAction(UpdateProxyAction updateAction) throws Exception {
        throw new UnsupportedOperationException("View doesn't support update.");
    }
}
