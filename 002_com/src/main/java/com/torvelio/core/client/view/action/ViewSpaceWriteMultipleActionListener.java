/*
 * Rejects every write-multiple action on a view by throwing UnsupportedOperationException; nothing
 * reaches the local or remote space.
 */
package com.torvelio.core.client.view.action;

import com.torvelio.core.client.action.ProxyActionListener;
import com.torvelio.core.client.action.WriteMultipleProxyAction;

public class ViewSpaceWriteMultipleActionListener implements ProxyActionListener<WriteMultipleProxyAction> {

    @Override
    public void onAction(WriteMultipleProxyAction writeAction) throws Exception {
        throw new UnsupportedOperationException("View doesn't support write.");
    }
}
