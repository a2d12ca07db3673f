/*
 * Cleans a single space: checks write permission, cleans the remote space under that context, then
 * clears the proxy's local cache.
 */
package com.torvelio.core.client.single.action;

import com.torvelio.core.SpaceContext;
import com.torvelio.core.client.JSpaceProxy;
import com.torvelio.core.client.action.ProxyAction;
import com.torvelio.core.client.action.ProxyActionListener;

public class SingleSpaceCleanActionListener implements ProxyActionListener {

	@Override
	public void onAction(ProxyAction action)
			throws Exception {
		final JSpaceProxy spaceProxy = (JSpaceProxy)action.getSpaceProxy();
		final SpaceContext sc = spaceProxy.checkPermission('W');
		// A failing remote clean throws before the local cache is cleared.
		spaceProxy.getRemoteJSpace().clean(sc);
		//clean cache
		spaceProxy._proxyUtil.clear();
	}

	

}
