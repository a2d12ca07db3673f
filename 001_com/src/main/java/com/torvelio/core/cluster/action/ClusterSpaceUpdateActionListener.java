/*
 * Handles a plain update on a clustered proxy by passing the action's entry, transaction, lease,
 * timeout and modifiers to the inherited update method, with false as the last argument, and
 * storing its result.
 */
package com.torvelio.core.cluster.action;

import com.torvelio.core.client.action.ProxyAction;
import com.torvelio.core.client.action.UpdateProxyAction;
import com.torvelio.core.cluster.JSpaceClusteredProxy;

import net.jini.core.entry.Entry;

/**
 * Cluster Proxy action listener for the following operations: UPDATE.
 */

public class ClusterSpaceUpdateActionListener extends
		AbstractClusterSpaceUpdateActionListener {
	
	public void onAction(UpdateProxyAction action) throws Exception {
		action.setResult(update((JSpaceClusteredProxy)action.getSpaceProxy(),
				(Entry)action.getParam(),
				action.getTransaction(),
				action.getLease(),
				action.getTimeout(),
				action.getModifiers(),
				false));
		
	}
	public void onAction(ProxyAction action) throws Exception {
		onAction((UpdateProxyAction)action);	
	}
	
}
