/*
 * Carries out a write-multiple proxy action against a single space and stores the resulting leases
 * back on the action as its lease context. Actions with an externalizable parameter go to
 * writeExternalizableEntry, which sets modifier bits from the proxy's modes and sends the raw
 * objects in one remote writeMultiple call. All other actions go to writeMultiple, which turns
 * each entry into an entry packet, sends the whole batch in one remote write with connection
 * retries, and builds one lease per result. The untyped onAction casts its argument and delegates.
 */
package com.torvelio.core.client.single.action;

import com.torvelio.core.EntryPacket;
import com.torvelio.core.IRemoteJSpace;
import com.torvelio.core.LeaseProxy;
import com.torvelio.core.SpaceContext;
import com.torvelio.core.UnknownTypeException;
import com.torvelio.core.client.IMetaDataEntry;
import com.torvelio.core.client.JSpaceProxy;
import com.torvelio.core.client.LocalTransactionManager;
import com.torvelio.core.client.Modifiers;
import com.torvelio.core.client.action.ParamProxyAction;
import com.torvelio.core.client.action.ProxyAction;
import com.torvelio.core.client.action.ProxyActionListener;
import com.torvelio.core.client.action.WriteMultipleProxyAction;
import com.torvelio.support.LeaseHelper;

import java.rmi.ConnectException;
import java.rmi.RemoteException;

import net.jini.core.entry.Entry;
import net.jini.core.entry.UnusableEntryException;
import net.jini.core.lease.Lease;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionException;
import net.jini.core.transaction.server.ServerTransaction;
import net.jini.space.InternalSpaceException;

/**
 * ActionListener for WriteMultiple operation.
 * 
 */
public class SingleSpaceWriteMultipleActionListener implements ProxyActionListener {
    /**
     * dummy constructor.
     */
    public SingleSpaceWriteMultipleActionListener() {
    }

    /**
     * The result is not returned; it is passed to setLeaseContext, so callers read it from the
     * action. Any parameter type other than EXTERNALIZABLE must hold an Entry[], otherwise the
     * cast fails.
     */
    public void onAction(WriteMultipleProxyAction spaceProxyAction) throws Exception {
        final JSpaceProxy proxy = (JSpaceProxy) spaceProxyAction.getSpaceProxy();

        if (spaceProxyAction.getParamType() == ParamProxyAction.ParamType.EXTERNALIZABLE)
            spaceProxyAction.setLeaseContext(writeExternalizableEntry(proxy, proxy.getRemoteJSpace(),
                    (Object[]) spaceProxyAction.getParam(), spaceProxyAction.getTransaction(), spaceProxyAction
                            .getLease(), spaceProxyAction.getModifiers()));
        else
            spaceProxyAction.setLeaseContext(writeMultiple(proxy, (Entry[]) spaceProxyAction.getParam(),
                    spaceProxyAction.getTransaction(), spaceProxyAction.getLease(), spaceProxyAction.getModifiers()));
    }

    /**
     * All argument checks, both for the array and for each element, run before any remote call, so
     * a bad batch writes nothing. Returns null when the modifiers ask for no return value or when
     * no results came back.
     */
    public Lease[] writeMultiple(JSpaceProxy proxy, Entry[] entries, Transaction txn, long lease, int modifiersWriteUpdateNoWriteLease) throws TransactionException, RemoteException {
        //JavaSpace law: if entry array is null or empty (of size zero) -- throw exception
        if (entries == null || entries.length == 0)
            throw new IllegalArgumentException("Operation failed: Can not write null or empty array.");

        // Stays 0 unless the transaction is managed by a LocalTransactionManager.
        long nonExclusiveLease = 0;

        boolean isExternalizable = Modifiers.isExternalizableTransport(modifiersWriteUpdateNoWriteLease);
        // The transaction returned here, not the caller's, is the one sent with every write
        // attempt.
        Transaction txnLocal = proxy.beforeSpaceAction(txn);

        //for local transaction. Refer from local lease to cluster lease.
        if (txnLocal != null && ((ServerTransaction) txnLocal).mgr instanceof LocalTransactionManager)
            nonExclusiveLease = proxy.checkLocalXtnValidityAndGetLease((ServerTransaction) txnLocal);

        Object[] results = null;
        EntryPacket[] entryPackets = new EntryPacket[entries.length];
        // The permission check runs once for the batch, and its context is reused on every
        // attempt, including the resend after UnknownTypeException.
        SpaceContext sc = proxy.checkPermission('W');
        // convert the array into entry packet array 
        for (int i = 0; i < entries.length; i++) {
            if (entries[i] == null)
                throw new NullPointerException("entry number " + i + " is null");

            entryPackets[i] = proxy.getEntryPacketFromEntry(proxy.getRemoteJSpace(), entries[i], false);

            /*
             * Must ensure that write does not get null-class Entry.
             */
            if (entryPackets[i].m_ClassName == null)
                throw new NullPointerException("Cannot write null-class Entry- entry number "
                        + i);

            // Packet flags are set only in externalizable transport; otherwise packets keep the
            // values from getEntryPacketFromEntry.
            if (isExternalizable) {
                // Return-only-UID takes precedence: with both return-only-UID and one-way set,
                // m_NOWriteLease is true and the results are later converted with toLeases.
                if (Modifiers.isReturnOnlyUID(modifiersWriteUpdateNoWriteLease)) {
                    entryPackets[i].m_NOWriteLease = true;
                } else
                    entryPackets[i].m_NOWriteLease = Modifiers.isNoReturnValue(modifiersWriteUpdateNoWriteLease) ||
                            Modifiers.isOneWay(modifiersWriteUpdateNoWriteLease);

                entryPackets[i].m_FifoOrder = Modifiers.isFifo(modifiersWriteUpdateNoWriteLease);
            }
        }

        try {
            // Only ConnectException is retried, with a sleep between attempts. With 3 retries the
            // attempts are i=0, 1 and 2, and a failure at i=2 is rethrown. If getRetries() is 0,
            // no write happens and results stays null.
            for (int i = 0; i < proxy.getRetries(); i++) {
                try {
                    results = proxy.getRemoteJSpace().write(entryPackets, txnLocal, lease, sc, nonExclusiveLease);
                    break;
                } catch (ConnectException ce) {
                    if (i == proxy.getRetries() - 1)
                        throw ce;

                    proxy.sleepBeforeRetry();
                }
            }

        } catch (UnusableEntryException e) {
            // Rethrown as the unchecked InternalSpaceException, with the cause kept.
            throw new InternalSpaceException(e.toString(), e);
        } catch (UnknownTypeException e) {
            // fill all entry packets and retry the write
            for (int i = 0; i < entryPackets.length; i++)
                proxy.fillEntryPacket(entryPackets[i]);

            // After every packet has been filled, the batch is resent through the same retry loop
            // once. A second UnknownTypeException is wrapped instead of triggering another fill,
            // so this path cannot loop.
            try {
                for (int i = 0; i < proxy.getRetries(); i++) {
                    try {
                        results = proxy.getRemoteJSpace().write(entryPackets, txnLocal, lease, sc, nonExclusiveLease);
                        break;
                    } catch (ConnectException ce) {
                        if (i == proxy.getRetries() - 1)
                            throw ce;

                        proxy.sleepBeforeRetry();
                    }
                }
            } catch (UnusableEntryException newUee) {
                throw new InternalSpaceException(newUee.toString(), newUee);
            } catch (UnknownTypeException newUte) {
                throw new InternalSpaceException(newUte.toString(), newUte);
            }
        }

        // Checked in the same order as the packet flags: return-only-UID first, then one-way or
        // no-return-value.
        if (isExternalizable) {
            if (Modifiers.isReturnOnlyUID(modifiersWriteUpdateNoWriteLease))
                return LeaseHelper.toLeases(results);

            if (Modifiers.isOneWay(modifiersWriteUpdateNoWriteLease) ||
                    Modifiers.isNoReturnValue(modifiersWriteUpdateNoWriteLease))
                return null;
        }

        if (results == null)
            return null;

        Lease[] leases = new Lease[entries.length];

        // Result i is matched with entries[i] and entryPackets[i], so the remote side must answer
        // in input order.
        for (int i = 0; i < results.length; i++) {
            leases[i] = proxy._proxyUtil.getWriteResult(entries[i], entryPackets[i], results[i], proxy.getRemoteJSpace(), proxy
                    .isEmbedded(), proxy.isOptimisticLockingEnabled());

            // Only non-null leases are initialized, and only in externalizable transport.
            if (leases[i] != null && isExternalizable)
                LeaseHelper.initLease((LeaseProxy) leases[i], null);

        }

        return leases;
    }

    /**
     * No entry packets are built; the objects go to the remote side unchanged and only the
     * modifier bits are adjusted.
     */
    public Lease[] writeExternalizableEntry(JSpaceProxy proxy, IRemoteJSpace remoteSpace,
                                            Object[] extEntries, Transaction txn, long lease, int modifiers) throws RemoteException, TransactionException {
        boolean isNoWriteLeaseMode = proxy.isNOWriteLeaseMode();

        // Non-null only when the array's runtime type is IMetaDataEntry[]; it is then passed to
        // toLeases along with the reply.
        IMetaDataEntry[] mdEntries = extEntries instanceof IMetaDataEntry[] ? (IMetaDataEntry[]) extEntries : null;

        if (mdEntries != null) {
            mdEntries = (IMetaDataEntry[]) extEntries;
            // Metadata entries get this bit in no-write-lease mode or when no return value is
            // requested. Plain arrays get a different bit, and only in no-write-lease mode.
            if (isNoWriteLeaseMode || Modifiers.isNoReturnValue(modifiers))
                modifiers |= 0x80;
        } else {
            if (isNoWriteLeaseMode)
                modifiers |= 2;
        }

        if (proxy.isFifo())
            modifiers |= 0x800;

        //all the Modifiers are encapsulated in transport mode
        modifiers |= 0x400;

        //get the response from engine
        Object data = remoteSpace.writeMultiple(extEntries, txn, lease, modifiers);
        Lease[] leases = LeaseHelper.toLeases(data, remoteSpace, mdEntries);

        // In no-write-lease mode the write and the reply conversion still happen, but callers get
        // null.
        if (isNoWriteLeaseMode)
            return null;

        return leases;

    }

    /**
     * Throws ClassCastException if the action is not a WriteMultipleProxyAction.
     */
    public void onAction(ProxyAction proxyAction) throws Exception {
        onAction((WriteMultipleProxyAction) proxyAction);
    }
}
