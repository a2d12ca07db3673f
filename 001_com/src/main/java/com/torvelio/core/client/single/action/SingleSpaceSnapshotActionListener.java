/*
 * Takes a snapshot of an entry or template on a single space. The object is converted to a packet
 * and passed to the remote snapshot call. The caller gets back an EntrySnapshot over that packet,
 * or the ExternalEntry itself when the input was one.
 */
package com.torvelio.core.client.single.action;

import com.torvelio.core.EntryPacket;
import com.torvelio.core.client.EntrySnapshot;
import com.torvelio.core.client.ExternalEntry;
import com.torvelio.core.client.JSpaceProxy;
import com.torvelio.core.client.action.ProxyAction;
import com.torvelio.core.client.action.ProxyActionListener;
import com.torvelio.core.client.action.SnapshotProxyAction;

import net.jini.core.entry.Entry;
import net.jini.core.entry.UnusableEntryException;
import net.jini.core.transaction.Transaction;
import net.jini.space.InternalSpaceException;

/**
 * Action listener for Single space proxy snapshot method.
 * 
 *
 */
public class SingleSpaceSnapshotActionListener implements ProxyActionListener {
	public void onAction(SnapshotProxyAction action) throws Exception {
		JSpaceProxy spaceProxy = (JSpaceProxy) action.getSpaceProxy();
		// get the entry from the user
		Entry entry = (Entry) action.getParam();
		// No transaction is taken from the action: null is passed through beforeSpaceAction, and
		// the returned value is not used afterwards.
		Transaction txn = null;
		txn = spaceProxy.beforeSpaceAction(txn);
		EntryPacket ep = null;

		if (entry == null)
			throw new NullPointerException(
					"Cannot accept null Entry/Template.");
		// convert the entry to an EntryPacket
		ep = spaceProxy.getEntryPacketFromEntry(spaceProxy.getRemoteJSpace(),
				entry, false, true);
		// An UnusableEntryException from the space becomes InternalSpaceException; other
		// exceptions propagate unchanged.
		try {
			spaceProxy.getRemoteJSpace().snapshot(ep);
		} catch (UnusableEntryException e) {
			throw new InternalSpaceException(e.toString(), e);
		}

		// set entry only if not ExternalEntry
		if (!(entry instanceof ExternalEntry))
			entry = new EntrySnapshot(ep);

		action.setResult(entry);
	}

	public void onAction(ProxyAction action) throws Exception {
		this.onAction((SnapshotProxyAction) action);
	}
}
