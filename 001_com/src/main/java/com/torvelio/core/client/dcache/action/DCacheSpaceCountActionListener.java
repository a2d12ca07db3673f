/*
 * Answers a count action from the remote space only, passing the template and transaction, so
 * local cached entries are not consulted.
 */
package com.torvelio.core.client.dcache.action;

import com.torvelio.core.client.DCacheSpaceImpl;
import com.torvelio.core.client.action.CountProxyAction;
import com.torvelio.core.client.action.ProxyAction;
import com.torvelio.core.client.action.ProxyActionListener;

@SuppressWarnings({"unchecked","rawtypes"})
public class DCacheSpaceCountActionListener implements ProxyActionListener {
    public void onAction(CountProxyAction action) throws Exception {
        action.setResult(((DCacheSpaceImpl)action.getSpaceProxy()).getRemoteSpace().count(action.getParam(), action.getTransaction()));
    }

    public void onAction(ProxyAction action) throws Exception {
        // Any action that is not a CountProxyAction fails here with ClassCastException.
        onAction((CountProxyAction) action);
    }
}
