/*
 * Pings the remote space, retrying only on ConnectException, with sleepBeforeRetry between
 * attempts, up to getRetries() tries; the last ConnectException is rethrown, and any other
 * exception propagates at once.
 */
package com.torvelio.core.client.single.action;

import com.torvelio.core.client.JSpaceProxy;
import com.torvelio.core.client.action.ProxyAction;
import com.torvelio.core.client.action.ProxyActionListener;

import java.rmi.ConnectException;

public class SingleSpacePingActionListener implements ProxyActionListener<ProxyAction> {

	@Override
	public void onAction(ProxyAction action) throws Exception {
    	JSpaceProxy proxy = (JSpaceProxy)action.getSpaceProxy();
    	// When getRetries() is zero or less the loop never runs, and onAction returns without
    	// pinging.
    	for (int i = 0; i < proxy.getRetries(); i++) {
            try {
                proxy.getRemoteJSpace().ping();
                return;
            } catch (ConnectException ex) {
                if (i == proxy.getRetries() - 1) {
                    throw ex;
                }
                proxy.sleepBeforeRetry();
            }
        }
	}

}
