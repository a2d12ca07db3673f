/*
 * Sends a batch update to the remote space, then brings the local cache in line with the result
 * for each entry. A version-conflict result evicts the cached copy by the UID the exception
 * carries. A non-exception result refreshes the local copy with the entry and lease at the same
 * index. Null results and other exceptions leave the cache untouched, and the raw result array is
 * stored on the action as the remote call returned it.
 */
package com.torvelio.core.client.dcache.action;

import com.torvelio.core.client.DCacheSpaceImpl;
import com.torvelio.core.client.EntryVersionConflictException;
import com.torvelio.core.client.action.ProxyActionListener;
import com.torvelio.core.client.action.UpdateMultipleProxyAction;

public class DCacheSpaceUpdateMultipleActionListener implements
		ProxyActionListener<UpdateMultipleProxyAction> {
	@Override
	@SuppressWarnings({ "unchecked" })
	public void onAction(UpdateMultipleProxyAction updateAction)
			throws Exception {
		DCacheSpaceImpl spaceProxy = (DCacheSpaceImpl) updateAction.getSpaceProxy();

		Object[] entries = (Object[]) updateAction.getParam();
		long[] leases = updateAction.getLeases();

		Object[] updateRes = null;
		// update the data in the space.
      updateRes = spaceProxy.getRemoteSpace().updateMultiple(entries, updateAction.getTransaction(),
              leases, updateAction.getModifiers());

		// process updateMultiple results
		for (int i = 0; i < updateRes.length; i++) {
			// A null slot gets no cache change at all.
			if (updateRes[i] != null)
			{
				if (updateRes[i] instanceof Exception) {
					// version conflict
					if (updateRes[i] instanceof EntryVersionConflictException) {
						// clean cache
						spaceProxy.takeLocals(
								((EntryVersionConflictException) updateRes[i]).getUID());
					}
				} else // updated ok
				{
					// Index i pairs each result with the entry and lease sent at that position, so
					// this relies on the result array lining up with entries and leases.
					spaceProxy.updateLocals(entries[i], updateAction.getTransaction(), leases[i], 0,
							updateAction.getModifiers());
				}
			}
		}
		updateAction.setResult(updateRes);
	}

}
