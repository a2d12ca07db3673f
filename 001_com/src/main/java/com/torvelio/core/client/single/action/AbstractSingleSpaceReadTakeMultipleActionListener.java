/*
 * Runs a multi-entry read or take against a single remote space and turns the returned packets
 * into entries. The template becomes an EntryPacket; when it is an ExternalEntry, its match codes,
 * range values and UID-only flag are carried along. A permission check yields the SpaceContext.
 * The remote call is retried on ConnectException, and on UnknownTypeException the packet is filled
 * with type information and the retry loop runs once more.
 */
package com.torvelio.core.client.single.action;

import com.torvelio.core.EntryPacket;
import com.torvelio.core.SpaceContext;
import com.torvelio.core.UnknownTypeException;
import com.torvelio.core.client.ExternalEntry;
import com.torvelio.core.client.JSpaceProxy;
import com.torvelio.core.client.LocalTransactionManager;
import com.torvelio.core.client.action.ProxyActionListener;

import java.rmi.ConnectException;
import java.rmi.RemoteException;

import net.jini.core.entry.Entry;
import net.jini.core.entry.UnusableEntryException;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionException;
import net.jini.core.transaction.server.ServerTransaction;
import net.jini.space.InternalSpaceException;

public abstract class AbstractSingleSpaceReadTakeMultipleActionListener implements ProxyActionListener {

    public Entry[] readMultiple(JSpaceProxy spaceProxy, Entry entry, Transaction txn, boolean take, int operationModifiers, int maxResults)
            throws UnusableEntryException, TransactionException, RemoteException {
        // beforeSpaceAction turns the caller's transaction into the one used for every later call
        // in this method.
        Transaction xtn = spaceProxy.beforeSpaceAction(txn);
        long localViewXtnEndLease = 0;

        // A transaction whose manager is a LocalTransactionManager is validated and its lease end
        // is sent with the request; otherwise zero is sent.
        if (xtn != null && ((ServerTransaction) xtn).mgr instanceof LocalTransactionManager) {
            localViewXtnEndLease = spaceProxy.checkLocalXtnValidityAndGetLease((ServerTransaction) xtn);
        }

        EntryPacket en = null;
        boolean returnOnlyUid = false;
        boolean fromExternalEntry = false;
        short[] externalEntryExtendedMatchCodes = null;
        Object[] rangeValues = null;

        if (entry instanceof ExternalEntry) {
            ExternalEntry ex_entry = (ExternalEntry) entry;

            en = spaceProxy.getEntryPacketFromExternalEntry(spaceProxy.getRemoteJSpace(), ex_entry, true);
            returnOnlyUid = ex_entry.m_ReturnOnlyUids;
            fromExternalEntry = true;
            externalEntryExtendedMatchCodes = ex_entry.m_ExtendedMatchCodes;
            rangeValues = ex_entry.m_RangeValues;
            // Match codes are reordered only when the class name, the codes and a non-empty
            // field-name array are all present. Range values are reordered under the same
            // condition, and only if they exist.
            if (ex_entry.m_ClassName != null && externalEntryExtendedMatchCodes != null && ex_entry.m_FieldsNames != null && ex_entry.m_FieldsNames.length > 0) {
                externalEntryExtendedMatchCodes = spaceProxy._proxyUtil.getOrderedExtMatchCodes(externalEntryExtendedMatchCodes, ex_entry);
                if (rangeValues != null)
                    rangeValues = spaceProxy._proxyUtil.getOrderedExtRangeValues(rangeValues, ex_entry);
            }
        } else {
            en = spaceProxy.getEntryPacketFromEntry(spaceProxy.getRemoteJSpace(), entry, true);
        }

        SpaceContext sc;
        // A take needs permission 'W'; a plain read needs 'R'.
        if (take)
            sc = spaceProxy.checkPermission('W');
        else
            sc = spaceProxy.checkPermission('R');

        EntryPacket[] result = null;
        try {
            // With getRetries() of 3, attempts 0 and 1 each sleep after a ConnectException, and
            // attempt 2 rethrows it to the caller. A successful call breaks out at once.
            for (int i = 0; i < spaceProxy.getRetries(); i++) {
                try {
                    result = spaceProxy.getRemoteJSpace().readMultiple(en, xtn, take, operationModifiers, sc, returnOnlyUid /* returnOnlyUid */, externalEntryExtendedMatchCodes, rangeValues, localViewXtnEndLease, maxResults);
                    break;
                } catch (ConnectException ce) {
                    // If too many retries, throw exception

                    if (i == (spaceProxy.getRetries() - 1))
                        throw ce;
                    else {
                        spaceProxy.sleepBeforeRetry();
                    }
                }
            }
        } catch (UnknownTypeException ute) {
            // fill the entry packet with its type information and try again
            spaceProxy.fillEntryPacket(en);
            // The second pass sends the filled packet. A second UnknownTypeException is wrapped in
            // InternalSpaceException, so type filling is tried only once.
            try {
                for (int i = 0; i < spaceProxy.getRetries(); i++) {
                    try {
                        result = spaceProxy.getRemoteJSpace().readMultiple(en, xtn, take, operationModifiers, sc, returnOnlyUid /* returnOnlyUid */, externalEntryExtendedMatchCodes, rangeValues, localViewXtnEndLease, maxResults);
                        break;
                    } catch (ConnectException ce) {
                        if (i == (spaceProxy.getRetries() - 1))
                            throw ce;
                        else {
                            spaceProxy.sleepBeforeRetry();
                        }
                    }
                }
            } catch (UnknownTypeException retryEx) {
                throw new InternalSpaceException(retryEx.toString(), retryEx);
            }
        }

        // create objects returned from space according to entry packets
        Entry[] resultEntries = new Entry[result.length];
        // Each packet is converted on its own with the same external-entry and optimistic-locking
        // flags, so the output has exactly one entry per returned packet, in the same order.
        for (int i = 0; i < resultEntries.length; i++) {
            resultEntries[i] = spaceProxy._proxyUtil.getEntry(result[i], fromExternalEntry, spaceProxy.isOptimisticLockingEnabled());
        }
        return resultEntries;
    }
}
