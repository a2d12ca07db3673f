/*
 * Writes one entry to a space, or turns the write into an update when the modifiers ask for update
 * semantics and the parameter has a primary key. onAction picks one of three paths:
 * writeExternalizableEntry for externalizable parameters, the inherited update for keyed
 * update-style requests, and write for ordinary Entry objects. Each path's result ends up as the
 * action's LeaseContext. write converts the entry to an EntryPacket, checks permission, retries
 * the remote write and shapes the result by the transport modifiers.
 */
package com.torvelio.core.client.single.action;

import com.mileren.converter.pojo.Pojo2ExternalEntryConverter;
import com.torvelio.core.EntryPacket;
import com.torvelio.core.IRemoteJSpace;
import com.torvelio.core.LeaseContext;
import com.torvelio.core.LeaseProxy;
import com.torvelio.core.SpaceContext;
import com.torvelio.core.UnknownTypeException;
import com.torvelio.core.client.IMetaDataEntry;
import com.torvelio.core.client.JSpaceProxy;
import com.torvelio.core.client.JSpaceProxyUtil;
import com.torvelio.core.client.LocalTransactionManager;
import com.torvelio.core.client.Modifiers;
import com.torvelio.core.client.UpdateModifiers;
import com.torvelio.core.client.action.ParamProxyAction;
import com.torvelio.core.client.action.ProxyAction;
import com.torvelio.core.client.action.WriteProxyAction;
import com.torvelio.support.LeaseHelper;

import java.rmi.ConnectException;
import java.rmi.RemoteException;

import net.jini.core.entry.Entry;
import net.jini.core.entry.UnusableEntryException;
import net.jini.core.lease.Lease;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionException;
import net.jini.core.transaction.server.ServerTransaction;

public class SingleSpaceWriteActionListener extends AbstractSingleSpaceUpdateActionListener {

    @Override
    public void onAction(WriteProxyAction action) throws Exception {

        JSpaceProxy spaceProxy = (JSpaceProxy) action.getSpaceProxy();
        if (action.getParamType() == ParamProxyAction.ParamType.EXTERNALIZABLE) {
            action.setLeaseContext((LeaseContext) writeExternalizableEntry(spaceProxy, spaceProxy.getRemoteJSpace(),
                    action.getParam(), action.getTransaction(), action.getLease(), action.getModifiers()));
            return;
        }
        
        Object param = action.getParam();
        int modifiers = action.getModifiers();
        // Any one of the three update-style modifiers is enough to try update; if getPojoOrEntryPk
        // returns null, control falls through to a plain write even for update-only modifiers.
        if (UpdateModifiers.isUpdateOrWrite(modifiers) || UpdateModifiers.isPartialUpdate(modifiers)
                || UpdateModifiers.isUpdateOnly(modifiers)) {
            Object retVal = null;
            String uid = ((Pojo2ExternalEntryConverter) (JSpaceProxyUtil.converter)).getPojoOrEntryPk(param);
            if (uid != null) {
                try {
                    retVal = update(spaceProxy, action.getParamType(), param, action.getTransaction(), action.getLease(),
                            action.getTimeout(), modifiers, true);
                } catch (UnusableEntryException ue) {
                    // A checked UnusableEntryException from update reaches the caller as a
                    // RemoteException carrying it as the cause.
                    throw new RemoteException("Failed during update operation ", ue);
                } catch (InterruptedException e) {
                    // restore interrupted status
                    Thread.currentThread().interrupt();
                    throw e;
                }
                // A null update result clears the lease context and a returned LeaseContext is
                // stored as is; the return below keeps this path from also writing.
                if (retVal == null)
                    action.setLeaseContext(null);
                else {
                    if (retVal instanceof LeaseContext) {
                        action.setLeaseContext((LeaseContext) retVal);
                    } else {
                        // wrap the update result in a lease context for the entry's uid
                        action.setLeaseContext(LeaseHelper.toLeaseContext(uid, retVal));
                    }
                }
                return;
            }
        }

        // Writing the Entry to space
        action.setLeaseContext((LeaseContext) write(spaceProxy,  (Entry)param, action.getTransaction(),
                action.getLease(), modifiers));

    }

    /**
     * Builds the modifier bits for an externalizable write from proxy and entry settings, then
     * wraps the raw remote result as a Lease; returns null when noWriteLease is set.
     */
    private Lease writeExternalizableEntry(JSpaceProxy spaceProxy, IRemoteJSpace spaceRef,
            Object entry, Transaction txn, long lease, int modifiers) throws RemoteException,
            TransactionException {
        boolean noWriteLease = false;
        IMetaDataEntry wrapperEntry = (entry instanceof IMetaDataEntry ? (IMetaDataEntry) entry : null);

        // Non-metadata objects, and metadata entries that already carry entry info, take their
        // no-write-lease and FIFO settings from the proxy only.
        if (wrapperEntry == null || wrapperEntry.__getEntryInfo() != null) {
            noWriteLease = spaceProxy.isNOWriteLeaseMode();
            if (noWriteLease)
                modifiers |= 0x2;

            if (spaceProxy.isFifo())
                modifiers |= 0x800;

        } else {
            // Metadata entries without entry info take FIFO from either the entry or the proxy but
            // noWriteLease from the entry alone, so proxy no-write-lease mode adds bit 0x80 here
            // without making the method return null.
            wrapperEntry = (IMetaDataEntry) entry;
            if (wrapperEntry.isFifo() || spaceProxy.isFifo())
                modifiers |= 0x800;

            noWriteLease = wrapperEntry.isNOWriteLeaseMode();

            if (noWriteLease || spaceProxy.isNOWriteLeaseMode() || Modifiers.isNoReturnValue(modifiers))
                modifiers |= 0x80;
        }
        
        // Bit 0x400 is added on every path; for example, a plain object with incoming modifiers 0,
        // proxy FIFO on and proxy no-write-lease off is sent with 0xC00.
        modifiers |= 0x400;

        Object objectLease = spaceRef.write(entry, txn, lease, modifiers);
        // in NOWriteLease mode we need to return null
        Lease l = LeaseHelper.wrapLease(objectLease, spaceRef, wrapperEntry);
        if (noWriteLease)
            return null;
        return l;
    }

    /**
     * A null entry, or an entry whose packet has no class name, throws NullPointerException; the
     * null check runs before the transaction is touched.
     */
    private Lease write(JSpaceProxy spaceProxy, Entry entry, Transaction txn, long lease, int modifiers) throws TransactionException, RemoteException {
        Object retVal = null;

        /** if no entry was provided for write throw null-pointer-exception */
        if (entry == null) {
            throw new NullPointerException("Cannot write null Entry");
        }

        long localXtnLease = 0;

        // This flag decides both how the packet is marked below and how the raw result is shaped
        // after the write.
        boolean isExternalizableProtoType = Modifiers.isExternalizableTransport(modifiers);
        
        txn = spaceProxy.beforeSpaceAction(txn);

        if (txn != null && ((ServerTransaction) txn).mgr instanceof LocalTransactionManager) {
            localXtnLease = spaceProxy.checkLocalXtnValidityAndGetLease((ServerTransaction) txn);
        }
        EntryPacket entryPacket = spaceProxy.getEntryPacketFromEntry(spaceProxy.getRemoteJSpace(),
                (Entry) entry,
                false);

        /**  if no class name in provided entry throw null-pointer-exception */
        if (entryPacket.m_ClassName == null) {
            throw new NullPointerException(
                    "Cannot write null-class Entry");
        }
        SpaceContext sc = spaceProxy.checkPermission('W');
        
        if (isExternalizableProtoType ) {
            // The packet gets no write lease when any of return-only-UID, no-return-value or
            // one-way is set.
            entryPacket.m_NOWriteLease = Modifiers.isReturnOnlyUID(modifiers) || Modifiers.isNoReturnValue(modifiers) || Modifiers.isOneWay(modifiers);
            entryPacket.m_FifoOrder = Modifiers.isFifo(modifiers);
        }


        // Same retry pattern as the update path: a ConnectException sleeps and retries until the
        // last attempt, where it is rethrown.
        try {
            for (int i = 0; i < spaceProxy.getRetries(); i++) {
                try {
                    retVal = spaceProxy.getRemoteJSpace().write(entryPacket,
                            txn,
                            lease,
                            sc,
                            localXtnLease);
                    break;
                } catch (ConnectException ex) {
                    if (i == (spaceProxy.getRetries() - 1))
                        throw ex;
                    spaceProxy.sleepBeforeRetry();
                }
            }
        } catch (UnusableEntryException eue) {
            throw new net.jini.space.InternalSpaceException(
                    eue.toString(),
                    eue);
        } catch (UnknownTypeException ue) {

            //class was not registered yet, register it and try again
            spaceProxy.fillEntryPacket(entryPacket);

            // After the packet is filled, the write is tried once more under the same rules; this
            // time either exception type becomes InternalSpaceException.
            try {
                for (int i = 0; i < spaceProxy.getRetries(); i++) {
                    try {
                        retVal = spaceProxy.getRemoteJSpace().write(entryPacket,
                                txn,
                                lease,
                                sc,
                                localXtnLease);
                        break;
                    } catch (ConnectException ex) {
                        if (i == (spaceProxy.getRetries() - 1))
                            throw ex;
                        spaceProxy.sleepBeforeRetry();
                    }
                }
            } catch (UnusableEntryException eue) {
                throw new net.jini.space.InternalSpaceException(
                        eue.toString(),
                        eue);
            } catch (UnknownTypeException eue) {
                throw new net.jini.space.InternalSpaceException(
                        eue.toString(),
                        eue);
            }

        }

        // A null remote result returns null regardless of the modifiers, which also covers zero
        // retries.
        if (retVal == null)
            return null;

        if (isExternalizableProtoType) {
            // Return-only-UID is checked first, so when it and one-way are both set, the String
            // UID is still turned into a Lease.
            if ( Modifiers.isReturnOnlyUID(modifiers))
                return LeaseHelper.toLease((String)retVal);
            if (Modifiers.isOneWay(modifiers) || Modifiers.isNoReturnValue(modifiers))
                return null;
        }
        
        // In all other cases getWriteResult builds the Lease from the original entry, the packet
        // sent and the raw result.
        Lease lease2 = spaceProxy._proxyUtil.getWriteResult(entry,
                entryPacket,
                retVal,
                spaceProxy.getRemoteJSpace(),
                spaceProxy.isEmbedded(),
                spaceProxy.isOptimisticLockingEnabled());
        
        
        // Under externalizable transport, a non-null result is cast to LeaseProxy and given lease
        // info with a null second argument.
        if (lease2 != null && isExternalizableProtoType)
         LeaseHelper.applyLeaseInfo((LeaseProxy)lease2, null);
        
        return lease2;
    }

    @Override
    public void onAction(ProxyAction action) throws Exception {
        onAction((WriteProxyAction) action);
        
    }
}
