/*
 * Reads one entry matching a template through a clustered proxy, with read_basic's ifExists flag
 * set to true, and stores the outcome as the action's result. SQL queries go to readSQLTemplate.
 * For other queries, a regex is first replaced by its external entry, then isBroadcastingPossible
 * chooses between broadcast_main with a BroadcastEntryOperation and read_basic on the routed
 * partition. read_basic may request a broadcast afterwards through the shared ProxyMethodData.
 */
package com.torvelio.core.cluster.action;

import com.torvelio.core.client.RegExQuery;
import com.torvelio.core.client.SQLQuery;
import com.torvelio.core.client.action.ParamProxyAction;
import com.torvelio.core.client.action.ProxyAction;
import com.torvelio.core.client.action.ProxyActionListener;
import com.torvelio.core.client.action.ReadProxyAction;
import com.torvelio.core.cluster.JSpaceClusteredProxy;
import com.torvelio.support.BroadcastEntryOperation;

import net.jini.core.entry.Entry;
import net.jini.core.transaction.Transaction;

public class ClusterSpaceReadIfExistsActionListener 
	implements ProxyActionListener 
{
	
	public void onAction(ReadProxyAction action)
		throws Exception 
	{
    	JSpaceClusteredProxy cluserdProxy = 
    		(JSpaceClusteredProxy) action.getSpaceProxy();
    	
        Entry entry = (Entry) action.getParam();
        
    	// The transaction from beforeSpaceAction is used on every path, including the SQL one.
    	Transaction txn = cluserdProxy.beforeSpaceAction( action.getTransaction());
        
    	Object res = null;
    	
        if (action.getParamQueryType() == ParamProxyAction.ParamQueryType.SQL_QUERY)
        	res = cluserdProxy.readSQLTemplate((SQLQuery) entry, txn);
        else
        {
			if (action.getParamQueryType() == ParamProxyAction.ParamQueryType.REGEX_QUERY)
				entry = ((RegExQuery) entry).getExternalEntry();

			JSpaceClusteredProxy.ProxyMethodData data = new JSpaceClusteredProxy.ProxyMethodData();
			cluserdProxy.isBroadcastingPossible(3, 2,
					entry, txn, action.getTimeout(), data, 1);

			if (data.isBroadcast()) {
				res = cluserdProxy.broadcast_main(new BroadcastEntryOperation(3, 2,
						txn, entry, action.getTimeout(), data.routing), data);
			} else {
				// try to execute against specified partition only
				res = cluserdProxy.read_basic(entry, txn, action.getTimeout(), data, true/* ifExists flag */, false);

				// fall back to broadcast if requested
				if (data.isBroadcast())
				{
					// The fallback replaces read_basic's result with the broadcast result, using
					// the same timeout and data.routing.
					res = cluserdProxy.broadcast_main(new BroadcastEntryOperation(3, 2,
							txn, entry, action.getTimeout(), data.routing), data);
				}
			}
		}
    	
		action.setResult(res);
	}
	
	/**
	 * Generic entry point; the cast requires a ReadProxyAction.
	 */
	public void onAction(ProxyAction action) throws Exception {
		 onAction((ReadProxyAction)action);
	}
}
