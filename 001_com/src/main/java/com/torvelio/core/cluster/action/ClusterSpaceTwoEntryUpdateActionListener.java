/*
 * Updates an entry found through a separate template: the identity read from the template is
 * copied onto the new entry, which then goes through the update method inherited from
 * AbstractClusterSpaceUpdateActionListener. The type info of the new entry, not of the template,
 * is used both to read the identity and to write it.
 */
package com.torvelio.core.cluster.action;

import com.torvelio.core.DetailedUnusableEntryException;
import com.torvelio.core.client.EntryInfo;
import com.torvelio.core.client.JSpaceProxyUtil;
import com.torvelio.core.client.TypeTableEntry;
import com.torvelio.core.client.action.ProxyAction;
import com.torvelio.core.client.action.TwoEntryUpdateProxyAction;
import com.torvelio.core.cluster.JSpaceClusteredProxy;

import net.jini.core.entry.Entry;
import net.jini.core.transaction.Transaction;

/**
 * Cluster Proxy action listener for the following operations: TWO_ENTRY_UPDATE.
 */

public class ClusterSpaceTwoEntryUpdateActionListener extends AbstractClusterSpaceUpdateActionListener {

	public void onAction(TwoEntryUpdateProxyAction action) throws Exception {
		JSpaceClusteredProxy clusterProxy=(JSpaceClusteredProxy)action.getSpaceProxy();

		Transaction txn = clusterProxy.beforeSpaceAction(action.getTransaction());
		Entry updatedEntry = action.getUpdatedEntry();
		Entry tmpl = action.getTemplate();
		
        TypeTableEntry typeTableEntry = clusterProxy._proxyUtil.getTypeInfo(updatedEntry);
        // An unregistered type for the new entry stops the call before the template is inspected.
        if (typeTableEntry == null)
            throw new DetailedUnusableEntryException(
                    "@deprecated update method was called with unknown type: " + updatedEntry.getClass().getName());

		String uid = null;
		boolean success = true;
		EntryInfo entryInfo = JSpaceProxyUtil.getEntryInfo(tmpl, typeTableEntry);
		// If the template yields an EntryInfo, that info is copied only when its UID is set;
		// otherwise only the template's UID is read and copied. Either path fails when no UID is
		// found.
		if (entryInfo != null) {
			if (entryInfo.m_UID != null) {
				JSpaceProxyUtil.setEntryInfo(entryInfo, updatedEntry, typeTableEntry);
			} else {
				success = false;
			}
		} else {
			uid = JSpaceProxyUtil.getEntryUid(tmpl, typeTableEntry);
			if (uid != null) {
				JSpaceProxyUtil.setEntryUid(uid, updatedEntry, typeTableEntry);
			} else {
				success = false;
			}
		}
	    
	    // A missing UID is reported with the template's class name, and nothing is sent to the
	    // space.
	    if (!success)
	        throw new DetailedUnusableEntryException(
	                "@deprecated update method must be called with non-null UID in template: " + tmpl.getClass().getName());
	    
		// The template itself is not passed on; only the updated entry, now carrying the copied
		// identity, reaches update, with false as the last argument.
		action.setResult((Entry)update(clusterProxy,updatedEntry,txn,
                action.getLease(),action.getTimeout(),action.getModifiers(),false));
        
	}

	public void onAction(ProxyAction action) throws Exception {
		onAction((TwoEntryUpdateProxyAction)action);
	}
}
