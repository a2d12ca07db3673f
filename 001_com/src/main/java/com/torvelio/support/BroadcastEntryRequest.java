/*
 * A broadcast operation that also carries a space Entry; the base class keeps the operation type,
 * request id, transaction and control.
 */
package com.torvelio.support;

import com.torvelio.core.cluster.BroadcastTarget;
import com.torvelio.core.cluster.JSpaceClusteredProxy;

import net.jini.core.entry.Entry;
import net.jini.core.transaction.Transaction;

/**
 * Broadcast operation that carries a space Entry
 */
public class BroadcastEntryRequest extends BroadcastOperation {

	private Entry entry;
	
	public BroadcastEntryRequest(int op, int requestId, Transaction txn, Entry entry, JSpaceClusteredProxy.BroadcastControl control) {
		super(op, requestId, txn, control);
		this.entry = entry;
	}

	@Override
	public BroadcastEntryRequest withTarget(BroadcastTarget target) {
		// Builds a new request instead of retargeting this one, so every target gets its own
		// object; all copies share the same Entry reference.
		final BroadcastEntryRequest request = new BroadcastEntryRequest(requestType, requestId, transaction, entry, control);
		request.setTarget(target);
		return request;
	}

	public Entry getEntry() { return entry; }
}
