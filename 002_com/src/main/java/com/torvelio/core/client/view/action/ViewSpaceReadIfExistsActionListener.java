/*
 * Serves a read-if-exists on a view through the shared read helper with isExists true, so the
 * local space's readIfExists is used and its result, possibly null, goes on the action.
 */
package com.torvelio.core.client.view.action;

import com.torvelio.core.client.action.ReadProxyAction;
import com.torvelio.core.client.view.LocalSpaceView;

public class ViewSpaceReadIfExistsActionListener extends AbstractViewSpaceReadTakeActionListener {

    @Override
    public void onAction(ReadProxyAction readAction) throws Exception {
        LocalSpaceView spaceProxy = (LocalSpaceView) readAction.getSpaceProxy();

        Object result = read(spaceProxy, readAction.getParam(), readAction.getTransaction(), readAction.getTimeout(), true);

        readAction.setResult(result);
    }
}
