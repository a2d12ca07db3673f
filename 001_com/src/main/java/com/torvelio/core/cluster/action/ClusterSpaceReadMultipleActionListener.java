/*
 * Handles a read-multiple request on a clustered proxy by choosing between a call to one partition
 * and a broadcast to several members. onAction unpacks the action's template, query type,
 * transaction, limit and modifiers, and stores whatever readMultiple returns as the action's
 * result. readMultiple passes the transaction through beforeSpaceAction and sends SQL queries down
 * a separate clustered SQL path. It uses the external entry inside a RegExQuery as the template,
 * then lets one ProxyMethodData drive routing: isBroadcastingPossible fills it first, and
 * readMultiple_basic may set its broadcast flag afterwards, which triggers a broadcast fallback.
 */
package com.torvelio.core.cluster.action;

import com.torvelio.core.client.RegExQuery;
import com.torvelio.core.client.SQLQuery;
import com.torvelio.core.client.action.ParamProxyAction.ParamQueryType;
import com.torvelio.core.client.action.ProxyAction;
import com.torvelio.core.client.action.ProxyActionListener;
import com.torvelio.core.client.action.ReadMultipleProxyAction;
import com.torvelio.core.cluster.JSpaceClusteredProxy;
import com.torvelio.core.cluster.JSpaceClusteredProxy.ProxyMethodData;
import com.torvelio.support.EntryBroadcastRequest;

import java.rmi.RemoteException;

import net.jini.core.entry.Entry;
import net.jini.core.entry.UnusableEntryException;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionException;

/**
 * Cluster Proxy action listener for the following operations: READ_MULTIPLE.
 */

public class ClusterSpaceReadMultipleActionListener implements ProxyActionListener {
	public void onAction(ReadMultipleProxyAction action) throws Exception {
		action.setResult(readMultiple((JSpaceClusteredProxy)action.getSpaceProxy(),
				(Entry)action.getParam(),
				action.getParamQueryType(),
				action.getTransaction(),
				action.getMaxEntries(),
				action.getModifiers()));
	}

	
	/**
	 * The same ProxyMethodData instance is shared by the routing decision, the partition call and
	 * any broadcast, so the broadcastTargets left in it by isBroadcastingPossible or
	 * readMultiple_basic are the targets the broadcast request is built with.
	 */
	public Entry[] readMultiple(JSpaceClusteredProxy clusterProxy , 
			Entry entry, ParamQueryType paramQueryType, 
			Transaction txn, int maxenties, int modifiers) 
	throws TransactionException, UnusableEntryException, RemoteException
	{
        Entry[] result = null;
		// The transaction returned by beforeSpaceAction replaces the caller's, and every later
		// call, including the SQL path, receives this replaced value.
		txn = clusterProxy.beforeSpaceAction(txn);
        ProxyMethodData data;
		Entry template = entry;

        // SQL queries skip the broadcast decision entirely and return straight from the clustered
        // SQL read, so no ProxyMethodData is created for them.
        if (paramQueryType == ParamQueryType.SQL_QUERY){
            return clusterProxy.readMultSQLTemplate((SQLQuery)template, txn, maxenties); 
        }

        // For a regex query the entry is a RegExQuery, and only the external entry it wraps is
        // used as the template from here on; other query types use the entry unchanged.
        if (paramQueryType == ParamQueryType.REGEX_QUERY)
                template = ((RegExQuery)entry).getExternalEntry();
                
        /*
		 * Check if broadcasting is possible. Then either scatter or broadcast request.
		 */
		data = new ProxyMethodData();
		clusterProxy.isBroadcastingPossible(
				10, 2,
				template,
				txn, 0L, data, maxenties);
		
		
		// If broadcasting is possible, then broadcast the operation
		if (data.isBroadcastRequired()) {
			
			try {
				result = (Entry[]) clusterProxy.broadcast_main(new EntryBroadcastRequest(
                        10, 2,
                        txn, template, maxenties, data.broadcastTargets), data);
			} catch (InterruptedException e) {
				// InterruptedException is not declared by readMultiple, so it is rethrown
				// unchecked, keeping only its message.
				throw new RuntimeException(e.getMessage());
			}
		}
		else {
			// If broadcasting is not possible then send the op to specific partition
			result = clusterProxy.readMultiple_basic(template, txn, maxenties, false, data);
			// If could not find partition mapping, then broadcast
			if (data.isBroadcastRequired()) {
				try {
					result = (Entry[]) clusterProxy.broadcast_main(new EntryBroadcastRequest(
                            10, 2,
                            txn, template, maxenties, data.broadcastTargets), data);
				} catch (InterruptedException e) {
					throw new RuntimeException(e.getMessage());
				}
			}
		}

		// When readMultiple_basic set the broadcast flag, its result has already been replaced by
		// the broadcast result.
		return result;
		
	}

	/**
	 * The cast throws ClassCastException for any action that is not a ReadMultipleProxyAction.
	 */
	public void onAction(ProxyAction action) throws Exception {
		onAction((ReadMultipleProxyAction)action);
	}		

}
