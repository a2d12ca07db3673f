/*
 * Clears the remote space under a write-permission context, then clears the proxy's local utility
 * state; a failed permission check stops before either step runs.
 */
package com.torvelio.core.client.single.action;

import com.torvelio.core.SpaceContext;
import com.torvelio.core.client.JSpaceProxy;
import com.torvelio.core.client.action.ProxyAction;
import com.torvelio.core.client.action.ProxyActionListener;

public class SingleSpaceCleanActionListener implements ProxyActionListener<ProxyAction> {

	@Override
	public void onAction(ProxyAction action) throws Exception {
        JSpaceProxy proxy = (JSpaceProxy)action.getSpaceProxy();
        SpaceContext sc = proxy.checkPermission('W');
        proxy.getRemoteJSpace().clean(sc);
        proxy._proxyUtil.clear();
	}

}
