/*
 * Creates UpdateEvent tasks for written or updated entries. Once the dispatcher is done with an
 * event, processUpdateEvent calls its clear so the event can be dropped.
 */
package com.torvelio.support;

import com.torvelio.core.EntryHolder;

import net.jini.core.transaction.server.ServerTransaction;

/**
 * Makes the processor tasks for written and updated entries, and drops their references once
 * the dispatcher has handled them.
 */
public class EntryTransformer
{
	public EntryTransformer()
	{
	}

	/**
	 * @param pending true if the FIFO scan is to run for the entry
	 * @param original entry the FIFO scan uses instead of eh, or null
	 */
	public UpdateEvent createUpdateEvent(EntryHolder eh, ServerTransaction xtn, boolean pending, EntryHolder original)
	{
		return new UpdateEvent(eh, xtn, pending, original);
	}

	/** called by the dispatcher after the event was handled */
	public void processUpdateEvent(UpdateEvent event)
	{
		event.clear();
	}
}
