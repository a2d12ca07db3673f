/*
 * Pings the remote space behind a clustered proxy. When getRemoteJSpace returns null, it throws a
 * RemoteException naming the proxy, so callers see an unavailable space the same way as a failed
 * remote call.
 */
package com.torvelio.core.cluster.action;

import com.torvelio.core.IRemoteJSpace;
import com.torvelio.core.client.action.ProxyAction;
import com.torvelio.core.client.action.ProxyActionListener;
import com.torvelio.core.cluster.JSpaceClusteredProxy;

import java.rmi.RemoteException;

public class ClusterSpacePingActionListener 
	implements ProxyActionListener 
{
	public void onAction(ProxyAction action)
		throws Exception 
	{
    	JSpaceClusteredProxy cluserdProxy = 
    		(JSpaceClusteredProxy) action.getSpaceProxy();
    	
        IRemoteJSpace remoteJSpace = cluserdProxy.getRemoteJSpace();
        
        if (remoteJSpace == null)
            throw new RemoteException("Ping space failed. [" + 
            		cluserdProxy.getName() + "] is unavailable.");
        
        remoteJSpace.ping();
	}
}
