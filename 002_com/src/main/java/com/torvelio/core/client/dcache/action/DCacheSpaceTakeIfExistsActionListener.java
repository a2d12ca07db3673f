/*
 * Serves a take-if-exists by calling the shared take with isExixsts true, so the remote call uses
 * takeIfExists before the same Command and local eviction; the result, possibly null, is set on
 * the action.
 */
package com.torvelio.core.client.dcache.action;

import com.torvelio.core.client.DCacheSpaceImpl;
import com.torvelio.core.client.action.ReadProxyAction;

public class DCacheSpaceTakeIfExistsActionListener extends AbstractDCacheSpaceReadTakeActionListener {
    public void onAction(ReadProxyAction readAction) throws Exception {
        DCacheSpaceImpl spaceProxy = (DCacheSpaceImpl) readAction.getSpaceProxy();
        Object result = take(spaceProxy,readAction.getParam(), readAction.getTransaction(), readAction.getTimeout(), true);
        readAction.setResult(result);
    }
}
