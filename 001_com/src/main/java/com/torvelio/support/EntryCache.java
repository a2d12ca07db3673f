/*
 * Hands out the object a thread synchronizes on to lock one UID. A holder that stays in the cache
 * is its own lock. Otherwise a reference-counted LockObject is shared per UID in a concurrent map;
 * it is created on first use and removed when its count falls to zero. Every getLockObject call
 * must be paired with one releaseLockObject call that uses the same lockedInCache flag.
 */
package com.torvelio.support;

import com.torvelio.core.EntryHolder;

import edu.emory.mathcs.backport.java.util.concurrent.ConcurrentHashMap;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Table of per-UID lock objects. An entry kept in the cache (all-in-cache policy) or a template is
 * its own lock object; an entry that may be evicted is locked through a shared object per UID,
 * counted by its users and dropped from the table when the last user releases it.
 */
public class EntryCache
{
	private final ConcurrentHashMap locks = new ConcurrentHashMap();

	/** shared lock object of one UID */
	private static final class LockObject
	{
		final String uid;
		// users of this object; 0 means it was dropped from the table. The count is kept apart
		// from the object's monitor, which callers hold as the entry lock.
		final AtomicInteger users = new AtomicInteger(1);

		LockObject(String uid)
		{
			this.uid = uid;
		}

		/** @return false if the object already lost its last user */
		boolean addUser()
		{
			for (;;)
			{
				int n = users.get();
				// A count of 0 means the last user has already removed the object, or is removing
				// it. Joining it then would mean locking on an object that is no longer in the
				// table.
				if (n <= 0)
					return false;
				if (users.compareAndSet(n, n + 1))
					return true;
			}
		}

		public String toString()
		{
			return "lock[" + uid + "]";
		}
	}

	/** @param engine the space engine the table serves */
	public EntryCache(SpaceEngine engine)
	{
	}

	/**
	 * @param lockedInCache true if the holder itself is the lock object
	 * @return the object to synchronize on for this UID
	 */
	public Object getLockObject(String uid, EntryHolder holder, boolean lockedInCache)
	{
		if (lockedInCache)
			return holder;
		return getLockObjectByUid(uid);
	}

	/** @return the shared lock object of the UID, created on first use */
	public Object getLockObjectByUid(Object uid)
	{
		String key = (String) uid;
		for (;;)
		{
			LockObject lo = (LockObject) locks.get(key);
			if (lo == null)
			{
				LockObject mine = new LockObject(key);
				// Two threads may both find no object; putIfAbsent lets one object win, and the
				// other thread joins the winner's object through addUser below.
				lo = (LockObject) locks.putIfAbsent(key, mine);
				if (lo == null)
					return mine;
			}
			// an object that lost its last user is being removed; take a fresh one
			if (lo.addUser())
				return lo;
			// Removes the dead object only while it is still the mapped one, then loops so a fresh
			// object is created.
			locks.remove(key, lo);
		}
	}

	/**
	 * Releases one use of the UID's lock object; the object leaves the table with its last user.
	 * @param lockedInCache the same flag the lock object was taken with
	 */
	public void releaseLockObject(String uid, boolean lockedInCache)
	{
		if (lockedInCache)
			return;
		LockObject lo = (LockObject) locks.get(uid);
		if (lo == null)
			return;
		// Example: A takes the object (count 1), B joins (2), A releases (1), B releases (0) and
		// the object leaves the table. The two-argument remove leaves alone any newer object for
		// the same UID.
		if (lo.users.decrementAndGet() == 0)
			locks.remove(uid, lo);
	}

	public void releaseLockObject(EntryHolder holder, boolean lockedInCache)
	{
		releaseLockObject(holder.m_UID, lockedInCache);
	}

	/** @return true if some thread holds the shared lock object of the UID */
	public boolean isLocked(String uid)
	{
		return locks.containsKey(uid);
	}
}
