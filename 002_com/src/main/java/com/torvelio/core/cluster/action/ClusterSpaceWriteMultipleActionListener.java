/*
 * Writes an array of entries through a clustered proxy and stores the returned lease contexts on
 * the action. When the load balancer reports a fixed-ownership policy, the entries are first
 * prepared for scattering across members. writeMultiple_main then runs with the scatter target and
 * parallel coordinator held in pmd. When more than one target was used, the call reports its own
 * termination and gathers the results from pmd.
 */
package com.torvelio.core.cluster.action;

import com.torvelio.core.LeaseContext;
import com.torvelio.core.client.action.ParamProxyAction;
import com.torvelio.core.client.action.ProxyAction;
import com.torvelio.core.client.action.ProxyActionListener;
import com.torvelio.core.client.action.WriteMultipleProxyAction;
import com.torvelio.core.cluster.JSpaceClusteredProxy;

import java.rmi.RemoteException;

import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionException;

public class ClusterSpaceWriteMultipleActionListener implements ProxyActionListener
{

    public void onAction(WriteMultipleProxyAction writeAction) throws Exception
    {
        JSpaceClusteredProxy spaceProxy = (JSpaceClusteredProxy) writeAction.getSpaceProxy();
        LeaseContext[] leaseProxies = writeMultiple(
                spaceProxy,
                (Object[]) writeAction.getParam(),
                writeAction.getTransaction(), 
                writeAction.getLease(),
                writeAction.getModifiers(),
                writeAction.getParamType() == ParamProxyAction.ParamType.EXTERNALIZABLE);
        
        writeAction.setLeaseContext(leaseProxies);

    }    
    protected LeaseContext[] writeMultiple(JSpaceClusteredProxy spaceProxy, Object[] entries, Transaction transaction, long lease,int modifiers, boolean isExternalizable)
    throws TransactionException, RemoteException
    {
        // Null or empty arrays are rejected before the transaction is prepared.
        if (entries == null || entries.length == 0)
            throw new IllegalArgumentException(
                    "Operation failed: Can not write null or empty array.");

        /* (possibly) replace a possibly NULL transaction by 
         * some txn-wrapper with the proper clustered space proxy for this Txn
         */
        transaction = spaceProxy.beforeSpaceAction(transaction);

        //internal data used for the duration of the method call
        final JSpaceClusteredProxy.ProxyMethodData pmd = new JSpaceClusteredProxy.ProxyMethodData();
        boolean consider_distribution = spaceProxy.getLoadBalancer().isFixedOwnershipLBPolicy(1);
        // scatter_size stays 0 without fixed ownership, so the main call's result is returned
        // directly.
        int scatter_size = 0;
        if (consider_distribution)
            scatter_size = spaceProxy.WriteMultiple_prepareForScattering(pmd,entries,transaction,lease,isExternalizable);

        LeaseContext[] callResult = spaceProxy.writeMultiple_main(entries, transaction, lease, pmd, pmd.m_ScatterTarget, pmd.m_ParallelOperationsCoordinator,isExternalizable);

        if (scatter_size <= 1)
            return callResult;
        // With scatter_size 3 this reports 2 to the coordinator, and writeMultiple_gather then
        // builds the returned array from entries and pmd.
        pmd.m_ParallelOperationsCoordinator.reportTermination(callResult, scatter_size - 1, true);
        return spaceProxy.writeMultiple_gather(entries, pmd);        
    }

    /**
     * Generic entry point; any other action type fails with ClassCastException.
     */
    public void onAction(ProxyAction action) throws Exception
    {
        onAction((WriteMultipleProxyAction) action);
    }

}
