/*
 * Serves a blocking read on a view through the shared read helper with isExists false, so the
 * local space's read is used and its result, possibly null, goes back on the action.
 */
package com.torvelio.core.client.view.action;

import com.torvelio.core.client.action.ReadProxyAction;
import com.torvelio.core.client.view.LocalSpaceView;

public class ViewSpaceReadActionListener extends AbstractViewSpaceReadTakeActionListener {

    @Override
    public void onAction(ReadProxyAction readAction) throws Exception {
        LocalSpaceView spaceProxy = (LocalSpaceView) readAction.getSpaceProxy();

        Object result = read(spaceProxy, readAction.getParam(), readAction.getTransaction(), readAction.getTimeout(), false);

        readAction.setResult(result);
    }
}
