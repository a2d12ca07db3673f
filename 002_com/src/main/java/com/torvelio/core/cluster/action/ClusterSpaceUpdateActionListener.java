/*
 * Forwards a single-entry UpdateProxyAction to the shared update routine of its base class and
 * stores the returned value on the action, passing an externalizable flag derived from the
 * action's parameter type.
 */
package com.torvelio.core.cluster.action;

import com.torvelio.core.client.action.ParamProxyAction;
import com.torvelio.core.client.action.ProxyAction;
import com.torvelio.core.client.action.UpdateProxyAction;
import com.torvelio.core.cluster.JSpaceClusteredProxy;

public class ClusterSpaceUpdateActionListener extends AbstractClusterSpaceUpdateActionListener {

	public void onAction(UpdateProxyAction updateAction) throws Exception {
		JSpaceClusteredProxy spaceProxy = (JSpaceClusteredProxy)updateAction.getSpaceProxy();
		
		Object result = update(spaceProxy, updateAction.getParam(), 
				updateAction.getTransaction(), updateAction.getLease(), 
				updateAction.getTimeout(), updateAction.getModifiers(), false, 
				updateAction.getParamType() == ParamProxyAction.ParamType.EXTERNALIZABLE);
		
		updateAction.setResult(result);		
	}

	/**
	 * Casts to UpdateProxyAction; any other action type raises ClassCastException.
	 */
	public void onAction(ProxyAction action) throws Exception {
		onAction((UpdateProxyAction)action);
	}

}
