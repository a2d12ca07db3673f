/*
 * Updates an array of entries in the cluster for an UpdateMultipleProxyAction. updateMultiple
 * checks the input and prepares the transaction. When the load balancer uses fixed ownership for
 * updates or the cluster policy applies ownership, it scatters the entries via
 * updateMultiple_prepareForScattering before calling updateMultipleBasic. With more than one
 * scatter target, the partial results are reported to the parallel coordinator and gathered.
 * onAction then copies versions from the non-exception results back onto the caller's entries.
 */
package com.torvelio.core.cluster.action;

import com.torvelio.core.client.action.ParamProxyAction;
import com.torvelio.core.client.action.ProxyAction;
import com.torvelio.core.client.action.ProxyActionListener;
import com.torvelio.core.client.action.UpdateMultipleProxyAction;
import com.torvelio.core.cluster.JSpaceClusteredProxy;

import java.rmi.RemoteException;

import net.jini.core.entry.UnusableEntryException;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionException;

public class ClusterSpaceUpdateMultipleActionListener implements ProxyActionListener {

	public void onAction(UpdateMultipleProxyAction updateAction) throws Exception {
		JSpaceClusteredProxy spaceProxy = (JSpaceClusteredProxy)updateAction.getSpaceProxy();

		Object[] entries = (Object[]) updateAction.getParam();
		
		Object[] oldEntries = updateMultiple(spaceProxy, entries, 
				updateAction.getTransaction(), updateAction.getLeases(),
				updateAction.getModifiers(), 
				updateAction.getParamType() == ParamProxyAction.ParamType.EXTERNALIZABLE );

		// Results line up with entries by index; slots holding an Exception are skipped, so those
		// entries get no version copied.
		for (int i = 0; i < oldEntries.length; i++) {
			if (!(oldEntries[i] instanceof Exception))
				spaceProxy._proxyUtil.copyVersion(oldEntries[i], entries[i]);
		}
		updateAction.setResult(oldEntries);		
	}

	public Object[] updateMultiple(final JSpaceClusteredProxy spaceProxy
			, Object[] entries, Transaction transaction, long[] leases, int updateModifiers, boolean isExternalizable) 
	throws UnusableEntryException , TransactionException, RemoteException {
		
		// A null or empty array is rejected here, before the transaction is prepared or any
		// cluster call is made.
		if (entries == null || entries.length == 0)
			throw new IllegalArgumentException("Operation failed: Can not update null or empty array.");
		transaction = spaceProxy.beforeSpaceAction(transaction);
		
	    boolean consider_distribution = spaceProxy.getLoadBalancer().isFixedOwnershipLBPolicy(1/* update_op */) || 
	    	spaceProxy.getClusterPolicy().m_LoadBalancingPolicy.m_ApplyOwnership;
	    JSpaceClusteredProxy.ProxyMethodData pmd = new JSpaceClusteredProxy.ProxyMethodData();
	    // Without distribution scatter_size stays 0, so the basic call's result is returned
	    // directly and pmd's scatter fields stay as the constructor left them.
	    int scatter_size = 0;
	    if (consider_distribution) {
	    	scatter_size = spaceProxy.updateMultiple_prepareForScattering(pmd, entries, transaction, leases, updateModifiers, isExternalizable);
	    }
	    Object[] callResult = spaceProxy.updateMultipleBasic(entries, transaction, leases, pmd, pmd.m_ScatterTarget, pmd.m_ParallelOperationsCoordinator, updateModifiers, isExternalizable);
	    if (scatter_size <= 1) {
	        return callResult;
	    }
	    // For a scatter_size of 3, the basic call's result is reported with 2, and then
	    // updateMultiple_gather collects the combined outcome.
	    pmd.m_ParallelOperationsCoordinator.reportTermination(callResult, scatter_size - 1, true/* instantly */);
	    return spaceProxy.updateMultiple_gather(entries, pmd);		
	}

	public void onAction(ProxyAction action) throws Exception {
		onAction((UpdateMultipleProxyAction)action);
	}
	

}
