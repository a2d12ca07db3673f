package com.torvelio.core.client.dcache.action;

import com.torvelio.core.LeaseContext;
import com.torvelio.core.LeaseProxy;
import com.torvelio.core.client.DCacheSpaceImpl;
import com.torvelio.core.client.UpdateModifiers;
import com.torvelio.core.client.action.ProxyActionListener;
import com.torvelio.core.client.action.WriteProxyAction;

import java.rmi.RemoteException;

import net.jini.core.lease.Lease;

/**
 * Writes one entry to the remote space, records transactional writes in the block entries and
 * refreshes the local cache for update modifiers.
 */
public class DCacheSpaceWriteActionListener implements
		ProxyActionListener<WriteProxyAction> {

	@Override
	public void onAction(WriteProxyAction writeAction) throws Exception {
		DCacheSpaceImpl spaceProxy = (DCacheSpaceImpl) writeAction.getSpaceProxy();

		Object param = writeAction.getParam();
		int modifiers = writeAction.getModifiers();
		// write the data to the space.
		Lease lease =
				spaceProxy.getRemoteSpace().write(param, writeAction.getTransaction(),
						writeAction.getLease(), writeAction.getTimeout(), modifiers);

		// Only writes under a transaction are recorded against it. Outside a transaction no UID is
		// needed.
		if (writeAction.getTransaction() != null) {
			if (lease == null) {
				// The lease's UID is the key for the transaction record, so a write that returns
				// no lease cannot be tracked and is rejected.
				throw new RemoteException("Working with DCache 'NOWriteLease' should be 'false'");
			}
				String uid = ((LeaseProxy) lease).getUID();
			spaceProxy.getBlockEntries().put(uid, new DCacheSpaceImpl.GCEntry(writeAction.getTransaction()));
		}
		// Outside a transaction the lease may be null. Casting null succeeds, so a null lease
		// context is set.
		writeAction.setLeaseContext((LeaseContext) lease);
		// Any one of the three update modifiers counts as an update.
		boolean isUpdate = UpdateModifiers.isUpdateOnly(modifiers) ||
				UpdateModifiers.isUpdateOrWrite(modifiers) ||
				UpdateModifiers.isPartialUpdate(modifiers);
		// if Update option used - update the local cache. As this is like write
		// we do it at the end, after proxy got confirmation from the space
		if (isUpdate)
			spaceProxy.updateLocals(param, writeAction.getTransaction(), writeAction.getLease(), 0, modifiers);
	}

}
