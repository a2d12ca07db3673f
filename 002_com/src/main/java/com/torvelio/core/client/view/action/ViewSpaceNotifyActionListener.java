/*
 * Registers a notification for a view on its local space only, so events come from changes to the
 * locally held entries rather than the remote space. The action's template, transaction, lease and
 * info object are passed through unchanged, and the registration returned is stored back on the
 * action for the caller to read.
 */
package com.torvelio.core.client.view.action;

import com.torvelio.core.client.action.NotifyProxyAction;
import com.torvelio.core.client.action.ProxyActionListener;
import com.torvelio.core.client.view.LocalSpaceView;

import net.jini.core.event.EventRegistration;

public class ViewSpaceNotifyActionListener implements ProxyActionListener<NotifyProxyAction> {

    @Override
    public void onAction(NotifyProxyAction notifyAction) throws Exception {
        LocalSpaceView spaceProxy = (LocalSpaceView) notifyAction.getSpaceProxy();

        //register on the local space
        EventRegistration reg = spaceProxy.getLocalSpace().notify(notifyAction.getParam(),
                notifyAction.getTransaction(),
                notifyAction.getLease(),
                notifyAction.getInfo());

        notifyAction.setEventRegistration(reg);
    }
}
