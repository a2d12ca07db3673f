/*
 * Writes one entry to the remote space behind a DCacheSpaceImpl proxy and stores the returned
 * lease on the action. When a transaction is present, the lease's UID is recorded in the proxy's
 * block-entries map, paired with a GCEntry for that transaction.
 */
package com.torvelio.core.client.dcache.action;

import com.torvelio.core.LeaseContext;
import com.torvelio.core.LeaseProxy;
import com.torvelio.core.client.DCacheSpaceImpl;
import com.torvelio.core.client.action.ProxyAction;
import com.torvelio.core.client.action.ProxyActionListener;
import com.torvelio.core.client.action.WriteProxyAction;

import java.rmi.RemoteException;

public class DCacheSpaceWriteActionListener implements ProxyActionListener {

    public void onAction(WriteProxyAction proxyAction)
            throws Exception {
        DCacheSpaceImpl spaceImpl = (DCacheSpaceImpl) proxyAction.getSpaceProxy();
        Object entry = proxyAction.getParam();

        LeaseContext lease = spaceImpl.getRemoteSpace().write(entry,
                proxyAction.getTransaction(),
                proxyAction.getLease(),
                proxyAction.getTimeout(),
                proxyAction.getModifiers());

        // Only transactional writes are tracked. A null lease gives no UID to record, so the write
        // is reported as a RemoteException instead.
        if (proxyAction.getTransaction() != null) {
            if (lease == null)
                throw new RemoteException("Working with DCache 'NOWriteLease' should be 'false'");
            String uid = ((LeaseProxy) lease).getUID();
            spaceImpl.getBlockEntries().put(uid, new DCacheSpaceImpl.GCEntry(proxyAction.getTransaction()));
        }

        proxyAction.setLeaseContext(lease);
    }

    /**
     * Generic dispatch point; the cast fails with ClassCastException for any action that is not a
     * WriteProxyAction.
     */
    public void onAction(ProxyAction proxyAction)
            throws Exception {
        onAction((WriteProxyAction) proxyAction);
    }
}
