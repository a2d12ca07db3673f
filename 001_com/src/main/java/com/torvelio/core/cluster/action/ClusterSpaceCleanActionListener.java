/*
 * Cleans the remote space behind the clustered proxy after a write permission check, passing it
 * the SpaceContext, then calls clear on the proxy's utility object.
 */
package com.torvelio.core.cluster.action;

import com.torvelio.core.SpaceContext;
import com.torvelio.core.client.action.ProxyAction;
import com.torvelio.core.client.action.ProxyActionListener;
import com.torvelio.core.cluster.JSpaceClusteredProxy;

public class ClusterSpaceCleanActionListener 
	implements ProxyActionListener 
{
	public void onAction(ProxyAction action)
		throws Exception 
	{
    	JSpaceClusteredProxy cluserdProxy = 
    		(JSpaceClusteredProxy) action.getSpaceProxy();
    	
        SpaceContext sc = cluserdProxy.checkPermission('W');

        cluserdProxy.getRemoteJSpace().clean(sc);
        cluserdProxy._proxyUtil.clear();
	}
}
