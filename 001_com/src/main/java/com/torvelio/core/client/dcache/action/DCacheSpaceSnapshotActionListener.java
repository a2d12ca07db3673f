/*
 * Answers a snapshot action straight from the remote space for the given template and sets what it
 * returns as the result, without using the local cache.
 */
package com.torvelio.core.client.dcache.action;

import com.torvelio.core.client.DCacheSpaceImpl;
import com.torvelio.core.client.action.ProxyAction;
import com.torvelio.core.client.action.ProxyActionListener;
import com.torvelio.core.client.action.SnapshotProxyAction;

@SuppressWarnings({"unchecked","rawtypes"})
public class DCacheSpaceSnapshotActionListener implements ProxyActionListener {
    public void onAction(SnapshotProxyAction action) throws Exception {
        action.setResult(((DCacheSpaceImpl)action.getSpaceProxy()).getRemoteSpace().snapshot(action.getParam()));
    }

    public void onAction(ProxyAction action) throws Exception {
        // Any other action type fails here with ClassCastException.
        onAction((SnapshotProxyAction) action);
    }
}
