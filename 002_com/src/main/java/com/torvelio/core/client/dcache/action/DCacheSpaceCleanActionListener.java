/*
 * Handles a clean action on the local side only: the proxy's block-entries map is emptied, then
 * the local space is cleaned; the remote space is never contacted.
 */
package com.torvelio.core.client.dcache.action;

import com.torvelio.core.client.DCacheSpaceImpl;
import com.torvelio.core.client.action.ProxyAction;
import com.torvelio.core.client.action.ProxyActionListener;

public class DCacheSpaceCleanActionListener implements ProxyActionListener<ProxyAction> {
    public void onAction(ProxyAction action) throws Exception {
        DCacheSpaceImpl spaceProxy = (DCacheSpaceImpl) action.getSpaceProxy();
        //clean locally
        spaceProxy.getBlockEntries().clear();
        spaceProxy.getLocalSpace().clean();
    }
}
