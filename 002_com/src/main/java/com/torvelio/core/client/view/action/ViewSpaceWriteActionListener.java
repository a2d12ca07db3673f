/*
 * Rejects every write action on a view by throwing UnsupportedOperationException; nothing is
 * written to the local or remote space.
 */
package com.torvelio.core.client.view.action;

import com.torvelio.core.client.action.ProxyActionListener;
import com.torvelio.core.client.action.WriteProxyAction;

public class ViewSpaceWriteActionListener implements ProxyActionListener<WriteProxyAction> {

    @Override
    public void onAction(WriteProxyAction writeAction) throws Exception {
        throw new UnsupportedOperationException("View doesn't support write.");
    }
}
