/*
 * Batch counterpart of the single-write listener: it writes an Entry array through the remote
 * space's writeMultiple and stores the whole lease array on the action. Under a transaction, each
 * returned lease's UID is mapped in the block-entries table to a GCEntry for that transaction.
 */
package com.torvelio.core.client.dcache.action;

import com.torvelio.core.LeaseProxy;
import com.torvelio.core.client.DCacheSpaceImpl;
import com.torvelio.core.client.action.ProxyAction;
import com.torvelio.core.client.action.ProxyActionListener;
import com.torvelio.core.client.action.WriteMultipleProxyAction;

import net.jini.core.entry.Entry;
import net.jini.core.lease.Lease;

public class DCacheSpaceWriteMultipleActionListener implements ProxyActionListener {

    public void onAction(WriteMultipleProxyAction proxyAction)
            throws Exception {
        DCacheSpaceImpl spaceImpl = (DCacheSpaceImpl) proxyAction.getSpaceProxy();
        Entry[] entries = (Entry[]) proxyAction.getParam();

        Lease[] leases = spaceImpl.getRemoteSpace().writeMultiple(entries, proxyAction.getTransaction(), proxyAction.getLease());

        if (proxyAction.getTransaction() != null) {
            // Each lease is cast to LeaseProxy to get its UID, and every entry of one batch gets a
            // GCEntry for the same transaction.
            for (int i = 0; i < leases.length; i++) {
                String uid = ((LeaseProxy) leases[i]).getUID();
                spaceImpl.getBlockEntries().put(uid, new DCacheSpaceImpl.GCEntry(proxyAction.getTransaction()));
            }
        }

        proxyAction.setLeaseContext(leases);
    }

    public void onAction(ProxyAction proxyAction)
            throws Exception {
        onAction((WriteMultipleProxyAction) proxyAction);
    }
}
