package com.torvelio.support;

import com.torvelio.core.cluster.BroadcastTarget;
import com.torvelio.core.cluster.JSpaceClusteredProxy;

import net.jini.core.entry.Entry;
import net.jini.core.transaction.Transaction;

/**
 * This class encapsulates a broadcast space operation that passes Entry as
 * value.
 * 
 * @see com.torvelio.support.BroadcastOperation
 */
public class BroadcastEntryOperation2 extends BroadcastOperation {
	/** Value argument that is passed as a parameter in a space operation */
	private Entry entry;

	/**
	 * Constructor.
	 * 
	 * @param requestType
	 *            type of the space operation
	 * @param requestID
	 *            request ID.
	 * @param transaction
	 *            the transaction
	 * @param entry
	 *            entry passed to the space operation
	 * @param bt
	 *            BroadcastControl of the broadcast
	 */
	public BroadcastEntryOperation2(int requestType, int requestID,
			Transaction transaction, Entry entry,
			JSpaceClusteredProxy.BroadcastControl bt) {
		super(requestType, requestID, transaction, bt);
		this.entry = entry;
	}

	/**
	 * Returns a new operation bound to the given target and leaves this one unchanged, so the same
	 * request can be sent to several targets. The entry and transaction references are shared, not
	 * copied.
	 */
	public BroadcastEntryOperation2 withTarget(BroadcastTarget target) {
		BroadcastEntryOperation2 tmp=new BroadcastEntryOperation2(requestType,requestId,transaction,entry,control);
		tmp.setTarget( target );
		return tmp;
	}

	/**
	 * Gets the entry value.
	 * 
	 * @return the entry
	 */
	public Entry getEntry() {
		return entry;
	}
}
