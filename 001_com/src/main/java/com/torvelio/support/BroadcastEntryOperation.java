/*
 * Broadcast operation that adds an entry and a timeout to the request type, id, transaction and
 * control kept by BroadcastOperation, and can be cloned once per target with withTarget.
 */
package com.torvelio.support;

import com.torvelio.core.cluster.BroadcastTarget;
import com.torvelio.core.cluster.JSpaceClusteredProxy;

import net.jini.core.entry.Entry;
import net.jini.core.transaction.Transaction;

/**
 * Broadcast operation that carries an entry and a timeout.
 */
@SuppressWarnings("serial")
public class BroadcastEntryOperation extends BroadcastOperation{
	private Entry entry;
	private long timeout;

	public BroadcastEntryOperation(int requestType, int requestId, Transaction transaction, Entry entry, long timeout, JSpaceClusteredProxy.BroadcastControl control){
		super(requestType, requestId, transaction, control);
		this.entry = entry;
		this.timeout = timeout;
	}
	
	/** returns a copy of this operation bound to the given target */
	public BroadcastEntryOperation withTarget(BroadcastTarget target){
		// The copy shares the same entry and transaction references and leaves this operation's
		// own target unchanged, so one operation can serve as the template for many targets.
		BroadcastEntryOperation op = new BroadcastEntryOperation(requestType, requestId, transaction, entry, timeout, control);
		op.setTarget(target);
		return op;
	}
	
	public Entry getEntry(){
		return entry;
	}
	
	public long getTimeout(){
		return timeout;
	}
	
}
