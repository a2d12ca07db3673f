/*
 * Handles the clean action on a distributed-cache proxy by emptying its block-entries map and then
 * cleaning its local space, without touching the remote space.
 */
package com.torvelio.core.client.dcache.action;

import com.torvelio.core.client.DCacheSpaceImpl;
import com.torvelio.core.client.action.ProxyAction;
import com.torvelio.core.client.action.ProxyActionListener;

@SuppressWarnings({"unchecked","rawtypes"})
public class DCacheSpaceCleanActionListener implements ProxyActionListener {
    public void onAction(ProxyAction action) throws Exception {
        DCacheSpaceImpl spaceProxy = ((DCacheSpaceImpl)action.getSpaceProxy());
        spaceProxy.getBlockEntries().clear();
        spaceProxy.getLocalSpace().clean();
    }
}
