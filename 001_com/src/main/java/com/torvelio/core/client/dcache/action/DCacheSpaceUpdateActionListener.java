/*
 * Updates an entry in the remote space and mirrors a successful update in the local space. Under a
 * transaction, an update-or-write that returns null also records the entry's uid with that
 * transaction in the proxy's block-entries map. A version conflict drops the local copies of the
 * uid and is rethrown.
 */
package com.torvelio.core.client.dcache.action;

import com.torvelio.core.client.DCacheSpaceImpl;
import com.torvelio.core.client.EntryVersionConflictException;
import com.torvelio.core.client.ExternalEntry;
import com.torvelio.core.client.MetaDataEntry;
import com.torvelio.core.client.UpdateModifiers;
import com.torvelio.core.client.action.ProxyAction;
import com.torvelio.core.client.action.ProxyActionListener;
import com.torvelio.core.client.action.UpdateProxyAction;

import java.rmi.RemoteException;

@SuppressWarnings({"unchecked","rawtypes"})
public class DCacheSpaceUpdateActionListener implements ProxyActionListener {
    public void onAction(UpdateProxyAction action) throws Exception {
        DCacheSpaceImpl spaceProxy = ((DCacheSpaceImpl)action.getSpaceProxy());
        Object updatedEntry = action.getParam();
        Object result = null;
        try {
            result = spaceProxy.getRemoteSpace().update(updatedEntry, action.getTransaction(), action.getLease(), action.getTimeout(), action.getModifiers());

            // block the entry only when nothing was returned for update-or-write under a transaction
            if (result == null && UpdateModifiers.isUpdateOrWrite(action.getModifiers()) && action.getTransaction() != null) {
                // The uid comes from the entry itself, either the m_UID field of an ExternalEntry
                // or the entry info of a MetaDataEntry; any other type raises RemoteException.
                String uid = null;
                if (updatedEntry instanceof ExternalEntry)
                    uid =((ExternalEntry)updatedEntry).m_UID;
                else if (updatedEntry instanceof MetaDataEntry)
                    uid = ((MetaDataEntry)updatedEntry).__getEntryInfo().m_UID;
                else
                    throw new RemoteException("Working with DCache no EntryInfo returned'");
                // Blocking happens before the null check below, so the action still ends with a
                // null result.
                spaceProxy.getBlockEntries().put(uid, new DCacheSpaceImpl.GCEntry(action.getTransaction()));
            }

            // Without a transaction or without the update-or-write modifier, a null result just
            // returns null and nothing local changes.
            if (result == null){
                action.setResult(null);
                return; // entry not found.
            }
            //update local
            spaceProxy.updateLocals(updatedEntry, action.getTransaction(), action.getLease(), 0, spaceProxy.getLocalSpace().getUpdateModifiers());
        } catch (EntryVersionConflictException ex) {
            // Delete all other local entries with this uid
            spaceProxy.takeLocals(ex.getUID());
            throw ex;
        }

        action.setResult(result);
    }

    public void onAction(ProxyAction action) throws Exception {
        onAction((UpdateProxyAction) action);
    }
}
