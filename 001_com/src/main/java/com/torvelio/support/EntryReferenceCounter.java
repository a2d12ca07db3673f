package com.torvelio.support;

import com.torvelio.core.EntryHolder;

import edu.emory.mathcs.backport.java.util.concurrent.atomic.AtomicInteger;

/**
 * Reference count for an entry holder; the counter is created lazily on the
 * first matching acquire.
 */
public class EntryReferenceCounter
{
	private AtomicInteger refCount;
	private boolean firstAccess = true;
	private final EntryHolder entryHolder;
	
	public EntryReferenceCounter(EntryHolder entryHolder)
	{
		this.entryHolder = entryHolder;
	}
	//return true if it was a 1st access
	public boolean acquire(boolean templateHolderMatch)
	{
		// The counter exists only after an acquire with a match. It starts at 2, the initial 1
		// plus this acquire, and earlier acquires are not counted. Example: acquire(true) gives 2,
		// and two releases give 1 then 0, the second returning true.
		if (refCount != null)
			refCount.incrementAndGet();
		else if (templateHolderMatch)
			refCount = new AtomicInteger(2); //from initial 1
		
		boolean isFirst = firstAccess;
		firstAccess = false;
		
		return isFirst;
	}
	
	//return true when the count drops to zero
	public boolean release()
	{
		// Without a counter, release always returns false.
		return refCount == null ? false : (refCount.decrementAndGet() == 0);
	}
	
	public EntryHolder getEntryHolder()
	{
		return this.entryHolder;
	}
}
