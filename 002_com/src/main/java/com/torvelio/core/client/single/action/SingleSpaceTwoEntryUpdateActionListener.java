/*
 * Carries out a two-argument update on a single space. The handler copies the template's UID onto
 * the updated entry, passes that entry to the inherited internalUpdate, and stores its return
 * value as the action result. The UID comes from the template's EntryInfo when one exists, and
 * otherwise from the UID field read through JSpaceProxyUtil. If the UID is missing either way,
 * DetailedUnusableEntryException is thrown before any remote call is made.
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

/** Default single space two-entries update action listener.
 */
public class SingleSpaceTwoEntryUpdateActionListener extends AbstractSingleSpaceUpdateActionListener {

    public void onAction(TwoEntryUpdateProxyAction twoEntryUpdateAction) throws Exception {
        JSpaceProxy spaceProxy= (JSpaceProxy) twoEntryUpdateAction.getSpaceProxy();
        // The transaction is resolved through the proxy first, so internalUpdate receives the
        // transaction the proxy returns rather than the raw one carried by the action.
        Transaction transaction= spaceProxy.beforeSpaceAction(twoEntryUpdateAction.getTransaction());
        Entry updatedEntry = twoEntryUpdateAction.getUpdatedEntry();
        Entry template= twoEntryUpdateAction.getTemplate();

		// Type info is looked up from the updated entry, and that same TypeTableEntry is then used
		// to read the template's UID. The template must therefore fit the updated entry's type
		// layout.
		TypeTableEntry tte = spaceProxy._proxyUtil.getTypeInfo(updatedEntry);
		if (tte == null)
			throw new DetailedUnusableEntryException("@deprecated update method was called with unknown type: " + updatedEntry.getClass().getName());
		boolean absentUid=false;
		// if we have EntryInfo in the template
		EntryInfo ei = spaceProxy._proxyUtil.getEntryInfo(template, tte);
		if (ei != null)
		{
			// An EntryInfo whose UID is null counts as a missing UID. Otherwise the whole
			// EntryInfo, UID included, is copied onto the updated entry.
			if (ei.m_UID == null){
                absentUid=true;
			}else
				spaceProxy._proxyUtil.setEntryInfo(ei, updatedEntry, tte);
		}
		else
		{
			String eUid = JSpaceProxyUtil.getEntryUid(template, tte);
			if (eUid != null)
				JSpaceProxyUtil.setEntryUid(eUid, updatedEntry, tte);
			else
				absentUid=true;
		}

		if (absentUid)
			throw new DetailedUnusableEntryException("@deprecated update method must be called " +
					"with non-null UID in template: " + template.getClass().getName());

		// The template itself is not passed on; only the UID copied onto updatedEntry links this
		// update to the stored entry.
		Entry result= (Entry) internalUpdate( spaceProxy,updatedEntry,
                                                transaction,
                                                twoEntryUpdateAction.getLease(),
                                                twoEntryUpdateAction.getTimeout(),
                                                twoEntryUpdateAction.getModifiers(),false);

        twoEntryUpdateAction.setResult(result);
    }

    /**
     * Generic entry point; any action that is not a TwoEntryUpdateProxyAction fails here with
     * ClassCastException.
     */
    public void onAction(ProxyAction action) throws Exception {
        onAction((TwoEntryUpdateProxyAction) action);
    }
}
