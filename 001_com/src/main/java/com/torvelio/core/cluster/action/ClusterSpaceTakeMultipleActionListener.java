/*
 * Handles a take-multiple request on a clustered proxy, deciding between a single-partition call
 * and a broadcast. onAction unpacks the action and stores the entries takeMultiple returns as its
 * result. takeMultiple transforms the transaction through beforeSpaceAction and returns directly
 * from the clustered SQL take for SQL queries. For other queries it uses the external entry inside
 * a RegExQuery as the template and shares one ProxyMethodData across isBroadcastingPossible,
 * readMultiple_basic and broadcast_main.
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
 * Cluster Proxy action listener for the following operations: TAKE_MULTIPLE.
 */

public class ClusterSpaceTakeMultipleActionListener implements ProxyActionListener{

	public void onAction(ReadMultipleProxyAction action) throws Exception {
		
		action.setResult(takeMultiple((JSpaceClusteredProxy)action.getSpaceProxy(),
				(Entry)action.getParam(),
				action.getParamQueryType(),
				action.getTransaction(),
				action.getMaxEntries(),
				action.getModifiers()));
	}
	
	/**
	 * Routing matches readMultiple in ClusterSpaceReadMultipleActionListener, except that
	 * readMultiple_basic gets true as its fourth argument and the broadcast decision and requests
	 * use their own numeric codes.
	 */
	public Entry[] takeMultiple(JSpaceClusteredProxy clusterProxy , 
			Entry entry, ParamQueryType paramQueryType, 
			Transaction txn, int maxenties, int modifiers) 
	throws TransactionException, UnusableEntryException, RemoteException
	{
        Entry[] result = null;
		txn = clusterProxy.beforeSpaceAction(txn);
        ProxyMethodData data;
		Entry template = entry;

        // SQL queries never reach the broadcast decision; maxenties is forwarded to the clustered
        // SQL take.
        if (paramQueryType == ParamQueryType.SQL_QUERY) 
        	return clusterProxy.takeMultSQLTemplate((SQLQuery)template, txn, maxenties);

        if (paramQueryType == ParamQueryType.REGEX_QUERY)
        	template = ((RegExQuery)entry).getExternalEntry();
           
        /*
		 * Check if broadcasting is possible. Then either scatter or broadcast request.
		 */
		data = new ProxyMethodData();
		// The decision is made with a time argument of 0L and fills data, including
		// broadcastTargets, before any partition is called.
		clusterProxy.isBroadcastingPossible(
				11, 4,
						template,
						txn, 0L, data, maxenties);
		
		
		// If broadcasting is possible, then broadcast the operation
		if (data.isBroadcastRequired()) {
			
			try {
				result = (Entry[]) clusterProxy.broadcast_main(new EntryBroadcastRequest(
                        11, 4,
                        txn, template, maxenties, data.broadcastTargets), data);
			} catch (InterruptedException e) {
				// InterruptedException is not declared, so interruption during a broadcast
				// surfaces as an unchecked exception carrying only the message.
				throw new RuntimeException(e.getMessage());
			}
		}
		else {
			// If broadcasting is not possible then send the op to specific partition		
			result = clusterProxy.readMultiple_basic(template, txn, maxenties, true, data);
			
			// If could not find partition mapping, then broadcast
			if (data.isBroadcastRequired()) {
				// Reached only when readMultiple_basic set the broadcast flag itself; its result
				// is then discarded and the broadcast result returned instead.
				try {
					result = (Entry[]) clusterProxy.broadcast_main(new EntryBroadcastRequest(
                            11, 4,
                            txn, template, maxenties, data.broadcastTargets), data);
				} catch (InterruptedException e) {
					throw new RuntimeException(e.getMessage());
				}
			}
		}
		
		return result;
		
	}

	/**
	 * The cast throws ClassCastException for any action that is not a ReadMultipleProxyAction.
	 */
	public void onAction(ProxyAction action) throws Exception {
		onAction((ReadMultipleProxyAction)action);		
	}

}
