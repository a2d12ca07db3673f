/*
 * Updates several entries in the remote space, then reconciles the local space entry by entry from
 * the returned array and hands that array back unchanged as the action's result.
 */
package com.torvelio.core.client.dcache.action;

import com.torvelio.core.client.DCacheSpaceImpl;
import com.torvelio.core.client.EntryVersionConflictException;
import com.torvelio.core.client.action.ProxyAction;
import com.torvelio.core.client.action.ProxyActionListener;
import com.torvelio.core.client.action.UpdateMultipleProxyAction;

import net.jini.core.entry.Entry;

@SuppressWarnings({"unchecked","rawtypes"})
public class DCacheSpaceUpdateMultipleActionListener implements ProxyActionListener {
    public void onAction(UpdateMultipleProxyAction action) throws Exception {
        DCacheSpaceImpl spaceProxy = (DCacheSpaceImpl)action.getSpaceProxy();
        Entry[] entries = (Entry[])action.getParam();
        long[] leases = action.getLeases();
        Object[] result = spaceProxy.getRemoteSpace().updateMultiple(entries, action.getTransaction(), leases, action.getModifiers());
        // Index i of the result matches entries[i] and leases[i]. With results [x, null,
        // conflict], entry 0 is updated locally, entry 1 is skipped and the uid of entry 2 is
        // taken from the local space.
        for (int i = 0; i < result.length; i++) {
            if (result[i] == null)
                continue;
            if (!(result[i] instanceof Exception)) {
                // Unlike the single update, this passes the action's own modifiers to the local
                // update.
                spaceProxy.updateLocals(entries[i], action.getTransaction(), leases[i], 0, action.getModifiers());
                continue;
            }
            if (!(result[i] instanceof EntryVersionConflictException))
                continue;
            EntryVersionConflictException ex = (EntryVersionConflictException) result[i];
            // Delete all other local entries with this uid
            spaceProxy.takeLocals(ex.getUID());
        }
        action.setResult(result);
    }

    public void onAction(ProxyAction action) throws Exception {
        onAction((UpdateMultipleProxyAction)action);
    }
}
