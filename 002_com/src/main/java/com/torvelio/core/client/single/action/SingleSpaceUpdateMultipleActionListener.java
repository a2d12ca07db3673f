/*
 * Updates a batch of entries with one remote call per attempt. onAction checks write permission
 * first, then branches on parameter type. Externalizable arrays go straight to the remote
 * updateMultiple, and each successful result has its version copied back onto the caller's object.
 * All other arrays go through updateMultiple here, which converts each element to an EntryPacket,
 * sends the whole array with connection retries, and maps the returned packets back to results.
 * Results are index-aligned with the input, and each slot holds an update result, a passed-through
 * non-packet value such as an exception, or null.
 */
package com.torvelio.core.client.single.action;

import com.torvelio.core.EntryPacket;
import com.torvelio.core.SpaceContext;
import com.torvelio.core.UnknownTypeException;
import com.torvelio.core.client.ExternalEntry;
import com.torvelio.core.client.JSpaceProxy;
import com.torvelio.core.client.LocalTransactionManager;
import com.torvelio.core.client.action.ParamProxyAction;
import com.torvelio.core.client.action.ProxyAction;
import com.torvelio.core.client.action.ProxyActionListener;
import com.torvelio.core.client.action.UpdateMultipleProxyAction;

import java.rmi.ConnectException;
import java.rmi.RemoteException;

import net.jini.core.entry.Entry;
import net.jini.core.entry.UnusableEntryException;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionException;
import net.jini.core.transaction.server.ServerTransaction;
import net.jini.space.InternalSpaceException;

/** Default single space update multiple action listener.
 */
public class SingleSpaceUpdateMultipleActionListener implements ProxyActionListener {

    public void onAction(UpdateMultipleProxyAction updateAction) throws Exception {
        JSpaceProxy spaceProxy= (JSpaceProxy) updateAction.getSpaceProxy();
        /** Security check */
        SpaceContext sc = spaceProxy.checkPermission('W');
        // The parameter must be an Object[]; anything else fails with ClassCastException.
        Object[] entries= (Object[]) updateAction.getParam();
        if(updateAction.getParamType()== ParamProxyAction.ParamType.EXTERNALIZABLE){
            Object[] result= spaceProxy.getRemoteJSpace().updateMultiple(entries,
                                                            updateAction.getTransaction(),
                                                            updateAction.getLeases(),
                                                            updateAction.getModifiers(),
                                                            sc);
            // result[i] is paired with entries[i] by index, so the remote call is expected to
            // return one slot per input. Slots holding an Exception are left in the result
            // untouched.
            for (int i = 0; i < result.length; i++) {
                if(!(result[i] instanceof Exception))
                    spaceProxy._proxyUtil.copyVersion(result[i], entries[i]);
            }
            updateAction.setResult(result);
            return;
        }
        // The SpaceContext from the permission check above is passed down rather than checked
        // again.
        Object[] oldEntries= updateMultiple(spaceProxy,entries,updateAction.getTransaction(),updateAction.getLeases(),updateAction.getModifiers(),sc);
        updateAction.setResult(oldEntries);
    }




    public Object[] updateMultiple(JSpaceProxy spaceProxy,Object[] entries, Transaction txn, long[] leases, int updateModifiers,SpaceContext sc)
            throws UnusableEntryException, TransactionException, RemoteException {
        // Null and zero-length arrays are rejected before the transaction is resolved or anything
        // is converted.
        if(entries == null || entries.length == 0)
            throw new IllegalArgumentException("Operation failed: Can not update null or empty array.");

        // The transaction is resolved before the local-lease check below, so that check sees the
        // transaction actually sent.
        txn = spaceProxy.beforeSpaceAction(txn);

        long localXtnLeaseTime=0;

        // Only a transaction managed by LocalTransactionManager yields a lease time; a null
        // transaction or any other manager leaves 0. A non-null transaction that is not a
        // ServerTransaction fails with ClassCastException.
        if(txn != null && ((ServerTransaction)txn).mgr instanceof LocalTransactionManager) {
            localXtnLeaseTime = spaceProxy.checkLocalXtnValidityAndGetLease((ServerTransaction)txn);
        }

        EntryPacket[] entryPackets= new EntryPacket[entries.length];
        boolean returnOnlyUids=false;
        // isExternalEntry records, per index, which conversion built the packet, so
        // getUpdateResult can shape the matching kind of result.
        boolean[] isExternalEntry = new boolean[entries.length];
        EntryPacket entryPacket = null;
        for (int k= 0;k< entries.length; k++){
            if (entries[k] instanceof ExternalEntry )
            {
                ExternalEntry ee = (ExternalEntry)entries[k];
                entryPacket = spaceProxy.getEntryPacketFromExternalEntry(spaceProxy.getRemoteJSpace(),ee,true);
                isExternalEntry[k]=true;
            }
            else
            {
                // Every element that is not an ExternalEntry must be an Entry, or this cast
                // throws.
                entryPacket = spaceProxy.getEntryPacketFromEntry(spaceProxy.getRemoteJSpace(),(Entry) entries[k],true);
            }
            entryPackets[k]=entryPacket;
        }

        Object[] returnedPackets= null;

        try {
            // A ConnectException is swallowed with a sleep unless it happens on the last attempt.
            // With getRetries() = 3, attempts 0 and 1 retry and attempt 2 rethrows. With 0 retries
            // no call is made, returnedPackets stays null, and an all-null array is returned.
            RetryLoop: for(int i= 0;i< spaceProxy.getRetries(); ++i) {
                try {
                    returnedPackets= spaceProxy.getRemoteJSpace().updateMultiple(entryPackets, txn, leases,sc, returnOnlyUids,localXtnLeaseTime,updateModifiers);
                    break RetryLoop;
                } catch(ConnectException ex) {
                    if(i == spaceProxy.getRetries()-1)
                        throw ex;
                    spaceProxy.sleepBeforeRetry();
                }
            }
        } catch (UnknownTypeException ex) {
            // On UnknownTypeException every packet is filled in and the whole batch is resent
            // under the same retry rule. A second UnknownTypeException becomes an
            // InternalSpaceException.
            for (int k= 0;k< entryPackets.length; k++)
                spaceProxy.fillEntryPacket(entryPackets[k]);
            try {
                RetryLoop: for(int i= 0;i< spaceProxy.getRetries(); ++i) {
                    try {
                        returnedPackets= spaceProxy.getRemoteJSpace().updateMultiple(entryPackets, txn, leases,sc, returnOnlyUids,localXtnLeaseTime,updateModifiers);
                        break RetryLoop;
                    } catch(ConnectException e) {
                        if(i == spaceProxy.getRetries()-1)
                            throw e;
                        spaceProxy.sleepBeforeRetry();
                    }
                }
            } catch (UnknownTypeException e) {
                throw new InternalSpaceException(e.toString(),e);
            }
        }

        // update local entry objects with new version uid
        // update local entries with return codes
        Object []results = new Object[entryPackets.length];
        // A null reply gives an all-null array of the input's length rather than null.
        if(returnedPackets == null)
            return results;

        for ( int i = 0 ; i< returnedPackets.length; i++ )
        {
            // Null slots stay null and non-packet values pass through unchanged. Only EntryPacket
            // replies are rebuilt, using the sent packet and the caller's original object at the
            // same index.
            if (returnedPackets [i] != null){
                if (returnedPackets [i] instanceof EntryPacket){
                    results[i]= spaceProxy._proxyUtil.getUpdateResult((EntryPacket) returnedPackets [i],
                                                                        entryPackets[i],
                                                                        (Entry) entries[i],
                                                                        isExternalEntry[i],
                                                                        false,
                                                                        -1,
                                                                        spaceProxy.isOptimisticLockingEnabled());

                }else
                    results [i] =returnedPackets [i];
            }
        }

        return results;
    }

    public void onAction(ProxyAction action) throws Exception {
        onAction((UpdateMultipleProxyAction) action);
    }
}
