/*
 * Creates a snapshot of an entry through a clustered proxy by converting it to a packet and
 * sending it to one member space. onAction asks the proxy for the current remote space and throws
 * RemoteException when none is available. On each RemoteException from internalSnapshot it calls
 * findAndSetLiveClusterSpace and asks again.
 */
package com.torvelio.core.cluster.action;

import com.torvelio.core.EntryPacket;
import com.torvelio.core.IRemoteJSpace;
import com.torvelio.core.client.EntrySnapshot;
import com.torvelio.core.client.ExternalEntry;
import com.torvelio.core.client.action.ProxyAction;
import com.torvelio.core.client.action.ProxyActionListener;
import com.torvelio.core.client.action.SnapshotProxyAction;

import java.rmi.RemoteException;

import net.jini.core.entry.Entry;
import net.jini.core.entry.UnusableEntryException;
import net.jini.space.InternalSpaceException;

/**
 * Cluster Proxy action listener for the following operations: SNAPSHOT.
 */

public class ClusterSpaceSnapshotActionListener implements ProxyActionListener {
	
	public void onAction(SnapshotProxyAction action) throws Exception {
		com.torvelio.core.cluster.JSpaceClusteredProxy clusterProxy = (com.torvelio.core.cluster.JSpaceClusteredProxy)action.getSpaceProxy();
		Entry entry = (Entry)action.getParam();

		// There is no retry count: the loop ends on success, on a null space, or on any exception
		// other than RemoteException.
		while(true) {
			IRemoteJSpace space=clusterProxy.getRemoteJSpace();
			if(space == null)
				throw new RemoteException("Can not locate an available space...");
			try {
				action.setResult(internalSnapshot(clusterProxy,space,entry));
				return;
			} catch(RemoteException e) {
				clusterProxy.findAndSetLiveClusterSpace();
			}
		}		
		
	}
	
	private Entry internalSnapshot(com.torvelio.core.cluster.JSpaceClusteredProxy clusterProxy,IRemoteJSpace space, Entry tmpl)
	throws RemoteException
	{
		// Null is rejected before any packet conversion or remote call.
		if (tmpl == null)
			throw new NullPointerException("Cannot accept null Entry/Template.");
		
		EntryPacket entryPacket = 
			clusterProxy.getEntryPacketFromEntry(space,tmpl,false, true);

		try {
			space.snapshot(entryPacket);
		} catch(UnusableEntryException e) {
			throw new InternalSpaceException(e.toString(),e);
		}

		// An ExternalEntry is returned itself; any other entry is wrapped as an EntrySnapshot over
		// the packet that was sent.
		if(!(tmpl instanceof ExternalEntry))
			return new EntrySnapshot(entryPacket);
		else
			return tmpl;
	}

	public void onAction(ProxyAction action) throws Exception {
		onAction((SnapshotProxyAction)action);	
	}
}
