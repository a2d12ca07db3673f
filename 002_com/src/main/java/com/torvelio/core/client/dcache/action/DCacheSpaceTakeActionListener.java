/*
 * Serves a take by calling the shared take with isExixsts false: a remote take that may wait up to
 * the action's timeout, followed by the take Command and local eviction on a hit; the result,
 * possibly null, is set on the action.
 */
package com.torvelio.core.client.dcache.action;

import com.torvelio.core.client.DCacheSpaceImpl;
import com.torvelio.core.client.action.ReadProxyAction;

public class DCacheSpaceTakeActionListener extends AbstractDCacheSpaceReadTakeActionListener {
    public void onAction(ReadProxyAction readAction) throws Exception {
           DCacheSpaceImpl spaceProxy = (DCacheSpaceImpl) readAction.getSpaceProxy();
            Object result = take(spaceProxy, readAction.getParam(), readAction.getTransaction(), readAction.getTimeout(), false);
             readAction.setResult(result);
    }

}
