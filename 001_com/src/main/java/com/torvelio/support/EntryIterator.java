/*
 * The constructor builds the source the walk reads from. That source is either a list of cached
 * holders filtered by class and SCN, optionally sorted by SCN, or the storage adapter's iterator
 * preceded by a snapshot of the pinned cached entries that match the template. nextHolder drains
 * that source, skips stored copies of pinned entries, swaps in the cached holder when
 * returnEntryHolder is set, and skips expired entries. close releases the storage iterator and the
 * base context and may be called more than once.
 */
package com.torvelio.support;

import com.torvelio.core.EntryHolder;
import com.torvelio.core.TemplateHolder;
import com.torvelio.core.cache.PEntry;
import com.torvelio.core.sadapter.ISAdapterIterator;
import com.torvelio.core.sadapter.SAException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

/**
 * Iterator over the entries of the given classes, returned by CacheEngine.makeEntriesIter. When
 * the cache holds every entry (all-in-cache policy or a memory-only adapter) it walks the cache;
 * otherwise it walks the storage adapter's entries and hands out the cached holder of an entry
 * that is also in the cache, so the caller sees its current version and locks.
 */
public class EntryIterator extends SpaceAdapterBase implements ISAdapterIterator
{
	/** true: an entry that is in the cache is returned as the cached holder */
	public boolean returnEntryHolder;

	// entries collected from the cache, or null when the storage adapter is walked
	private Iterator cacheEntries;
	// the storage adapter's iterator
	private ISAdapterIterator storageEntries;
	// with pinning: the pinned entries found in the cache that the template matches, handed out before the storage adapter's,
	// and the uids pinned when the walk started, whose stored copies are skipped
	private Iterator pinnedCached;
	private Set pinnedUids;
	private final long expirationTime;

	// orders entries by the time they were written (FIFO)
	private static final Comparator FIFO_ORDER = new Comparator()
	{
		public int compare(Object o1, Object o2)
		{
			// Entries with the same SCN compare equal; Collections.sort is stable, so they keep
			// the order in which they were collected.
			long t1 = ((EntryHolder) o1).m_SCN;
			long t2 = ((EntryHolder) o2).m_SCN;
			return t1 < t2 ? -1 : (t1 == t2 ? 0 : 1);
		}
	};

	/**
	 * @param scn lowest SCN asked for (0: any)
	 * @param time current time; entries that expired before it are skipped
	 * @param classCodes class numerations of the template's class and its subclasses
	 * @param classNames the same classes by name, for the storage adapter
	 * @param sendAsRawData the storage adapter returns the stored entries as they are
	 */
	public EntryIterator(OperationContext ctx, TemplateHolder template, long scn, long time,
	                     int[] classCodes, String[] classNames, CacheEngine manager, boolean sendAsRawData)
		throws SAException
	{
		this(ctx, template, scn, time, classCodes, classNames, manager, sendAsRawData, false, false);
	}

	/**
	 * FIFO form (CacheEngine.makeEntriesIterFifo): the entries are returned in the order they were
	 * written.
	 * @param fromMemory walk the cache even when the storage adapter is persistent
	 */
	public EntryIterator(OperationContext ctx, TemplateHolder template, long scn, long time,
	                     int[] classCodes, String[] classNames, CacheEngine manager, boolean sendAsRawData,
	                     boolean fromMemory)
		throws SAException
	{
		this(ctx, template, scn, time, classCodes, classNames, manager, sendAsRawData, true, fromMemory);
	}

	private EntryIterator(OperationContext ctx, TemplateHolder template, long scn, long time,
	                      int[] classCodes, String[] classNames, CacheEngine manager, boolean sendAsRawData,
	                      boolean fifoOrder, boolean fromMemory)
		throws SAException
	{
		super(ctx, manager);
		this.expirationTime = time;

		// With fromMemory, policy 1 or a memory-only adapter, the cache holds every entry. The
		// storage adapter is then never opened, and the whole result is collected here, filtered
		// by class and SCN only.
		if (fromMemory || manager.m_CachePolicy == 1 || manager.memoryOnly)
		{
			ArrayList found = new ArrayList();
			for (Iterator it = manager.getState().entries.values().iterator(); it.hasNext();)
			{
				EntryHolder eh = ((PEntry) it.next()).m_EntryHolder;
				if (!isOfClass(eh, classCodes, classNames))
					continue;
				// An scn of 0 means no lower bound. Example: scn 10 skips an entry with SCN 7 and
				// keeps one with SCN 10.
				if (scn != 0 && eh.m_SCN < scn)
					continue;
				found.add(eh);
			}
			if (fifoOrder)
				Collections.sort(found, FIFO_ORDER);
			cacheEntries = found.iterator();
		}
		else
		{
			if (manager.pinningEnabled)
			{
				// a written entry stays pinned in the cache until the log consumer stored it
				pinnedUids = ((Hashtable) manager.pinnedEntries.clone()).keySet();
				// The UIDs come from a clone taken once, so entries pinned or unpinned during the
				// walk do not change which stored copies are skipped. A UID whose entry has
				// already left the cache is skipped here but still hides its stored copy.
				ArrayList pinned = new ArrayList();
				for (Iterator it = pinnedUids.iterator(); it.hasNext();)
				{
					PEntry pEntry = (PEntry) manager.getState().entries.get(it.next());
					if (pEntry == null || !isOfClass(pEntry.m_EntryHolder, classCodes, classNames)
							|| !manager.engine.matchFieldsExceptIndex(pEntry.m_EntryHolder, template, -1, false))
						continue;
					if (scn != 0 && pEntry.m_EntryHolder.m_SCN < scn)
						continue;
					pinned.add(pEntry.m_EntryHolder);
				}
				if (fifoOrder)
					Collections.sort(pinned, FIFO_ORDER);
				pinnedCached = pinned.iterator();
			}
			// The storage iterator needs an adapter context; one is taken from the pool only when
			// the operation does not have one yet.
			if (ctx.saContext == null)
				ctx.saContext = manager.saContextPool.acquire();
			try
			{
				storageEntries = manager.storageAdapter.makeEntriesIter(ctx.saContext, template, scn, time,
						classNames, sendAsRawData);
			}
			catch (SAException | RuntimeException e)
			{
				// registered with its context already: closed, or the context's close waits for it for good
				close();
				throw e;
			}
		}
	}

	private static boolean isOfClass(EntryHolder eh, int[] classCodes, String[] classNames)
	{
		// classCodes wins when both arrays are given, and with neither every entry passes.
		// Example: codes {3, 8} accept an entry of numeration 8 whatever its class name.
		if (classCodes != null)
		{
			for (int i = 0; i < classCodes.length; i++)
				if (classCodes[i] == eh.m_ClassNumeration)
					return true;
			return false;
		}
		if (classNames != null)
		{
			for (int i = 0; i < classNames.length; i++)
				if (classNames[i].equals(eh.m_ClassName))
					return true;
			return false;
		}
		return true;
	}

	/** @return the next entry, or null when there is none */
	public EntryHolder nextHolder() throws SAException
	{
		while (true)
		{
			EntryHolder eh;
			// Once built, the cache list is the only source. Otherwise the pinned cached entries
			// come first and the storage iterator follows them.
			if (cacheEntries != null)
				eh = cacheEntries.hasNext() ? (EntryHolder) cacheEntries.next() : null;
			else if (pinnedCached != null && pinnedCached.hasNext())
				eh = (EntryHolder) pinnedCached.next();
			else
			{
				eh = storageEntries == null ? null : (EntryHolder) storageEntries.next();
				// The cached version of a pinned entry is the current one, so its stored copy is
				// skipped. isPinForced also catches UIDs that were forced after the snapshot was
				// taken.
				if (eh != null && pinnedUids != null && (pinnedUids.contains(eh.m_UID) || manager.isPinForced(eh.m_UID)))
					continue;
			}
			if (eh == null)
				return null;

			// Only entries from the storage walk are swapped, since the cache walk already yields
			// cached holders. If the entry has left the cache in the meantime, the stored copy is
			// returned.
			if (cacheEntries == null && returnEntryHolder)
			{
				PEntry cached = (PEntry) manager.getState().entries.get(eh.m_UID);
				if (cached != null)
					eh = cached.m_EntryHolder;
			}
			// Long.MAX_VALUE means no expiry, and a time of 0 turns the test off. Example: expiry
			// 1000 with time 1200 is skipped; with time 900 the entry is returned.
			if (eh.m_ExpirationTime != Long.MAX_VALUE && expirationTime != 0 && eh.m_ExpirationTime < expirationTime)
				continue;
			return eh;
		}
	}

	public Object next() throws SAException
	{
		return nextHolder();
	}

	public void close() throws SAException
	{
		// Clearing both sources makes a second close skip the storage iterator, and the isClosed
		// test keeps the base close from running twice.
		if (storageEntries != null)
			storageEntries.close();
		storageEntries = null;
		cacheEntries = null;
		if (!isClosed())
			super.close();
	}
}
