/*
 * Registers a notification on the remote space and forwards the action's template, transaction,
 * listener, lease, handback and modifiers unchanged; the local cache takes no part.
 */
package com.torvelio.core.client.dcache.action;

import com.torvelio.core.client.DCacheSpaceImpl;
import com.torvelio.core.client.action.NotifyProxyAction;
import com.torvelio.core.client.action.ProxyAction;
import com.torvelio.core.client.action.ProxyActionListener;

@SuppressWarnings({"unchecked","rawtypes"})
public class DCacheSpaceNotifyActionListener implements ProxyActionListener {
    public void onAction(NotifyProxyAction action) throws Exception {
        ((DCacheSpaceImpl)action.getSpaceProxy()).getRemoteSpace().notify(action.getParam(), action.getTransaction(), action.getListener(), action.getLease(), action.getHandback(), action.getModifiers());
    }

    public void onAction(ProxyAction action) throws Exception {
        // The generic entry point casts and delegates, so any other action type causes
        // ClassCastException.
        onAction((NotifyProxyAction) action);
    }
}
