/*
 * Replaces a matching entry in a clustered space with a new one and stores the server's reply on a
 * ReplaceProxyAction. onAction prepares the target member through prepareForMethodCall and calls
 * internalReplace in a loop, handing each RemoteException to handleFailedMethod before trying
 * again. internalReplace turns the template and new entry into EntryPackets, choosing the
 * conversion by whether each is an EntrySnapshot, an ExternalEntry (template only) or a plain
 * Entry. It then calls replace on the remote space and rebuilds the first element of the reply
 * into an entry of the template's class. If the server reports an unknown type, both packets are
 * filled and the replace is sent one more time.
 */
package com.torvelio.core.cluster.action;

import com.mileren.util.ClassUtils;
import com.torvelio.core.EntryPacket;
import com.torvelio.core.IRemoteJSpace;
import com.torvelio.core.SpaceContext;
import com.torvelio.core.TemplatePacket;
import com.torvelio.core.UnknownTypeException;
import com.torvelio.core.client.EntrySnapshot;
import com.torvelio.core.client.ExternalEntry;
import com.torvelio.core.client.action.ProxyAction;
import com.torvelio.core.client.action.ProxyActionListener;
import com.torvelio.core.client.action.ReplaceProxyAction;
import com.torvelio.core.cluster.JSpaceClusteredProxy;

import java.rmi.RemoteException;

import net.jini.core.entry.Entry;
import net.jini.core.entry.UnusableEntryException;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionException;
import net.jini.space.InternalSpaceException;

public class ClusterSpaceReplaceActionListener implements ProxyActionListener {

	public void onAction(ReplaceProxyAction replaceAction) throws Exception {
        // Requires a JSpaceClusteredProxy behind the action.
        JSpaceClusteredProxy spaceProxy = (JSpaceClusteredProxy) replaceAction.getSpaceProxy();

        //check transaction
        Transaction transaction = spaceProxy.beforeSpaceAction(replaceAction.getTransaction());


        Entry newEntry = replaceAction.getNewEntry();
        Entry template = replaceAction.getTemplate();

        // Reused on every retry; prepareForMethodCall refreshes its rj and localXtnLeaseTime
        // before each attempt.
        JSpaceClusteredProxy.ProxyMethodData pmd = new JSpaceClusteredProxy.ProxyMethodData();
        while (true) {
            // Prepared with the new entry, not the template.
            spaceProxy.prepareForMethodCall(12, 1,
                    transaction, newEntry, pmd);

            try {
                // The remote space and local transaction lease time come from pmd as set by the
                // prepareForMethodCall just above.
                Object[] result = internalReplace(spaceProxy, pmd.rj, template,
                                                                 newEntry, transaction,
                                                                 replaceAction.getLease(), pmd.localXtnLeaseTime);
                replaceAction.setResult(result);
                // Leaves the loop only on success; any exception other than RemoteException
                // propagates out of onAction.
                return;
            } catch (RemoteException ex) {
                spaceProxy.handleFailedMethod(pmd, transaction, ex);
            } // catch


        } // while
    }

    /**
     * Returns null when the server returns null, otherwise the server's array with element 0
     * replaced by a usable entry.
     */
    private Object[] internalReplace(JSpaceClusteredProxy spaceProxy, IRemoteJSpace rj, Entry template, Entry newEntry,
                                     Transaction transaction,
                                     long lease, long localXtnLeaseTime) throws TransactionException, UnusableEntryException, RemoteException {
        EntryPacket templatePacket = null;
        EntryPacket entryPacket = null;
        // Checked here, after prepareForMethodCall has already run with the null entry.
        if (newEntry == null) {
            throw new java.lang.IllegalArgumentException(
                    "Cannot update null Entry");
        }

        // The SpaceContext from the permission check is passed to both replace attempts below.
        final SpaceContext sc = spaceProxy.checkPermission('W');
        // Both flags change only for an ExternalEntry template and later shape the request and the
        // conversion of the reply.
        boolean returnOnlyUid = false;
        boolean isExternalEntry = false;

        // Snapshots already hold a packet, so no conversion through the remote space is needed.
        if (template instanceof EntrySnapshot) {
            templatePacket = ((EntrySnapshot) template).getEntryPacket();
        } else if (template instanceof ExternalEntry) {
            ExternalEntry ee = (ExternalEntry) template;
            // Converted as a template and not atomically, and its m_ReturnOnlyUids setting is
            // passed to the server.
            templatePacket = spaceProxy.getEntryPacketFromExternalEntry(rj, ee, true /*template*/ , false /*atomic*/);
            returnOnlyUid = ee.m_ReturnOnlyUids;
            isExternalEntry = true;

            // Extended external entries have their packet reordered and assigned, which requires
            // the packet built above to be a TemplatePacket.
            if (ee.isExtended()) {
                // Order and assign
                spaceProxy._proxyUtil.orderAndAssign(ee, (TemplatePacket) templatePacket);
            }
        } else {
            // Any other template, including null, goes through the generic conversion as a
            // template.
            templatePacket = spaceProxy.getEntryPacketFromEntry(rj, template, true /*template*/);
        }

        // Only a snapshot or a plain Entry is expected for the new entry; an ExternalEntry gets no
        // special handling here.
        if (newEntry instanceof EntrySnapshot) {
            entryPacket = ((EntrySnapshot) newEntry).getEntryPacket();
        } else {
            entryPacket = spaceProxy.getEntryPacketFromEntry(rj, newEntry, false /*template*/);
        }

        try {
            // The template, new entry, transaction, lease and context are all sent in one remote
            // call.
            Object[] result = rj.replace(templatePacket, entryPacket, transaction,
                    lease, sc, returnOnlyUid,
                    localXtnLeaseTime);

            // A null reply means no match; otherwise result[0] is the server's EntryPacket,
            // rebuilt as an external entry when the template was one, and using the template's
            // class.
            if (result == null)
                return null;

            // set the new entry returned by the server
            result[0] = spaceProxy._proxyUtil.getEntry((EntryPacket) result[0], isExternalEntry, spaceProxy.isOptimisticLockingEnabled(), rj, ClassUtils.getClass(template));

            return result;
        } catch (UnusableEntryException ex) {
            // Unusable entries are rethrown as InternalSpaceException rather than as the declared
            // UnusableEntryException.
            throw new InternalSpaceException(ex.toString(), ex);
        } catch (UnknownTypeException e) {
            // class not found exceptions ..
            spaceProxy.fillEntryPacket(entryPacket);
            spaceProxy.fillEntryPacket(templatePacket);

            // Retried exactly once after both packets are filled; a second UnknownTypeException or
            // an UnusableEntryException is wrapped in InternalSpaceException instead of retried.
            try {
                Object[] result =

                        rj.replace(templatePacket, entryPacket, transaction,
                                lease, sc, returnOnlyUid,
                                localXtnLeaseTime);

                if (result == null)
                    return null;

                // set the new entry returned by the server
                result[0] = spaceProxy._proxyUtil.getEntry((EntryPacket) result[0], isExternalEntry, spaceProxy.isOptimisticLockingEnabled(), rj, ClassUtils.getClass(template));

                return result;

            } catch (UnusableEntryException ex) {
                throw new InternalSpaceException(ex.toString(), ex);
            } catch (UnknownTypeException ex) {
                throw new InternalSpaceException(ex.toString(), ex);
            } // catch
        } // catch

    }

    /**
     * Dispatch entry point; anything other than a ReplaceProxyAction raises ClassCastException.
     */
    public void onAction(ProxyAction action) throws Exception {
        onAction((ReplaceProxyAction) action);
    }
}
