/*
 * Rejects every update-multiple action on a view by throwing UnsupportedOperationException,
 * without touching the local or remote space.
 */
package com.torvelio.core.client.view.action;

import com.torvelio.core.client.action.ProxyActionListener;
import com.torvelio.core.client.action.UpdateMultipleProxyAction;

public class ViewSpaceUpdateMultipleActionListener implements ProxyActionListener<UpdateMultipleProxyAction> {

    @Override
    public void onAction(UpdateMultipleProxyAction updateAction) throws Exception {
        throw new UnsupportedOperationException("View doesn't support update.");
    }
}
