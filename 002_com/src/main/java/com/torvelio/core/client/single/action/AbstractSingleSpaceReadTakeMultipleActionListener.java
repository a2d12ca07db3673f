/*
 * Performs the client side of a batch read or take against one remote space, with no answer
 * waiting, since the single reply holds every match. readMultiple turns the template into an
 * EntryPacket, sends it with up to getRetries() attempts on connection failure, and resends once
 * after fillEntryPacket when the space reports an unknown type. It then converts each returned
 * packet to an entry of the template's class. readMultipleExternalizable passes the action's
 * parameter to the remote space unchanged.
 */
package com.torvelio.core.client.single.action;

import com.mileren.util.ClassUtils;
import com.torvelio.core.EntryPacket;
import com.torvelio.core.SpaceContext;
import com.torvelio.core.TemplatePacket;
import com.torvelio.core.UnknownTypeException;
import com.torvelio.core.client.ExternalEntry;
import com.torvelio.core.client.JSpaceProxy;
import com.torvelio.core.client.LocalTransactionManager;
import com.torvelio.core.client.Modifiers;
import com.torvelio.core.client.action.ProxyActionListener;
import com.torvelio.core.client.action.ReadMultipleProxyAction;

import java.rmi.ConnectException;
import java.rmi.RemoteException;

import net.jini.core.entry.Entry;
import net.jini.core.entry.UnusableEntryException;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionException;
import net.jini.core.transaction.server.ServerTransaction;
import net.jini.space.InternalSpaceException;

public abstract class AbstractSingleSpaceReadTakeMultipleActionListener implements ProxyActionListener<ReadMultipleProxyAction> {

    /**
     * Returns one converted entry per packet the space sent back, in the same order; the
     * transaction actually used is the one returned by beforeSpaceAction.
     */
    protected Entry[] readMultiple(JSpaceProxy spaceProxy, Entry template, Transaction transactionRef,
                                   boolean take, int maxEntries, int modifiers, SpaceContext sc)
            throws UnusableEntryException, TransactionException, RemoteException {
        //	 the transaction for use inside the space.
        transactionRef = spaceProxy.beforeSpaceAction(transactionRef);

        // Stays 0 unless the transaction's manager is a LocalTransactionManager, whose validity is
        // checked and whose lease time is sent with the call.
        long localXtnLeaseTime = 0;
        if (transactionRef != null && ((ServerTransaction) transactionRef).mgr instanceof LocalTransactionManager)
            localXtnLeaseTime = spaceProxy.checkLocalXtnValidityAndGetLease((ServerTransaction) transactionRef);

        EntryPacket entryPacket = null;
        boolean returnOnlyUids = false;
        boolean isExternalEntry = false;

        if (template instanceof ExternalEntry) {
            ExternalEntry ee = (ExternalEntry) template;
            // transform ExternalEntry into EntryPacket
            entryPacket = spaceProxy.getEntryPacketFromExternalEntry(spaceProxy.getRemoteJSpace(), ee,
                    true);
            // ExternalEntry templates supply their own return-only-UIDs flag; isExternalEntry
            // later chooses the form getEntry builds.
            returnOnlyUids = ee.m_ReturnOnlyUids;
            isExternalEntry = true;
            if (ee.isExtended())
                spaceProxy._proxyUtil.orderAndAssign(ee, (TemplatePacket) entryPacket);
        } else {
            // not an External entry - must be an entry interface
            entryPacket = spaceProxy.getEntryPacketFromEntry(spaceProxy.getRemoteJSpace(),
                    template, true);
        }

        // OR only ever switches FIFO ordering on, never off.
        entryPacket.m_FifoOrder |= Modifiers.isFifo(modifiers);

        EntryPacket[] entriesPackets = null;

        try {
            // Relies on getRetries() being at least 1: with no attempt made, entriesPackets stays
            // null when its length is read below.
            for (int i = 0; i < spaceProxy.getRetries(); ++i) {
                try {
                    entriesPackets = spaceProxy.getRemoteJSpace().readMultiple(entryPacket,
                            transactionRef, take, maxEntries, sc, returnOnlyUids, localXtnLeaseTime, modifiers);
                    break;
                } catch (ConnectException ex) {
                    // Only the last failed attempt rethrows; earlier ones sleep via the proxy and
                    // try again.
                    if (i == spaceProxy.getRetries() - 1)
                        throw ex;
                    spaceProxy.sleepBeforeRetry();
                }
            }
        } catch (UnknownTypeException ex) {
            // The proxy fills the packet and the call is resent once through the same retry loop;
            // a repeat UnknownTypeException becomes InternalSpaceException.
            spaceProxy.fillEntryPacket(entryPacket);
            try {
                for (int i = 0; i < spaceProxy.getRetries(); ++i) {
                    try {
                        entriesPackets = spaceProxy.getRemoteJSpace().readMultiple(entryPacket,
                                transactionRef, take, maxEntries, sc, returnOnlyUids, localXtnLeaseTime, modifiers);
                        break;
                    } catch (ConnectException e) {
                        if (i == spaceProxy.getRetries() - 1)
                            throw e;
                        spaceProxy.sleepBeforeRetry();
                    }
                }
            } catch (UnknownTypeException e) {
                throw new InternalSpaceException(e.toString(), e);
            }
        }

        // One output slot per returned packet, so an empty reply yields an empty array rather than
        // null.
        Entry[] entries = new Entry[entriesPackets.length];
        for (int i = 0; i < entries.length; ++i) {
            entries[i] = spaceProxy._proxyUtil.getEntry(entriesPackets[i], isExternalEntry,
                    spaceProxy.isOptimisticLockingEnabled(),
                    ClassUtils.getClass(template));
        }
        return entries;
    }

    /**
     * Bypasses packet conversion and retries, setting the FIFO bit when the proxy is in FIFO mode,
     * and stores the raw reply as the action result.
     */
    public void readMultipleExternalizable(ReadMultipleProxyAction readAction, boolean isTake, SpaceContext sc) throws Exception {
        JSpaceProxy proxy = (JSpaceProxy) readAction.getSpaceProxy();
        int modifier = readAction.getModifiers();
        // FIFO modifier
        if (proxy.isFifo())
            modifier |= 0x800;
        Object entries = proxy.getRemoteJSpace().readMultiple(readAction.getParam(), readAction.getTransaction(),
                readAction.getMaxEntries(), isTake, modifier, sc);
        readAction.setResult(entries);
    }

}
