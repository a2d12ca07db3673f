/*
 * Carries a written or updated entry to the processor, adding three things to the transaction
 * state: the FIFO scan flag, the entry that scan uses and whether the event is an update.
 */
package com.torvelio.support;

import com.torvelio.core.EntryHolder;

import net.jini.core.transaction.server.ServerTransaction;

/**
 * Processor task for an entry that was written or updated (entryHolder, under serverTransaction):
 * the dispatcher runs the FIFO scan (when pending) and then matches the waiting templates against
 * the entry.
 */
public class UpdateEvent extends TransactionState
{
	/** entry the FIFO scan uses instead of entryHolder, or null */
	public EntryHolder originalEntry;
	/** a FIFO scan is to run before matching */
	public boolean fifoScanPending;
	/** the event is for an update: FIFO take scan and update matching */
	public boolean isUpdate;

	public UpdateEvent(EntryHolder holder, ServerTransaction transaction, boolean fifoScanPending, EntryHolder originalEntry)
	{
		// No template and a zero value are passed up; isUpdate starts false for the caller to set.
		super(null, holder, transaction, 0L);
		this.fifoScanPending = fifoScanPending;
		this.originalEntry = originalEntry;
	}

	public void clear()
	{
		super.clear();
		originalEntry = null;
		fifoScanPending = false;
		isUpdate = false;
	}
}
