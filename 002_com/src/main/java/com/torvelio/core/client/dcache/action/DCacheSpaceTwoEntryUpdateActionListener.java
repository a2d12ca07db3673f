/*
 * Updates the entry matching the template to updatedEntry on the remote space, and on success
 * applies the same update to the local copies with the action's transaction, lease and modifiers
 * but a zero timeout. On EntryVersionConflictException the UID named by the exception is removed
 * locally and the exception is rethrown.
 */
package com.torvelio.core.client.dcache.action;

import com.torvelio.core.client.DCacheSpaceImpl;
import com.torvelio.core.client.EntryVersionConflictException;
import com.torvelio.core.client.action.ProxyActionListener;
import com.torvelio.core.client.action.TwoEntryUpdateProxyAction;

import net.jini.core.entry.Entry;
import net.jini.core.transaction.Transaction;

public class DCacheSpaceTwoEntryUpdateActionListener implements ProxyActionListener<TwoEntryUpdateProxyAction> {
    public void onAction(TwoEntryUpdateProxyAction twoEntryUpdateAction) throws Exception {
        DCacheSpaceImpl spaceProxy = (DCacheSpaceImpl) twoEntryUpdateAction.getSpaceProxy();
        Entry template = twoEntryUpdateAction.getTemplate();
        Entry updatedEntry = twoEntryUpdateAction.getUpdatedEntry();
        Transaction txn = twoEntryUpdateAction.getTransaction();
        long lease = twoEntryUpdateAction.getLease();
        long timeout = twoEntryUpdateAction.getTimeout();

        Entry result = null;
        try {
            // A null result means the remote update matched nothing; the local copies are left
            // untouched and null is set on the action.
            result = spaceProxy.getRemoteSpace().update(template, updatedEntry, txn, lease, timeout);
            if (result != null)
                spaceProxy.updateLocals(updatedEntry, txn, lease, 0, twoEntryUpdateAction.getModifiers());
        }catch (EntryVersionConflictException ex){
            String uid =ex.getUID();
            spaceProxy.takeLocals(uid);
            throw ex;
        }

        twoEntryUpdateAction.setResult(result);

    }
}
