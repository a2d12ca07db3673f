/*
 * Handles a clear action for a clustered proxy. onAction casts the parameter and dispatches on the
 * query type. clear asks isBroadcastingPossible whether to broadcast. It then either broadcasts a
 * BroadcastClearOperation through broadcast_main, or runs clear_basic on the routed partition and
 * broadcasts afterwards if clear_basic sets the broadcast flag in the shared ProxyMethodData.
 */
package com.torvelio.core.cluster.action;

import com.torvelio.core.client.RegExQuery;
import com.torvelio.core.client.SQLQuery;
import com.torvelio.core.client.action.ClearProxyAction;
import com.torvelio.core.client.action.ProxyAction;
import com.torvelio.core.client.action.ProxyActionListener;
import com.torvelio.core.cluster.JSpaceClusteredProxy;
import com.torvelio.support.BroadcastClearOperation;

import java.rmi.RemoteException;

import net.jini.core.entry.Entry;
import net.jini.core.entry.UnusableEntryException;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionException;

/**
 * NO_QUERY clears by the template, REGEX_QUERY by its external entry. SQL goes through
 * takeMultSQLTemplate. Any other query type does nothing.
 */
public class ClusterSpaceClearActionListener 
	implements ProxyActionListener 
{
	public void onAction(ClearProxyAction action)
		throws Exception 
	{
    	JSpaceClusteredProxy cluserdProxy = 
    		(JSpaceClusteredProxy) action.getSpaceProxy();
        // The cast happens before the switch, so the parameter must be an Entry for every query
        // type, including the RegExQuery and SQLQuery cases.
        Entry entry = (Entry) action.getParam();
        
		switch (action.getParamQueryType()) 
        {
			case NO_QUERY:
				clear(cluserdProxy, entry, action.getTransaction(), action.getModifiers());
				break;
			case REGEX_QUERY:
				clear(cluserdProxy, ((RegExQuery) entry).getExternalEntry(), action.getTransaction(), action.getModifiers());
				break;
			case SQL_QUERY:
				// The value returned by takeMultSQLTemplate is not used.
				cluserdProxy.takeMultSQLTemplate((SQLQuery) entry, 
						action.getTransaction(), Integer.MAX_VALUE);
	        	break;
			default:
				break;
		}
	}
	
	public void clear(JSpaceClusteredProxy cluserdProxy, Entry entry,
			Transaction txn, int modifiers)
		throws RemoteException, TransactionException, UnusableEntryException 
	{
		// The transaction returned by beforeSpaceAction replaces the caller's for both the routing
		// decision and the operation.
		txn = cluserdProxy.beforeSpaceAction( txn);
        
        JSpaceClusteredProxy.ProxyMethodData data = new JSpaceClusteredProxy.ProxyMethodData();
        // isBroadcastingPossible records its decision and routing in data, which the branches
        // below read through isBroadcast and data.routing.
        cluserdProxy.isBroadcastingPossible(8, 4,
                entry, txn, 0, data, 0);
        
        Object res = null;
        
        if (data.isBroadcast())
        {
            try 
            {
                res = cluserdProxy.broadcast_main(
                          new BroadcastClearOperation(8, 4,
                                    txn, entry, data.routing),
                                    data);
                
            } catch (InterruptedException e) 
            {
                // clear does not declare InterruptedException, so it is rethrown unchecked
                // carrying only its message.
                throw new RuntimeException(e.getMessage());                
            }
        }       
        else
        {
            //try to execute against specified partition only
            cluserdProxy.clear_basic(entry, txn, data);
            
            //fall back to broadcast if requested
            if (data.isBroadcast())
            {
                // Reached only when clear_basic has set the broadcast flag in data; the same clear
                // operation is then broadcast with data.routing.
                try 
                {
                    res = cluserdProxy.broadcast_main(
                            new BroadcastClearOperation(8, 4,
                                    txn, entry, data.routing),
                                    data);
                    
                } catch (InterruptedException e) 
                {
                    throw new RuntimeException(e.getMessage());                
                }
            }
        }        
	}

	/**
	 * Generic entry point; the cast requires a ClearProxyAction and throws ClassCastException for
	 * any other action.
	 */
	public void onAction(ProxyAction action) throws Exception {
		onAction((ClearProxyAction)action);
	}
}
