/*
 * Serves a read by calling the shared read with isExixsts false, so a local miss falls back to a
 * remote read that may wait up to the action's timeout; the result, possibly null, is set on the
 * action.
 */
package com.torvelio.core.client.dcache.action;

import com.torvelio.core.client.DCacheSpaceImpl;
import com.torvelio.core.client.action.ReadProxyAction;

public class DCacheSpaceReadActionListener extends AbstractDCacheSpaceReadTakeActionListener {
    public void onAction(ReadProxyAction readAction) throws Exception {
        DCacheSpaceImpl spaceProxy = (DCacheSpaceImpl) readAction.getSpaceProxy();
        Object result  = read(spaceProxy, readAction.getParam(), readAction.getTransaction(), readAction.getTimeout(), false);

        readAction.setResult(result);
    }





}
