/*
 * Writes a batch of entries to the remote space in one call and hands the returned lease contexts
 * back on the action. When a transaction is present, each lease UID is recorded in the proxy's
 * block-entries map with a GCEntry for that transaction. When the modifiers request update-only,
 * update-or-write or partial update, every entry is then pushed into the local cache, only after
 * the remote write has returned.
 */
package com.torvelio.core.client.dcache.action;

import com.torvelio.core.LeaseContext;
import com.torvelio.core.client.AbstractDirectSpaceProxy;
import com.torvelio.core.client.DCacheSpaceImpl;
import com.torvelio.core.client.UpdateModifiers;
import com.torvelio.core.client.action.ProxyActionListener;
import com.torvelio.core.client.action.WriteMultipleProxyAction;

public class DCacheSpaceWriteMultipleActionListener implements
		ProxyActionListener<WriteMultipleProxyAction> {

	@Override
	public void onAction(WriteMultipleProxyAction writeAction)
			throws Exception {
		DCacheSpaceImpl spaceProxy = (DCacheSpaceImpl) writeAction.getSpaceProxy();

		Object[] entries = (Object[]) writeAction.getParam();
		int modifiers = writeAction.getModifiers();
      // If this remote call throws, neither the block-entries map nor the local cache has been
      // touched yet.
      LeaseContext[] leases = ((AbstractDirectSpaceProxy) spaceProxy.getRemoteSpace()).writeMultiple(entries, writeAction.getTransaction(), writeAction.getLease(), modifiers);

            if (writeAction.getTransaction() != null) {
            for (LeaseContext lease : leases) {
					String uid = lease.getUID();
               spaceProxy.getBlockEntries().put(uid, new DCacheSpaceImpl.GCEntry(writeAction.getTransaction()));
            }
		}
		writeAction.setLeaseContext(leases);
		boolean isUpdate = UpdateModifiers.isUpdateOnly(modifiers) ||
				UpdateModifiers.isUpdateOrWrite(modifiers) ||
				UpdateModifiers.isPartialUpdate(modifiers);

		// if Update option used - update the local cache. As this is like write
		// we do it at the end, after proxy got confirmation from the space
		if (isUpdate) {
			for (int i = 0; i < entries.length; i++) {
				// Every entry gets the single action-wide lease rather than a per-entry one.
				spaceProxy.updateLocals(entries[i], writeAction.getTransaction(),
						writeAction.getLease(), 0, modifiers);
			}
		}
	}

}
