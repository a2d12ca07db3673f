/*
 * Updates the given entry on the remote space with the action's transaction, lease, timeout and
 * modifiers, then mirrors a successful update locally through updateLocals with a zero timeout. A
 * version conflict removes the conflicting UID locally and rethrows the exception.
 */
package com.torvelio.core.client.dcache.action;

import com.torvelio.core.client.DCacheSpaceImpl;
import com.torvelio.core.client.EntryVersionConflictException;
import com.torvelio.core.client.ExternalEntry;
import com.torvelio.core.client.MetaDataEntry;
import com.torvelio.core.client.UpdateModifiers;
import com.torvelio.core.client.action.ProxyActionListener;
import com.torvelio.core.client.action.UpdateProxyAction;

import java.rmi.RemoteException;

public class DCacheSpaceUpdateActionListener  implements ProxyActionListener<UpdateProxyAction> {
    public void onAction(UpdateProxyAction updateAction) throws Exception {
        DCacheSpaceImpl spaceProxy = (DCacheSpaceImpl) updateAction.getSpaceProxy();
        Object param = updateAction.getParam();
        Object result;
        try {
             result = spaceProxy.getRemoteSpace().update(param, updateAction.getTransaction(), updateAction.getLease(), updateAction.getTimeout(),
                    updateAction.getModifiers());
            // When the remote update returns null, the modifiers include update-or-write, and a
            // transaction is present, the entry's UID is recorded in the proxy's block entries
            // with a GCEntry holding that transaction; the clean listener empties this same map.
            if(result==null && UpdateModifiers.isUpdateOrWrite(updateAction.getModifiers())) {
                if(updateAction.getTransaction()!=null){
                    String uid;
                    // The UID comes from an ExternalEntry's m_UID or from a MetaDataEntry's entry
                    // info; any other parameter type throws RemoteException before anything is
                    // recorded.
                    if (param instanceof ExternalEntry)
                        uid = ((ExternalEntry) param).m_UID;
                    else if (param instanceof MetaDataEntry)
                        uid = ((MetaDataEntry) param).__getEntryInfo().m_UID;
                    else
                        throw new RemoteException("Working with DCache no EntryInfo returned'");
                    spaceProxy.getBlockEntries().put(uid, new DCacheSpaceImpl.GCEntry(updateAction.getTransaction()));
                }

            }
            // After any block-entry registration above, a null result sets null on the action and
            // returns without touching the local copies.
            if (result == null) {
                updateAction.setResult(null);
                return;
            }
            spaceProxy.updateLocals(param, updateAction.getTransaction(), updateAction.getLease(), 0, updateAction.getModifiers());
        }catch (EntryVersionConflictException ex){
            String uid =ex.getUID();
            spaceProxy.takeLocals(uid);
            throw ex;
        }
        updateAction.setResult(result);


    }
}
