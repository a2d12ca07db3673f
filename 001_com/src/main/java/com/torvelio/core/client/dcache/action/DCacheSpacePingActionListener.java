/*
 * Checks that the remote space is reachable by pinging it. A failure propagates as an exception
 * from onAction, and no result is set on the action.
 */
package com.torvelio.core.client.dcache.action;

import com.torvelio.core.client.DCacheSpaceImpl;
import com.torvelio.core.client.action.ProxyAction;
import com.torvelio.core.client.action.ProxyActionListener;

@SuppressWarnings({"unchecked","rawtypes"})
public class DCacheSpacePingActionListener implements ProxyActionListener {
    public void onAction(ProxyAction action) throws Exception {
        ((DCacheSpaceImpl)action.getSpaceProxy()).getRemoteSpace().ping();
    }
}
