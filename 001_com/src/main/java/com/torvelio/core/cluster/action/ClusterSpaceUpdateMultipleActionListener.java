package com.torvelio.core.cluster.action;

import com.torvelio.core.client.action.ProxyAction;
import com.torvelio.core.client.action.ProxyActionListener;
import com.torvelio.core.client.action.UpdateMultipleProxyAction;
import com.torvelio.core.cluster.JSpaceClusteredProxy;
import com.torvelio.core.cluster.JSpaceClusteredProxy.ProxyMethodData;

import java.rmi.RemoteException;

import net.jini.core.entry.Entry;
import net.jini.core.entry.UnusableEntryException;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionException;

/**
 * Cluster Proxy action listener for the following operations: UPDATE_MULTIPLE.
 */

public class ClusterSpaceUpdateMultipleActionListener implements ProxyActionListener {
	
	public void onAction(UpdateMultipleProxyAction action) throws Exception {
		action.setResult(updateMultiple((JSpaceClusteredProxy)action.getSpaceProxy(), 
				(Entry[])action.getParam(), 
				action.getTransaction(), 
				action.getLeases(), 
				action.getModifiers()));		
		
	}
	
	/**
	 * Updates an array of entries. When an ownership policy applies, entries are split into
	 * buckets first. Results from more than one bucket are gathered.
	 */
	public Object[] updateMultiple(JSpaceClusteredProxy clusterProxy, Entry[] eArray, 
			Transaction txn, long[] lease, int modifiers) 
	throws UnusableEntryException, TransactionException, RemoteException 
	{
				
		/*
		 * Null or empty array is rejected
		 */
		if (null == eArray || eArray.length == 0)
			throw new IllegalArgumentException("Operation failed: Can not update null or empty array.");
		
		// This runs only after the array check, so a null or empty array fails first.
		txn = clusterProxy.beforeSpaceAction(txn);
		
		int bucketsToScatter = 0;
		/*
		 * Create a ProxyMethodData object which will hold information on the method call.
		 */
		ProxyMethodData data = new ProxyMethodData();
		
		// Check if should execute the scattering method.
		if (clusterProxy.getLoadBalancer().isFixedOwnershipLBPolicy(1)
				|| clusterProxy.getClusterPolicy().m_LoadBalancingPolicy.m_ApplyOwnership)			
		{
			// Returns the bucket count that decides gathering below. It stays 0 when neither
			// ownership condition holds.
			bucketsToScatter = clusterProxy.updateMultiple_prepareForScattering(data, eArray, txn, lease, modifiers);
		}
			
		/*
		 * Scatter the request between all relevant (and active) group members
		 */
		Object[] result = clusterProxy.updateMultiple_main(eArray, txn, lease, data, data.scatterBuckets, data.futureHelper, modifiers);
		
		/*
		 * If scattering was necessary, then gather the results and return
		 */
		if (bucketsToScatter > 1) // If more than one bucket was detected
		{
			// Pass the result to the future helper
			data.futureHelper.putResult(result, bucketsToScatter -1, true);
			// Now gather results.
			result = clusterProxy.updateMultiple_gather(eArray, data);
		}
				
		// With 0 or 1 bucket this is updateMultiple_main's result as is. With 3 buckets, that
		// result was passed to putResult with 2, and the gathered result replaced it.
		return result;		
	}

	public void onAction(ProxyAction action) throws Exception {
		onAction((UpdateMultipleProxyAction)action);
	}

}
