/*
 * Updates one entry on the cluster member that routing selects, and retries until the call
 * succeeds or an exception other than RemoteException escapes. update lets the clustered proxy
 * adjust the transaction and fill a ProxyMethodData with the target space and routing code, then
 * calls internalUpdate. On a RemoteException it hands the failure to handleFailedMethod and routes
 * again. internalUpdate either sends an externalizable POJO directly or builds an EntryPacket and
 * calls the remote update, retrying once with a type descriptor when the type is unknown. The
 * proxy utility then turns the answer into the caller's result.
 */
package com.torvelio.core.cluster.action;

import com.torvelio.core.AnswerPacket;
import com.torvelio.core.EntryPacket;
import com.torvelio.core.IRemoteJSpace;
import com.torvelio.core.SpaceContext;
import com.torvelio.core.UnknownTypeException;
import com.torvelio.core.client.EntrySnapshot;
import com.torvelio.core.client.ExternalEntry;
import com.torvelio.core.client.IJSpaceProxyListener;
import com.torvelio.core.client.JSpaceProxyUtil;
import com.torvelio.core.client.OperationTimeoutException;
import com.torvelio.core.client.UpdateModifiers;
import com.torvelio.core.client.action.ProxyActionListener;
import com.torvelio.core.cluster.JSpaceClusteredProxy;
import com.torvelio.support.LeaseHelper;

import java.rmi.RemoteException;

import net.jini.core.entry.Entry;
import net.jini.core.entry.UnusableEntryException;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionException;
import net.jini.space.InternalSpaceException;

/**
 * Subclasses inherit the routed update with retry; this class declares no listener method of its
 * own.
 */
public abstract class AbstractClusterSpaceUpdateActionListener
        implements ProxyActionListener {

    public Object update(JSpaceClusteredProxy cluserdProxy, Entry entry, Transaction txn, long lease, long timeout, int modifiers, boolean isFifo) throws TransactionException,
            UnusableEntryException, RemoteException, InterruptedException {
        // beforeSpaceAction may return a different transaction, and that returned value is used
        // for every attempt.
        txn = cluserdProxy.beforeSpaceAction(txn);
        // One ProxyMethodData is reused across retries, so whatever handleFailedMethod records in
        // it is seen by the next prepareForMethodCall.
        JSpaceClusteredProxy.ProxyMethodData data = new JSpaceClusteredProxy.ProxyMethodData();
        // The loop exits only by returning a result or by an exception, including any thrown from
        // prepareForMethodCall or handleFailedMethod.
        while (true) //operation loop
        {
            //cluster routing handling
            cluserdProxy.prepareForMethodCall(12, 1,
                    txn, entry, data);
            try {
                // The isFifo value arrives in internalUpdate as its triggered flag, which decides
                // whether an UPDATE_OR_WRITE lease proxy is returned.
                return internalUpdate(cluserdProxy, data.space, entry, txn, lease, timeout, data.routingCode, modifiers, isFifo);
            } catch (RemoteException cee) {
                //analyze exception and invalidate proxy if failed
                cluserdProxy.handleFailedMethod(data, txn, cee);
            }
        }
    }


    private Object internalUpdate(JSpaceClusteredProxy clusteredProxy, IRemoteJSpace space, Entry entry, Transaction txn, long lease, long timeout, long routingCode, int modifiers, boolean triggered)
            throws UnusableEntryException, TransactionException, InterruptedException, RemoteException {
        // A non-embedded proxy first checks for an externalizable POJO; when one exists it is sent
        // as is, skipping the permission check, the modifier validation and the packet conversion
        // below.
        if (!clusteredProxy.isEmbedded()) {
            Object ret = JSpaceProxyUtil.getExternalizablePojo(entry);
            if (ret != null) {
                return (Entry) space.update(ret, txn, lease, timeout, modifiers);
            }
        }
        Object pojo = null;
        // Write permission is checked before any packet is built, and the returned SpaceContext
        // travels with both remote update attempts.
        SpaceContext sc = clusteredProxy.checkPermission('W');

        boolean updateOrWrite = UpdateModifiers.isUpdateOrWrite(modifiers);
        // PARTIAL_UPDATE combined with UPDATE_OR_WRITE is rejected before any conversion or remote
        // call.
        if (UpdateModifiers.isPartialUpdate(modifiers) && updateOrWrite) {
            throw new RuntimeException("update modifiers conflict: UPDATE_OR_WRITE cannot be set with PARTIAL_UPDATE");
        }
        boolean returnOnlyUids = false;
        boolean isExternalEntry = false;
        //extract the entry packet object from the entry
        EntryPacket ep;
        // A snapshot already holds its packet. An ExternalEntry also supplies returnOnlyUids and
        // marks the result as external. Any other entry is converted by the proxy.
        if (entry instanceof EntrySnapshot) {
            ep = ((EntrySnapshot) entry).getEntryPacket();
        } else if (entry instanceof ExternalEntry) {
            ExternalEntry ex = (ExternalEntry) entry;
            ep = clusteredProxy.getEntryPacketFromExternalEntry(space, ex, true/*isTakeObj*/, false/*isReadPreparedTemplate*/);
            returnOnlyUids = ex.m_ReturnOnlyUids;
            isExternalEntry = true;
        } else {
            ep = clusteredProxy.getEntryPacketFromEntry(space, entry, true/*isTakeObj*/);
        }

        //mark the packet as sent by the clustered proxy
        ep._isFromClusteredProxy = true;

        IJSpaceProxyListener proxyListener = null;
        AnswerPacket ap;
        try {
            // The liveness listener is created only for a call without a transaction whose timeout
            // is not 0, and only when the proxy is set to verify before take.
            if (clusteredProxy.m_VerifyProxyAliveBeforeTake && txn == null && timeout != 0L) {
                //create a listener used to verify the proxy is alive
                proxyListener = clusteredProxy.createListener(space);
            }

            ap = space.update(ep, txn, lease, timeout, proxyListener, 0, sc, returnOnlyUids, routingCode, modifiers);
        } catch (UnknownTypeException ute) {
            //fill the entry packet with the necessary type descriptor
            clusteredProxy.fillEntryPacket(ep);
            // The same packet is sent again after fillEntryPacket; a second UnknownTypeException
            // is not retried but wrapped as InternalSpaceException.
            try {
                //update with full info
                ap = space.update(ep, txn, lease, timeout, proxyListener, 0, sc, returnOnlyUids, routingCode, modifiers);
            } catch (UnknownTypeException e) {
                throw new InternalSpaceException(e.toString(), e);
            }
        }

        // For UPDATE_OR_WRITE, an answer with neither an entry packet nor a lease proxy is
        // reported as a timeout; a null answer skips this check.
        if (updateOrWrite) {
            if (ap != null && ap.m_EntryPacket == null && ap.m_leaseProxy == null)
                throw new OperationTimeoutException();
            // When triggered and the answer carries a lease proxy, the lease is attached to the
            // space that answered and returned instead of an entry result.
            if (triggered && ap != null && ap.m_leaseProxy != null) {
                LeaseHelper.attach(ap.m_leaseProxy,space);
                return ap.m_leaseProxy;
            }
        }

        // A null answer yields a null packet, which getUpdateResult receives together with the
        // original entry, the flags and the lease.
        EntryPacket result = null;
        if (ap != null)
            result = ap.m_EntryPacket;

        return clusteredProxy._proxyUtil.getUpdateResult(result, entry, isExternalEntry, updateOrWrite, lease, clusteredProxy.isOptimisticLockingEnabled());
    }

}
