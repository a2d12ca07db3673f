/*
 * Serves a read-multiple action on a view from its local space alone, setting on the action an
 * array of at most the action's maximum count of matching entries.
 */
package com.torvelio.core.client.view.action;

import com.torvelio.core.client.action.ProxyActionListener;
import com.torvelio.core.client.action.ReadMultipleProxyAction;
import com.torvelio.core.client.view.LocalSpaceView;

public class ViewSpaceReadMultipleActionListener implements ProxyActionListener<ReadMultipleProxyAction> {

    @Override
    public void onAction(ReadMultipleProxyAction readAction) throws Exception {
        LocalSpaceView spaceProxy = (LocalSpaceView) readAction.getSpaceProxy();

        // A caller-supplied transaction is rejected before any read, and the local read always
        // runs with a null transaction.
        if (readAction.getTransaction() != null)
            throw new UnsupportedOperationException("View doesn't support transactions.");

        Object template = readAction.getParam();
        Object[] entries = spaceProxy.getLocalSpace().readMultiple(template,null,readAction.getMaxEntries());

        readAction.setResult(entries);
    }
}
