/*
 * Updates an array of entries on one space in a single remote call. onAction sends externalizable
 * parameters straight to the remote updateMultiple. Otherwise updateMultiple converts each Entry
 * to an EntryPacket, checks write permission and calls the remote space with connection retries.
 * If the type is unknown, it fills the packets and tries once more. Remote results are then mapped
 * back to per-entry update results in input order.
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

public class SingleSpaceUpdateMultipleActionListener implements ProxyActionListener {
    

    @Override
    public void onAction(UpdateMultipleProxyAction action) throws Exception {
        JSpaceProxy spaceProxy = (JSpaceProxy) action.getSpaceProxy();
        if (action.getParamType() == ParamProxyAction.ParamType.EXTERNALIZABLE) {
            action.setResult(spaceProxy.getRemoteJSpace().updateMultiple((Object[]) action.getParam(), action.getTransaction(), action.getLeases(),
                    action.getModifiers()));
            return;
        }

        action.setResult(updateMultiple(spaceProxy, (Entry[]) action.getParam(), action.getTransaction(), action.getLeases(), action.getModifiers()));
        
    }

    

    /**
     * Throws IllegalArgumentException before any proxy work when the array is null or empty, and
     * returns null when the remote call yields no results array, for example when getRetries() is
     * zero and neither loop runs.
     */
    public Object[] updateMultiple(JSpaceProxy spaceProxy, Entry[] entries, Transaction txn, long[] leases,int modifiers) throws  UnusableEntryException, TransactionException, RemoteException {
        /** if entries array is null or of zero length throw illegal-argument-exception*/
        if (entries == null || entries.length == 0)
            throw new java.lang.IllegalArgumentException(
                    "Operation failed: Can not update null or empty array.");
        /** if provided transaction is local (fast path)  */
        txn = spaceProxy.beforeSpaceAction(txn);
        /** array of update-results  */
        Object[] results = null;

        /** true-image of client side memory */
        boolean needCacheControl = false;
        // Stays 0 unless the transaction's manager is a LocalTransactionManager, in which case the
        // proxy validates the transaction and supplies its lease.
        long localXtnLease = 0;
        if (txn != null && ((ServerTransaction) txn).mgr instanceof LocalTransactionManager) {
            localXtnLease = spaceProxy.checkLocalXtnValidityAndGetLease((ServerTransaction) txn);
        }

        // Converting the Entries to EntryPackets
        EntryPacket[] entryPackets = new EntryPacket[entries.length];
        // Records which indexes held ExternalEntry objects so getUpdateResult at the end receives
        // that flag for each position.
        boolean[] extEntryArr = new boolean[entries.length];
        ExternalEntry externalEntry = null;
        int i = 0;
        for (i = 0; i < entries.length; i++) {
            Entry entry = entries[i];
            if (entry instanceof ExternalEntry) {
                externalEntry = (ExternalEntry) entry;
                entryPackets[i] = spaceProxy.getEntryPacketFromExternalEntry(spaceProxy.getRemoteJSpace(), externalEntry, true);
                extEntryArr[i] = true;
            }
            else {
                entryPackets[i] = spaceProxy.getEntryPacketFromEntry(spaceProxy.getRemoteJSpace(), entry, true);
            }
        }
        // Permission is checked once, after every packet is built and before any remote call; the
        // same SpaceContext is reused by every attempt, including those after an
        // UnknownTypeException.
        SpaceContext sc = spaceProxy.checkPermission('W');

        try{
            // A ConnectException before the last attempt sleeps and retries; with getRetries() of
            // 3, attempts 0 and 1 retry and a failure at attempt 2 is rethrown. Any other
            // exception leaves the loop at once.
            for (i = 0; i < spaceProxy.getRetries(); i++) {
                try {
                    results = spaceProxy.getRemoteJSpace().updateMultiple(entryPackets,
                            txn,
                            leases,
                            sc,
                            needCacheControl,
                            localXtnLease,
                            modifiers);
                    break;
                }
                catch (ConnectException ex) {
                    if (i == (spaceProxy.getRetries() - 1))
                        throw ex;
                    spaceProxy.sleepBeforeRetry();
                }
            }
        }
        catch (UnknownTypeException ue) {


            //class was not registered yet, register it and try again
            for (i = 0; i < entryPackets.length; i++) {
                // Every packet is filled, not only the one whose type was unknown, and the whole
                // batch is sent again under the same retry rules.
                spaceProxy.fillEntryPacket(entryPackets[i]);
            }

            try {
                for (i = 0; i < spaceProxy.getRetries(); i++) {
                    try {
                        results = spaceProxy.getRemoteJSpace().updateMultiple(entryPackets,
                                txn,
                                leases,
                                sc,
                                needCacheControl,
                                localXtnLease,
                                modifiers);
                        break;
                    }
                    catch (ConnectException ex) {
                        if (i == (spaceProxy.getRetries() - 1))
                            throw ex;
                        spaceProxy.sleepBeforeRetry();
                    }
                }
            }
            catch (UnknownTypeException ute) {
                // A second UnknownTypeException after filling is wrapped in InternalSpaceException
                // instead of being retried.
                throw new net.jini.space.InternalSpaceException(
                        ute.toString(),
                        ute);
            }
        }
        if (results == null)
            return null;
        // Null slots stay null, EntryPacket slots are converted against the entry at the same
        // index, and any other object is copied through as is.
        Object[] tmeResults = new Object[results.length];
        for (i = 0; i < results.length; i++) {
            if (results[i] != null) {
                if (results[i] instanceof EntryPacket) {
                    // needCacheControl is false on every path here; the optimistic-locking setting
                    // comes from the proxy.
                    tmeResults[i] = spaceProxy._proxyUtil.getUpdateResult((EntryPacket) results[i],
                            entries[i],
                            extEntryArr[i],
                            needCacheControl,
                            -1,
                            spaceProxy.isOptimisticLockingEnabled());
                }
                else
                    tmeResults[i] = results[i];
            }
        }

        return tmeResults;

    }
    @Override
    public void onAction(ProxyAction action) throws Exception {
        onAction((UpdateMultipleProxyAction) action);
        
    }
}
