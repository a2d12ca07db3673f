/*
 * Counts entries matching a template in a clustered space and stores the count on the action as an
 * Integer. NO_QUERY and REGEX_QUERY both go to count with the parameter unchanged, SQL queries go
 * to countSQL, and any other type leaves the count at 0. count lets isBroadcastingPossible choose
 * between a broadcast BroadcastEntryRequest and count_basic on the routed partition. count_basic
 * can still request a broadcast through the shared ProxyMethodData.
 */
package com.torvelio.core.cluster.action;

import com.torvelio.core.client.SQLQuery;
import com.torvelio.core.client.action.CountProxyAction;
import com.torvelio.core.client.action.ProxyAction;
import com.torvelio.core.client.action.ProxyActionListener;
import com.torvelio.core.cluster.JSpaceClusteredProxy;
import com.torvelio.support.BroadcastEntryRequest;

import java.rmi.RemoteException;

import net.jini.core.entry.Entry;
import net.jini.core.entry.UnusableEntryException;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionException;

public class ClusterSpaceCountActionListener 
	implements ProxyActionListener 
{
	public void onAction(CountProxyAction action)
		throws Exception 
	{
    	JSpaceClusteredProxy cluserdProxy = 
    		(JSpaceClusteredProxy) action.getSpaceProxy();
        Entry entry = (Entry) action.getParam();
        
        // Stays 0 for an unhandled query type, so setResult always receives a value.
        int res=0;
        
		switch (action.getParamQueryType()) 
        {
			case NO_QUERY:
			case REGEX_QUERY:
				res = count(cluserdProxy, entry, action.getTransaction(), action.getModifiers());
				break;
			case SQL_QUERY:
	            res = cluserdProxy.countSQL((SQLQuery) entry, action.getTransaction());
	            break;          
			default:
				break;
		}
        action.setResult(Integer.valueOf(res));
	}
	
	public int count(JSpaceClusteredProxy cluserdProxy, Entry entry,
			Transaction txn, int modifiers)
		throws RemoteException, TransactionException, UnusableEntryException 
	{
		// The transaction from beforeSpaceAction is used for routing, the partition count and any
		// broadcast.
		txn = cluserdProxy.beforeSpaceAction( txn);
        
        JSpaceClusteredProxy.ProxyMethodData data = new JSpaceClusteredProxy.ProxyMethodData();
        cluserdProxy.isBroadcastingPossible(7, 2,
                entry, txn, 0, data, Integer.MAX_VALUE);
        
        int ret_count = 0;
        Object res = null;
        
        try 
        {
            if (data.isBroadcast())
            {
                // The broadcast result is cast to Integer, so broadcast_main must return an
                // Integer here; null would throw NullPointerException on intValue.
                res = cluserdProxy.broadcast_main( new BroadcastEntryRequest(7, 2,
                                                                               txn, entry, data.routing), data);
                
                ret_count = ((Integer)res).intValue();
            }
            else
            {
                //try to execute against specified partition only
                res = cluserdProxy.count_basic(entry, txn, data);
                
                //fall back to broadcast if requested
                if (data.isBroadcast())
                {
                    // Runs when count_basic has set the broadcast flag; the partition's count in
                    // res is discarded and replaced by the broadcast result.
                    res = cluserdProxy.broadcast_main( new BroadcastEntryRequest(7, 2,
                                                                                  txn, entry, data.routing), data);
                    
                    ret_count = ((Integer)res).intValue();
                }
                else
                    ret_count = ((Integer)res).intValue();
            }
        } catch (InterruptedException e) 
        {
            // count does not declare InterruptedException, so it is rethrown unchecked with its
            // toString text.
            throw new RuntimeException(e.toString());                
        }
        
        return ret_count;
	}

	/**
	 * Generic entry point; the cast requires a CountProxyAction.
	 */
	public void onAction(ProxyAction action) throws Exception {
		onAction((CountProxyAction)action);
	}
}
