/*
 * Rejects every replace action on a view by throwing UnsupportedOperationException; neither the
 * local nor the remote space is touched.
 */
package com.torvelio.core.client.view.action;

import com.torvelio.core.client.action.ProxyActionListener;
import com.torvelio.core.client.action.ReplaceProxyAction;

public class ViewSpaceReplaceActionListener implements ProxyActionListener<ReplaceProxyAction> {

    @Override
    public void onAction(ReplaceProxyAction replaceAction) throws Exception {
        throw new UnsupportedOperationException("View doesn't support replace.");
    }
}
