/*
 * Serves a take action through the shared take routine with ifExists false. After a remote take,
 * that routine writes a take command for the entry's uid and removes the local copies before the
 * result is set.
 */
package com.torvelio.core.client.dcache.action;

import com.torvelio.core.client.DCacheSpaceImpl;
import com.torvelio.core.client.action.ProxyAction;
import com.torvelio.core.client.action.ReadProxyAction;

@SuppressWarnings({"unchecked","rawtypes"})
public class DCacheSpaceTakeActionListener extends AbstractDCacheSpaceReadTakeActionListener {

    public void onAction(ReadProxyAction action) throws Exception {
        action.setResult(take((DCacheSpaceImpl)action.getSpaceProxy(),  action.getParam(), action.getTransaction(), action.getTimeout(), false));
    }

    public void onAction(ProxyAction action) throws Exception {
        onAction((ReadProxyAction) action);
    }
}
