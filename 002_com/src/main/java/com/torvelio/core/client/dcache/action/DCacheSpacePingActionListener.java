/*
 * Handles a ping action by pinging the remote space; any exception from ping propagates out of
 * onAction, and no result is set on the action.
 */
package com.torvelio.core.client.dcache.action;

import com.torvelio.core.client.DCacheSpaceImpl;
import com.torvelio.core.client.action.ProxyAction;
import com.torvelio.core.client.action.ProxyActionListener;

public class DCacheSpacePingActionListener implements ProxyActionListener<ProxyAction> {
    public void onAction(ProxyAction action) throws Exception {
        DCacheSpaceImpl spaceProxy = (DCacheSpaceImpl) action.getSpaceProxy();
        spaceProxy.getRemoteSpace().ping();
    }
}
