/*
 * Answers a count action from the remote space alone, using the action's template and transaction,
 * and stores the int count on the action; the local cache is never consulted.
 */
package com.torvelio.core.client.dcache.action;

import com.torvelio.core.client.DCacheSpaceImpl;
import com.torvelio.core.client.action.CountProxyAction;
import com.torvelio.core.client.action.ProxyActionListener;

public class DCacheSpaceCountActionListener implements ProxyActionListener<CountProxyAction> {
    public void onAction(CountProxyAction countAction) throws Exception {
        DCacheSpaceImpl spaceProxy = (DCacheSpaceImpl) countAction.getSpaceProxy();
        int result = spaceProxy.getRemoteSpace().count(countAction.getParam(), countAction.getTransaction());
        countAction.setResult(result);
    }
}
