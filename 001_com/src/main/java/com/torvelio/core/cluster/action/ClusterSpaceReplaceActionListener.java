/*
 * Performs a replace on a clustered proxy, retrying after remote failures. onAction transforms the
 * caller's transaction once, then loops: prepareForMethodCall fills the shared ProxyMethodData
 * with the target space and version, internalReplace makes the remote call, and on RemoteException
 * handleFailedMethod receives the same data before the next attempt. internalReplace converts the
 * template and the new entry into EntryPackets, asks the space to replace, and turns the first
 * returned packet back into an entry. It retries once, after filling both packets, when the space
 * reports an unknown type.
 */
package com.torvelio.core.cluster.action;

import com.torvelio.core.EntryPacket;
import com.torvelio.core.IRemoteJSpace;
import com.torvelio.core.SpaceContext;
import com.torvelio.core.UnknownTypeException;
import com.torvelio.core.client.EntrySnapshot;
import com.torvelio.core.client.ExternalEntry;
import com.torvelio.core.client.action.ProxyAction;
import com.torvelio.core.client.action.ProxyActionListener;
import com.torvelio.core.client.action.ReplaceProxyAction;
import com.torvelio.core.cluster.JSpaceClusteredProxy.ProxyMethodData;

import java.rmi.RemoteException;

import net.jini.core.entry.Entry;
import net.jini.core.entry.UnusableEntryException;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionException;
import net.jini.space.InternalSpaceException;

/**
 * Cluster Proxy action listener for the following operations: REPLACE.
 */

public class ClusterSpaceReplaceActionListener implements ProxyActionListener {

	
	public void onAction(ReplaceProxyAction action) throws Exception {
		ProxyMethodData data;

		com.torvelio.core.cluster.JSpaceClusteredProxy clusterProxy = (com.torvelio.core.cluster.JSpaceClusteredProxy)action.getSpaceProxy();
		Transaction txn = clusterProxy.beforeSpaceAction(action.getTransaction());
		Entry updated = action.getNewEntry();
		Entry template = action.getTemplate(); //in case of sql template is null
		data = new ProxyMethodData();
		// The loop has no retry limit of its own; it ends only when internalReplace returns or
		// when something other than RemoteException is thrown, including from handleFailedMethod.
		while(true) {
			// Routing is computed from the updated entry, not the template, so the new entry
			// determines the target space and the version passed on.
			clusterProxy.prepareForMethodCall(12, 1, 
					txn, updated, data);
			try {
				action.setResult(internalReplace(clusterProxy,data.targetSpace,template,updated,txn,
						action.getLease(),data.version));
				return;
			} catch(RemoteException e) {
				clusterProxy.handleFailedMethod(data, txn, e);
			} 				
		}	

	}

	private Object[] internalReplace(com.torvelio.core.cluster.JSpaceClusteredProxy clusterProxy ,
			IRemoteJSpace space, Entry tmpl, Entry updated, Transaction txn, long lease, long version)
	throws TransactionException, UnusableEntryException, RemoteException
	{
		Object[] retObj = null;
		
		// A null new entry is rejected before the permission check or any packet conversion.
		if (updated == null)
			throw new NullPointerException("Cannot update null Entry");
		// Permission is checked with 'W', and the SpaceContext it returns travels with both
		// replace calls.
		SpaceContext sc = clusterProxy.checkPermission('W');
		boolean isTemplate=false;
		boolean extendedEntry=false;
		short extenedMatchCodes[]=null;
		EntryPacket tmplPacket = null;
		// Template conversion has three cases: a snapshot already holds its packet; an
		// ExternalEntry is converted and also supplies the only-UIDs flag and the extended match
		// codes; any other entry goes through getEntryPacketFromEntry with true as its third
		// argument.
		if(tmpl instanceof EntrySnapshot)
			tmplPacket=((EntrySnapshot)tmpl).getEntryPacket();			
		else if (tmpl instanceof ExternalEntry)
		{
			ExternalEntry t=(ExternalEntry)tmpl;
			tmplPacket=clusterProxy.getEntryPacketFromExternalEntry(space, t, true, false);
			isTemplate=t.m_ReturnOnlyUids;
			extendedEntry=true;//extended search
			extenedMatchCodes=t.m_ExtendedMatchCodes;
			// Match codes are reordered only when the external entry has a class name, match codes
			// and at least one field name; otherwise they are passed as given, possibly null.
			if(t.m_ClassName!=null && extenedMatchCodes!=null && t.m_FieldsNames!=null && t.m_FieldsNames.length >0)
			{
				extenedMatchCodes=clusterProxy._proxyUtil.getOrderedExtMatchCodes(extenedMatchCodes, t);
			}
		}
		else 
			tmplPacket=clusterProxy.getEntryPacketFromEntry(space,tmpl,true);
			
		EntryPacket updatedPacket;
		// The new entry is converted with false as the third argument, unlike the template, which
		// passes true.
		if(updated instanceof EntrySnapshot)
			updatedPacket=((EntrySnapshot)updated).getEntryPacket();		
		else			
			updatedPacket= clusterProxy.getEntryPacketFromEntry(space,updated,false);


		try {
			retObj =  space.replace(tmplPacket,
					updatedPacket,
					txn,
					lease,
					sc,
					isTemplate,
					extenedMatchCodes,
					version);

			// A null reply from the space is returned as is; otherwise only slot 0 is converted
			// back to an entry, with extendedEntry true only when the template was an
			// ExternalEntry.
			if (retObj==null)
				return null;
			
			retObj[0] = clusterProxy._proxyUtil.getEntry((EntryPacket)retObj[0], extendedEntry,
					clusterProxy.isOptimisticLockingEnabled(),space);
			return retObj;
		} catch(UnknownTypeException e) {
			// On UnknownTypeException both packets are filled through the proxy and the same
			// replace is sent once more; an unknown type or unusable entry on that second call
			// becomes an InternalSpaceException.
			clusterProxy.fillEntryPacket(updatedPacket);
			clusterProxy.fillEntryPacket(tmplPacket);
			try {
				retObj =  space.replace(tmplPacket,
						updatedPacket,
						txn,
						lease,
						sc,
						isTemplate,
						extenedMatchCodes,
						version);

				if (retObj==null)
					return null;
				
				retObj[0] = clusterProxy._proxyUtil.getEntry((EntryPacket)retObj[0], extendedEntry,
						clusterProxy.isOptimisticLockingEnabled(),space);
				return retObj;
			} catch(UnusableEntryException ex) {
				throw new InternalSpaceException(ex.toString(),ex);
			} catch(UnknownTypeException ex) {
				throw new InternalSpaceException(ex.toString(),ex);
			}
		} catch(UnusableEntryException e) {
			// An UnusableEntryException from the first replace is wrapped as
			// InternalSpaceException rather than passed through unchanged.
			throw new InternalSpaceException(e.toString(),e);
		}
	}

	public void onAction(ProxyAction action) throws Exception{
		onAction((ReplaceProxyAction)action);
	}
}
