package com.torvelio.core.cluster.action;

import com.torvelio.core.client.RegExQuery;
import com.torvelio.core.client.SQLQuery;
import com.torvelio.core.client.action.ParamProxyAction.ParamQueryType;
import com.torvelio.core.client.action.ProxyAction;
import com.torvelio.core.client.action.ProxyActionListener;
import com.torvelio.core.client.action.ReadProxyAction;
import com.torvelio.core.cluster.JSpaceClusteredProxy;
import com.torvelio.core.cluster.JSpaceClusteredProxy.ProxyMethodData;
import com.torvelio.support.BroadcastEntryOperation;

import net.jini.core.entry.Entry;
import net.jini.core.transaction.Transaction;

/**
 * Cluster Proxy action listener for the following operations: TAKE_IE.
 */

public class ClusterSpaceTakeIfExistsActionListener  implements ProxyActionListener{

	/**
	 * TAKE_IE. It routes like TAKE, with its own codes in the broadcast decision and both
	 * broadcasts, and true as the fifth argument to read_basic.
	 */
	public void onAction(ReadProxyAction action) throws Exception {
		Object result=null;
		JSpaceClusteredProxy clusterProxy=(JSpaceClusteredProxy)action.getSpaceProxy();
		Entry tmpl=(Entry)action.getParam();
		Transaction txn=clusterProxy.beforeSpaceAction(action.getTransaction());

		if (action.getParamQueryType() == ParamQueryType.SQL_QUERY)
			result = clusterProxy.takeSQLTemplate((SQLQuery)tmpl, txn);
		else {
		
        if (action.getParamQueryType() == ParamQueryType.REGEX_QUERY)
            tmpl = ((RegExQuery)tmpl).getExternalEntry();

		// This runs on the transaction already returned by the call above.
		txn = clusterProxy.beforeSpaceAction(txn);
		ProxyMethodData data = new ProxyMethodData();
		// The last argument 1 limits the take to a single entry. The action's timeout is passed
		// through.
		clusterProxy.isBroadcastingPossible(
				5, 4,
						tmpl,
						txn, action.getTimeout(), data, 1);
		// If broadcasting is possible, then broadcast the operation
		if (data.isBroadcastRequired()) {
			result = clusterProxy.broadcast_main(new BroadcastEntryOperation(
                    5, 4,
					txn, tmpl, action.getTimeout(), data.broadcastTargets), data);
		}
		else {
			// If broadcasting is not possible then send the op to specific partition
			result = clusterProxy.read_basic(tmpl, txn, action.getTimeout(), data, true, true);
			// If could not find partition mapping, then broadcast
			if (data.isBroadcastRequired()) {
				result = clusterProxy.broadcast_main(new BroadcastEntryOperation(
                        5, 4,
						txn, tmpl, action.getTimeout(), data.broadcastTargets), data);
			}
		}
		}
		action.setResult(result);
	}

	public void onAction(ProxyAction action) throws Exception{
		onAction((ReadProxyAction)action);
	}	
}
