/*
 * Works like the plain read listener but passes ifExists true, so both the local and the remote
 * lookup use readIfExists; whatever the shared routine returns, null included, is set as the
 * result.
 */
package com.torvelio.core.client.dcache.action;

import com.torvelio.core.client.DCacheSpaceImpl;
import com.torvelio.core.client.action.ProxyAction;
import com.torvelio.core.client.action.ReadProxyAction;

@SuppressWarnings({"unchecked","rawtypes"})
public class DCacheSpaceReadIfExistsActionListener extends AbstractDCacheSpaceReadTakeActionListener {
    public void onAction(ReadProxyAction action) throws Exception {
        action.setResult(read((DCacheSpaceImpl)action.getSpaceProxy(),  action.getParam(), action.getTransaction(), action.getTimeout(), true));
    }

    public void onAction(ProxyAction action) throws Exception {
        onAction((ReadProxyAction) action);
    }
}
