package com.torvelio.support;

import com.torvelio.core.EntryHolder;

import net.jini.core.transaction.server.ServerTransaction;

/**
 * Processor task for an entry that was written or updated: the dispatcher runs the FIFO scan
 * (when pending) and then matches the waiting templates against the entry.
 */
public class UpdateEvent extends TransactionState
{
	/** the written or updated entry */
	public EntryHolder holder;
	public ServerTransaction transaction;
	/** entry the FIFO scan uses instead of holder, or null */
	public EntryHolder template;
	/** a FIFO scan is to run before matching */
	public boolean pendingFlag;
	/** the event is for an update: FIFO take scan and update matching */
	public boolean ifExists;

	public UpdateEvent(EntryHolder holder, ServerTransaction transaction, boolean pendingFlag, EntryHolder template)
	{
		super(null, holder, transaction, 0L);
		this.holder = holder;
		this.transaction = transaction;
		this.pendingFlag = pendingFlag;
		this.template = template;
	}

	public void clear()
	{
		super.clear();
		holder = null;
		transaction = null;
		template = null;
		pendingFlag = false;
		ifExists = false;
	}
}
