/*
 * Serves a read-if-exists by calling the shared read with isExixsts true, so both the local and
 * the remote lookups use their IfExists variants; the result, possibly null, is set on the action.
 */
package com.torvelio.core.client.dcache.action;

import com.torvelio.core.client.DCacheSpaceImpl;
import com.torvelio.core.client.action.ReadProxyAction;

public class DCacheSpaceReadIfExistsActionListener extends AbstractDCacheSpaceReadTakeActionListener{
    public void onAction(ReadProxyAction readAction) throws Exception {
        DCacheSpaceImpl spaceProxy = (DCacheSpaceImpl) readAction.getSpaceProxy();
        Object result = read(spaceProxy, readAction.getParam(), readAction.getTransaction(), readAction.getTimeout(), true);

        readAction.setResult(result);
    }


}
