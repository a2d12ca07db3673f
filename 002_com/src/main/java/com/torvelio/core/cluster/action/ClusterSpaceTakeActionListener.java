/*
 * Carries out a clustered take for a ReadProxyAction and stores what was taken back on the action.
 * SQL queries go straight to takeSQLTemplate. Other templates first pass through
 * isBroadcastingPossible, which fills a ProxyMethodData that picks the route. If broadcast is
 * already active, a ReadTakeBroadcastPacket is sent through broadcastMain; otherwise readBasic
 * runs, and if it switches broadcast on, its result is replaced by a broadcast. RegEx queries are
 * unwrapped to their inner entry before the take and converted back afterwards unless the query
 * was marked as an external entry.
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

/** This action is the Clustered Extension layer of the  ReadTakeAction.
 */
public class ClusterSpaceTakeActionListener implements ProxyActionListener {
	
	
	public void onAction(ReadProxyAction readAction) throws Exception {
		
		JSpaceClusteredProxy spaceProxy = (JSpaceClusteredProxy)readAction.getSpaceProxy();
		Object entry = readAction.getParam();
		Object result;
		Transaction transaction = readAction.getTransaction(); 
		
		// beforeSpaceAction may return a different transaction, so every call below uses the
		// returned one, not the action's own.
		transaction = spaceProxy.beforeSpaceAction(transaction);
		
		// Don't Broadcast if it's a SQLTemplate
		if (readAction.getParamQueryType() == ParamProxyAction.ParamQueryType.SQL_QUERY) {
			result = spaceProxy.takeSQLTemplate((SQLQuery)entry, transaction);
		}
		else {
			// if it is a RegEx Template - copy the entry from inside of it 
			boolean regExToExternalEntry = false;
			if (readAction.getParamQueryType() == ParamProxyAction.ParamQueryType.REGEX_QUERY) {
				// The flag is read before entry is reassigned on the next line, since the
				// RegExQuery is no longer reachable through entry afterwards.
				regExToExternalEntry = ((RegExQuery)entry).isExternalEntry();
				entry = ((RegExQuery)entry).getExternalEntry();
			}
			JSpaceClusteredProxy.ProxyMethodData pmd = new JSpaceClusteredProxy.ProxyMethodData();
			// pmd is filled as an out-parameter; its broadcast flag and boradcast_control drive
			// both branches below.
			spaceProxy.isBroadcastingPossible(4, 4/* take_op */, entry, transaction, readAction.getTimeout(), pmd/* OUT */, 1/* scatter_size */);
			if (pmd.is_active_broadcast()) {
			     ReadTakeBroadcastPacket bpacket = new ReadTakeBroadcastPacket
			     	(4, 4/* take operation */, transaction, entry, readAction.getTimeout(), pmd.boradcast_control, 
			     			readAction.getModifiers() , readAction.getParamType() == ParamProxyAction.ParamType.EXTERNALIZABLE);
			        result =  spaceProxy.broadcastMain(bpacket, pmd);
			}    
			else {
				result = spaceProxy.readBasic(entry, transaction, readAction.getTimeout(), pmd, false, true/* read_by_id_access */, readAction.getModifiers(), readAction.getParamType() == ParamProxyAction.ParamType.EXTERNALIZABLE);
				// readBasic shares pmd and can turn broadcast on, so the flag is tested again;
				// when it is set, readBasic's result is discarded.
				if (pmd.is_active_broadcast()) {
				     ReadTakeBroadcastPacket bpacket = new ReadTakeBroadcastPacket(
				    		 4, 4/* take operation */, transaction, entry, readAction.getTimeout(), pmd.boradcast_control, 
				    		 readAction.getModifiers() , readAction.getParamType() == ParamProxyAction.ParamType.EXTERNALIZABLE);
				        result =  spaceProxy.broadcastMain(bpacket, pmd);				        
				}
			}
			// Null results are left as they are; only a found entry is converted.
			if (readAction.getParamQueryType() == ParamProxyAction.ParamQueryType.REGEX_QUERY && result != null && !regExToExternalEntry) {
			    result = spaceProxy.getEntryFromExternalEntry((Entry)result);
			}			    
		}
		
		readAction.setResult(result);
	}

	public void onAction(ProxyAction action) throws Exception {
		onAction((ReadProxyAction)action);
		
	}
}
