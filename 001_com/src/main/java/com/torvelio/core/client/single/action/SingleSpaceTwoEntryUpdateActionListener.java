/*
 * Implements the two-argument update, where a template identifies the stored entry and a second
 * entry supplies the new content. The typed onAction looks up type info from the updated entry and
 * copies the template's identity onto it. It then hands the entry to the inherited internalUpdate
 * with the transaction returned by beforeSpaceAction; the generic onAction just casts and
 * delegates.
 */
package com.torvelio.core.client.single.action;

import com.torvelio.core.DetailedUnusableEntryException;
import com.torvelio.core.client.EntryInfo;
import com.torvelio.core.client.JSpaceProxy;
import com.torvelio.core.client.JSpaceProxyUtil;
import com.torvelio.core.client.TypeTableEntry;
import com.torvelio.core.client.action.ProxyAction;
import com.torvelio.core.client.action.TwoEntryUpdateProxyAction;

import net.jini.core.entry.Entry;
import net.jini.core.transaction.Transaction;

public class SingleSpaceTwoEntryUpdateActionListener extends AbstractSingleSpaceUpdateActionListener{


    
    @Override
    public void onAction(TwoEntryUpdateProxyAction action) throws Exception {
        JSpaceProxy spaceProxy =  (JSpaceProxy) action.getSpaceProxy();
        Transaction txn = spaceProxy.beforeSpaceAction(action.getTransaction());
        Entry updatedEntry = action.getUpdatedEntry();
        Entry template = action.getTemplate();        
        String uid = null;
        // The type info is looked up from updatedEntry and then reused to read the template's
        // identity below.
        TypeTableEntry typeEntry = spaceProxy._proxyUtil.getTypeInfo(updatedEntry);
        
        //Get the type of the entry
        if (typeEntry == null)
            throw new DetailedUnusableEntryException("@deprecated update method was called with unknown type: " + updatedEntry.getClass().getName());
        
        //Get the UID from the template's entry info first, and, if not exists, from the template itself
        boolean uidNotFound = false;
        EntryInfo entryInfo = JSpaceProxyUtil.getEntryInfo(template, typeEntry);
        if( entryInfo != null) {
           // With entry info present, setEntryInfo applies it to updatedEntry, and the plain UID
           // lookup below is not tried.
           if( entryInfo.m_UID != null) {
              JSpaceProxyUtil.setEntryInfo(entryInfo,updatedEntry,typeEntry);
           }
           else {            
              uidNotFound = true;
           }                
        }                
        else {
          uid = JSpaceProxyUtil.getEntryUid(template, typeEntry);
              if( uid != null) {
                  JSpaceProxyUtil.setEntryUid(uid,updatedEntry,typeEntry);
              }
              else{
                 uidNotFound = true;
              }        
        }        
        // Reached when the template has entry info with a null m_UID, or has neither entry info
        // nor a UID; either way nothing is sent to the space.
        if (uidNotFound)
            throw new DetailedUnusableEntryException("@deprecated update method must be called with non-null UID in template: " + template.getClass().getName());
        
        // Lease, timeout, modifiers and the trailing false go to internalUpdate unchanged; its
        // return value, cast to Entry, becomes the action result.
        action.setResult((Entry) internalUpdate(spaceProxy, updatedEntry, txn, action.getLease(), action.getTimeout(), action.getModifiers(),false));
                
        
    }

    @Override
    public void onAction(ProxyAction action) throws Exception {
        onAction((TwoEntryUpdateProxyAction) action);
    }

     
}
