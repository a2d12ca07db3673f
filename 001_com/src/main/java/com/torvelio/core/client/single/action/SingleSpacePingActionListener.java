/*
 * Pings the single remote space through the proxy and retries only on a lost connection. Each
 * ConnectException sleeps before the next try, and a failure on the last of getRetries() attempts
 * is rethrown. A successful ping ends the loop and sets no result.
 */
package com.torvelio.core.client.single.action;

import com.torvelio.core.client.JSpaceProxy;
import com.torvelio.core.client.action.ProxyAction;
import com.torvelio.core.client.action.ProxyActionListener;

import java.rmi.ConnectException;

/**
 * Action listener for Single space proxy ping method.
 * 
 *
 */
public class SingleSpacePingActionListener implements ProxyActionListener {
	public void onAction(ProxyAction action) throws Exception {
		JSpaceProxy spaceProxy = (JSpaceProxy) action.getSpaceProxy();

		for (int tries = 0; tries < spaceProxy.getRetries(); tries++) {
			try {
				spaceProxy.getRemoteJSpace().ping();
				break;
			} catch (ConnectException e) { // lost connection
				if (tries == spaceProxy.getRetries() - 1)
					throw e;
				else
					spaceProxy.sleepBeforeRetry();
			}
		}
	}
}
