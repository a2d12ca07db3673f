/*
 * Updates a remote entry matched by a separate template and, on success, applies the same update
 * to the local space. A version conflict removes the local copies of that uid instead.
 */
package com.torvelio.core.client.dcache.action;

import com.torvelio.core.client.DCacheSpaceImpl;
import com.torvelio.core.client.EntryVersionConflictException;
import com.torvelio.core.client.action.ProxyAction;
import com.torvelio.core.client.action.ProxyActionListener;
import com.torvelio.core.client.action.TwoEntryUpdateProxyAction;

import net.jini.core.entry.Entry;
import net.jini.core.transaction.Transaction;

@SuppressWarnings({"unchecked","rawtypes"})
public class DCacheSpaceTwoEntryUpdateActionListener implements ProxyActionListener {
    public void onAction(TwoEntryUpdateProxyAction action) throws Exception {
        DCacheSpaceImpl spaceProxy = ((DCacheSpaceImpl)action.getSpaceProxy());
        Entry r = null;
        Entry template = action.getTemplate();
        Entry updatedEntry = action.getUpdatedEntry();
        Transaction txn = action.getTransaction();
        long lease = action.getLease();
        long timeout = action.getTimeout();
        try {
            r = spaceProxy.getRemoteSpace().update(template, updatedEntry, txn, lease, timeout);
            // A null result means nothing matched, so the local space is left alone; otherwise the
            // local update uses timeout 0 and the local space's own update modifiers.
            if (r != null)
                spaceProxy.updateLocals(updatedEntry, txn, lease, 0, spaceProxy.getLocalSpace().getUpdateModifiers());
        } catch (EntryVersionConflictException ex) {
            // Delete all other local entries with this uid
            spaceProxy.takeLocals(ex.getUID());
            // The exception is rethrown after cleanup, so no result is set on the action.
            throw ex;
        }

        action.setResult(r);
    }

    public void onAction(ProxyAction action) throws Exception {
        onAction((TwoEntryUpdateProxyAction) action);
    }
}
