/*
 * Registers for event notifications on the remote space only, passing the action's template,
 * transaction, lease and info object, then stores the returned EventRegistration on the action for
 * the caller to read.
 */
package com.torvelio.core.client.dcache.action;

import com.torvelio.core.IJSpace;
import com.torvelio.core.client.DCacheSpaceImpl;
import com.torvelio.core.client.action.NotifyProxyAction;
import com.torvelio.core.client.action.ProxyActionListener;

import net.jini.core.event.EventRegistration;

public class DCacheSpaceNotifyActionListener  implements ProxyActionListener<NotifyProxyAction> {
    public void onAction(NotifyProxyAction notifyAction) throws Exception {
        // The cast requires the action's proxy to be a DCacheSpaceImpl; any other proxy type fails
        // here with ClassCastException.
        DCacheSpaceImpl spaceProxy = (DCacheSpaceImpl) notifyAction.getSpaceProxy();
        IJSpace remoteSpace = spaceProxy.getRemoteSpace();
        EventRegistration reg = remoteSpace.notify(notifyAction.getParam(),
                notifyAction.getTransaction(),
                notifyAction.getLease(),
                notifyAction.getInfo());
        notifyAction.setEventRegistration(reg);
    }
}
