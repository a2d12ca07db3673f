/*
 * Handles the two-entry update form. The UID found in a template entry is copied onto the updated
 * entry, which is then passed to the shared update routine, and its outcome is stored on the
 * action. If the updated entry's type is unknown, or no UID can be found in the template, a
 * DetailedUnusableEntryException is thrown before the update is called.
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

public class ClusterSpaceTwoEntryUpdateActionListener extends AbstractClusterSpaceUpdateActionListener {
	public void onAction(TwoEntryUpdateProxyAction twoEntryUpdateAction) throws Exception {
		JSpaceClusteredProxy spaceProxy = (JSpaceClusteredProxy)twoEntryUpdateAction.getSpaceProxy();
		Transaction transaction = spaceProxy.beforeSpaceAction(twoEntryUpdateAction.getTransaction());
		
		Entry updatedEntry = twoEntryUpdateAction.getUpdatedEntry();
		Entry template = twoEntryUpdateAction.getTemplate();
		
		TypeTableEntry tte =  spaceProxy._proxyUtil.getTypeInfo(updatedEntry);
		if (tte == null)
			throw new DetailedUnusableEntryException("@deprecated update method was called with unknown type: "+updatedEntry.getClass().getName());
		// When getEntryInfo yields info, its UID is copied through setEntryInfo; otherwise the UID
		// is read directly from the template with getEntryUid. A null UID on either route sets
		// absentUid.
		EntryInfo tmplInfo = spaceProxy._proxyUtil.getEntryInfo(template, tte);
		boolean absentUid = false;
		if (tmplInfo != null)
			if (tmplInfo.m_UID != null)
				spaceProxy._proxyUtil.setEntryInfo(tmplInfo, updatedEntry, tte);
			else
				absentUid = true;
		else {
			String uid = JSpaceProxyUtil.getEntryUid(template, tte);
			if (uid != null)
				JSpaceProxyUtil.setEntryUid(uid, updatedEntry, tte);
			else
				absentUid = true;
		}
		if (absentUid)
			throw new DetailedUnusableEntryException("@deprecated update method must be called with non-null UID in template: "+template.getClass().getName());
		
		// The last argument, which the single-entry update fills from the externalizable check, is
		// false here.
		Entry result = (Entry)update(spaceProxy, updatedEntry, transaction, twoEntryUpdateAction.getLease(), twoEntryUpdateAction.getTimeout(), twoEntryUpdateAction.getModifiers(), false, false);
		
		twoEntryUpdateAction.setResult(result);				
	}

	public void onAction(ProxyAction action) throws Exception {
		onAction((TwoEntryUpdateProxyAction)action);
	}

}
