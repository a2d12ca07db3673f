/*
 * Performs a single-entry update through a clustered proxy and retries through the proxy's
 * failover handling on RemoteException. update prepares each call, which fills the method data
 * with the remote space and the local transaction lease time. internalUpdate makes one attempt: it
 * either sends an externalizable object as it is, or converts the entry into an EntryPacket and
 * sends that. It then turns the answer into a returned lease, a timeout or the update result.
 * Subclasses supply the action handling through ProxyActionListener.
 */
package com.torvelio.core.cluster.action;

import com.torvelio.core.AnswerPacket;
import com.torvelio.core.EntryPacket;
import com.torvelio.core.IRemoteJSpace;
import com.torvelio.core.LeaseInitializer;
import com.torvelio.core.SpaceContext;
import com.torvelio.core.UnknownTypeException;
import com.torvelio.core.client.EntrySnapshot;
import com.torvelio.core.client.ExternalEntry;
import com.torvelio.core.client.IJSpaceProxyListener;
import com.torvelio.core.client.OperationTimeoutException;
import com.torvelio.core.client.UpdateModifiers;
import com.torvelio.core.client.action.ProxyAction;
import com.torvelio.core.client.action.ProxyActionListener;
import com.torvelio.core.client.single.action.WriteExternalizableActionListener;
import com.torvelio.core.cluster.JSpaceClusteredProxy;

import java.rmi.RemoteException;

import net.jini.core.entry.Entry;
import net.jini.core.entry.UnusableEntryException;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionException;
import net.jini.space.InternalSpaceException;

public abstract class AbstractClusterSpaceUpdateActionListener<P extends ProxyAction> extends WriteExternalizableActionListener
        implements ProxyActionListener<P> {

    protected Object update(JSpaceClusteredProxy spaceProxy, Object updatedEntry,
                            Transaction transaction, long lease, long timeout, int updateModifiers,
                            boolean returnLease, boolean isExternalizable)
            throws TransactionException, UnusableEntryException, RemoteException, InterruptedException {

        // The transaction returned by beforeSpaceAction replaces the caller's and is used for
        // every attempt.
        transaction = spaceProxy.beforeSpaceAction(transaction);
        JSpaceClusteredProxy.ProxyMethodData pmd = new JSpaceClusteredProxy.ProxyMethodData();
        // retry on another member until the call succeeds
        while (true) {
            // Runs on each pass so the method data points at the member chosen for that attempt.
            // Only a RemoteException leads to another pass; other exceptions leave the loop.
            spaceProxy.prepareForMethodCall(12, 1, transaction, updatedEntry, pmd);

            try {
                return internalUpdate(spaceProxy, pmd.rj, updatedEntry, transaction, lease, timeout, pmd.localXtnLeaseTime, updateModifiers, returnLease, isExternalizable);
            } catch (RemoteException ex) {
                spaceProxy.handleFailedMethod(pmd, transaction, ex);
            }
        }
    }

    private Object internalUpdate(JSpaceClusteredProxy spaceProxy, IRemoteJSpace rj, Object updatedObject, Transaction transaction, long lease,
                                  long timeout, long localXtnLeaseTime, int updateModifiers, boolean returnLease, boolean isExternalizable)
            throws UnusableEntryException, TransactionException, InterruptedException, RemoteException {
        SpaceContext sc = spaceProxy.checkPermission('W');

        //update using externalizable object
        if (!spaceProxy.isEmbedded() && isExternalizable) {
            // This path applies only to a non-embedded proxy. The version of the returned old
            // value is copied onto the caller's object.
            Object oldValue = rj.update(updatedObject, transaction, lease, timeout, updateModifiers, sc);
            spaceProxy._proxyUtil.copyVersion(oldValue, updatedObject);
            return oldValue;
        }

        //update using Entry interface
        EntryPacket updatedPacket = null;
        // From here on the object must be an Entry.
        Entry updatedEntry = (Entry) updatedObject;
        boolean updateOrWriteModifier = UpdateModifiers.isUpdateOrWrite(updateModifiers);
        // The check runs before any remote call, so conflicting modifiers fail without contacting
        // the space.
        if (UpdateModifiers.isPartialUpdate(updateModifiers) && updateOrWriteModifier)
            throw new RuntimeException("update modifiers conflict: UPDATE_OR_WRITE cannot be set with PARTIAL_UPDATE");

        boolean returnOnlyUid = false;
        boolean isExternalEntry = false;
        // An EntrySnapshot already holds its packet. An ExternalEntry is converted and its
        // m_ReturnOnlyUids flag decides whether only UIDs come back. Any other Entry is converted
        // through getEntryPacketFromEntry.
        if (updatedEntry instanceof EntrySnapshot)
            updatedPacket = ((EntrySnapshot) updatedEntry).getEntryPacket();
        else if (updatedEntry instanceof ExternalEntry) {
            ExternalEntry ee = (ExternalEntry) updatedEntry;
            updatedPacket = spaceProxy.getEntryPacketFromExternalEntry(rj, ee, true, false);
            returnOnlyUid = (ee.m_ReturnOnlyUids);
            isExternalEntry = true;
        } else
            updatedPacket = spaceProxy.getEntryPacketFromEntry(rj, updatedEntry, true);

        updatedPacket._isFromClusteredProxy = true;

        AnswerPacket answerPacket = null;
        IJSpaceProxyListener listener = null;

        try {
            // A liveness listener is created only for a call with no transaction and a nonzero
            // timeout; otherwise null is passed.
            if (spaceProxy.m_VerifyProxyAliveBeforeTake && transaction == null && timeout != 0)
                listener = spaceProxy.createListener(rj);

            answerPacket = rj.update(updatedPacket, transaction, lease, timeout,
                    listener, 0, sc, returnOnlyUid, localXtnLeaseTime, updateModifiers);
        } catch (UnknownTypeException ex) {
            // On an unknown type the packet is completed with fillEntryPacket and sent exactly
            // once more. A second UnknownTypeException is wrapped in an InternalSpaceException.
            spaceProxy.fillEntryPacket(updatedPacket);
            try {
                answerPacket = rj.update(updatedPacket, transaction, lease, timeout,
                        listener, 0, sc, returnOnlyUid, localXtnLeaseTime, updateModifiers);
            } catch (UnknownTypeException e) {
                throw new InternalSpaceException(e.toString(), e);
            }
        }

        if (updateOrWriteModifier) {
            // With update-or-write, an answer that carries neither an old entry nor a lease is
            // treated as a timeout.
            if (answerPacket != null && answerPacket.m_EntryPacket == null && answerPacket.m_leaseProxy == null)
                throw new OperationTimeoutException();

            // When the caller asked for a lease and the answer carries a lease proxy, the proxy is
            // initialized against this remote space and returned in place of an entry.
            if (returnLease && answerPacket != null && answerPacket.m_leaseProxy != null) {
                LeaseInitializer.initLease(answerPacket.m_leaseProxy, rj);
                return answerPacket.m_leaseProxy;
            }
        }

        // A null answer gives a null old packet, which getUpdateResult receives together with the
        // proxy's optimistic-locking setting.
        EntryPacket oldPacket = (answerPacket == null) ? null : answerPacket.m_EntryPacket;
        return spaceProxy._proxyUtil.getUpdateResult(oldPacket, updatedPacket, updatedEntry, isExternalEntry,
                updateOrWriteModifier, lease, spaceProxy.isOptimisticLockingEnabled());
    }
}
