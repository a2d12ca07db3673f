/*
 * Carries out a clustered take-if-exists for a ReadProxyAction. It follows the same route as the
 * plain clustered take, but uses operation code 5 for the broadcast decision and packets and sets
 * readBasic's take_if_exists argument to true. SQL queries bypass broadcasting and use
 * takeSQLTemplate. Other templates are sent by broadcastMain when ProxyMethodData reports an
 * active broadcast, either before or after readBasic. RegEx queries are unwrapped to their inner
 * entry, and unless the query is marked external, the result is converted back.
 */
package com.torvelio.core.cluster.action;

import com.torvelio.core.client.RegExQuery;
import com.torvelio.core.client.SQLQuery;
import com.torvelio.core.client.action.ParamProxyAction;
import com.torvelio.core.client.action.ProxyAction;
import com.torvelio.core.client.action.ProxyActionListener;
import com.torvelio.core.client.action.ReadProxyAction;
import com.torvelio.core.cluster.JSpaceClusteredProxy;
import com.torvelio.core.cluster.ReadTakeBroadcastPacket;

import net.jini.core.entry.Entry;
import net.jini.core.transaction.Transaction;

public class ClusterSpaceTakeIfExistsActionListener implements ProxyActionListener {

	public void onAction(ReadProxyAction readAction) throws Exception {		
		JSpaceClusteredProxy spaceProxy = (JSpaceClusteredProxy)readAction.getSpaceProxy();

		Object result;
		Object entry = readAction.getParam();
		Transaction transaction = spaceProxy.beforeSpaceAction(readAction.getTransaction()); 

		// if queryType is SQLQuery
		if (readAction.getParamQueryType() == ParamProxyAction.ParamQueryType.SQL_QUERY) {
			// The SQL path uses the same takeSQLTemplate call as the plain take, so no if-exists
			// flag reaches it.
			result = spaceProxy.takeSQLTemplate((SQLQuery)entry, transaction);
		} 
		else {
			// if it is a RegEx Template - copy the entry from inside of it 
			boolean regExToExternalEntry = false;
			if (readAction.getParamQueryType() == ParamProxyAction.ParamQueryType.REGEX_QUERY) {
				regExToExternalEntry = ((RegExQuery)entry).isExternalEntry();
				entry = ((RegExQuery)entry).getExternalEntry();
			}

			// On this path the already prepared transaction goes through beforeSpaceAction a
			// second time before the broadcast decision.
			transaction = spaceProxy.beforeSpaceAction(transaction);
			JSpaceClusteredProxy.ProxyMethodData pmd = new JSpaceClusteredProxy.ProxyMethodData();
			spaceProxy.isBroadcastingPossible(5/* read-or-take-if-exists */, 4/* take_op */, entry, transaction, readAction.getTimeout(), pmd/* OUT */, 1/* scatter_size */);
			
			if (pmd.is_active_broadcast()) {
			    ReadTakeBroadcastPacket bpacket = new ReadTakeBroadcastPacket
			    	(5, 4/* take operation */, transaction, entry, readAction.getTimeout(), pmd.boradcast_control, 
			    			readAction.getModifiers() , readAction.getParamType() == ParamProxyAction.ParamType.EXTERNALIZABLE);
			    result =  spaceProxy.broadcastMain(bpacket, pmd);
			}    
			else {
				result = spaceProxy.readBasic(entry, transaction, readAction.getTimeout(), pmd, true/* take_if_exists */, true/* read_by_id_access */, readAction.getModifiers(), readAction.getParamType() == ParamProxyAction.ParamType.EXTERNALIZABLE);
				// pmd is shared with readBasic, which can set the broadcast flag; when it does,
				// the broadcast result replaces readBasic's.
				if (pmd.is_active_broadcast()) {
				     ReadTakeBroadcastPacket bpacket = new ReadTakeBroadcastPacket(5, 4/* take operation */, transaction, entry, readAction.getTimeout(), 
				    		 pmd.boradcast_control , readAction.getModifiers() , readAction.getParamType() == ParamProxyAction.ParamType.EXTERNALIZABLE);
				        result =  spaceProxy.broadcastMain(bpacket, pmd);
				}
			}
			// Conversion happens only for a non-null result of a RegEx query whose flag, saved
			// before unwrapping, is false.
			if (readAction.getParamQueryType() == ParamProxyAction.ParamQueryType.REGEX_QUERY && result != null && !regExToExternalEntry) {
			    result = spaceProxy.getEntryFromExternalEntry((Entry)result);
			}
		} 

		readAction.setResult(result);		
	}

	/**
	 * Casts to ReadProxyAction; any other action type raises ClassCastException.
	 */
	public void onAction(ProxyAction action) throws Exception {
		onAction((ReadProxyAction)action);	
	}

}
