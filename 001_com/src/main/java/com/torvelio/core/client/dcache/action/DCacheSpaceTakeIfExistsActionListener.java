/*
 * Works like the plain take listener but passes ifExists true, so the remote space is asked with
 * takeIfExists; a null outcome skips the take command and becomes the result.
 */
package com.torvelio.core.client.dcache.action;

import com.torvelio.core.client.DCacheSpaceImpl;
import com.torvelio.core.client.action.ProxyAction;
import com.torvelio.core.client.action.ReadProxyAction;

@SuppressWarnings({"unchecked","rawtypes"})
public class DCacheSpaceTakeIfExistsActionListener extends AbstractDCacheSpaceReadTakeActionListener {
    public void onAction(ReadProxyAction action) throws Exception {
        action.setResult(take((DCacheSpaceImpl)action.getSpaceProxy(),  action.getParam(), action.getTransaction(), action.getTimeout(), true));
    }

    public void onAction(ProxyAction action) throws Exception {
        onAction((ReadProxyAction) action);
    }
}
