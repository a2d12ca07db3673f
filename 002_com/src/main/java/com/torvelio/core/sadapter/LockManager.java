package com.torvelio.core.sadapter;

import com.torvelio.core.JSpaceEngine;

import java.util.HashMap;

/**
 *
 * this class manages lock objects for the manipulation managers.
 * a lock object is kept per uid together with the number of its owners,
 * and it is removed when no owner uses it anymore.
 */
public class LockManager {

	/**
	 * a hashmap that handles locks for object by their uid's.
	 */
	private HashMap<Object, IntWrapper> m_Locks;
	
	private JSpaceEngine m_Engine;
	
	static class IntWrapper
	{
		public int m_Val;
		
		IntWrapper(int val)
		{
			m_Val = val;
		}
	}
	
	/**
	 * default ctor - the lock map is given no initial size.
	 */
	public LockManager () 
	{
		m_Locks = new HashMap<Object, IntWrapper>();
	}
	
	public LockManager(JSpaceEngine engine) 
	{
		m_Locks = new HashMap<Object, IntWrapper>();
		m_Engine = engine;
	}

	/**
	 * retruns a lock object for the given uid.
	 * if it is not yet in existance, it is created, and returned.
	 * this, so that it will not be possible for any thread to send a stjange lock obj.
	 * @param uid id
	 * @return lock  for the id
	 */
	public Object getLock(Object uid)
	{
		// The LRU chain monitor is taken before m_Locks. Any other path holding both must use the
		// same order, or the two can deadlock.
		Object lruLock = m_Engine != null ? m_Engine.m_CacheManager.m_LRUChain : m_Locks;
		synchronized(lruLock){
			synchronized(m_Locks)
			{
				IntWrapper numOfOwners = (IntWrapper)m_Locks.get(uid);
				if(numOfOwners == null)
				{
					IntWrapper intWrapper = new IntWrapper(1);
					m_Locks.put(uid,intWrapper);
					// The counter object itself is the lock handed out, so every caller for the
					// same uid gets the same monitor while it is in the map.
					return intWrapper;
				}
				numOfOwners.m_Val++;
				return numOfOwners;
			}
		}
	}
	
	/**
	 * returns the subject if applyOnSubject is set and the subject is not null,
	 * otherwise returns a lock object for the given uid.
	 * @param uid id
	 * @return lock  for the id
	 */
	public Object getLock(Object uid,Object subject,boolean applyOnSubject)
	{
		// With applyOnSubject and a subject, the subject is returned uncounted, so the matching
		// freeLock(uid, subject, true) must not decrement.
		if(applyOnSubject && subject!= null)
			return subject;
		return getLock(uid);
	}
	
	/**
	 * after the caller is done with the lock, it frees it by this method. 
	 * when no owner uses the lock anymore, it is removed from the lock table.
	 * IT SHOULD BE NOTED THAT THIS SUPER CLASS CANNOT ASSUME THAT
	 * A LOCK'S OBJECT METHODS LIKE wait/notify ARE NOT USED!!!!!!!!!!!!!!!!!!!!!
	 * @param uid
	 */
	public void freeLock(Object uid)
	{
		synchronized(m_Locks)
		{
			IntWrapper numOfOwners = (IntWrapper)m_Locks.get(uid);
			// Each freeLock must match one getLock. An extra call on a removed uid finds no
			// counter.
			numOfOwners.m_Val--;
			
			if(numOfOwners.m_Val == 0)//no one is using it
				m_Locks.remove(uid);
		}
	}
	
	/**
	 * after the caller is done with the lock, it frees it by this method. 
	 * nothing is freed if applyOnSubject is set and the subject is not null.
	 * IT SHOULD BE NOTED THAT THIS SUPER CLASS CANNOT ASSUME THAT
	 * A LOCK'S OBJECT METHODS LIKE wait/notify ARE NOT USED!!!!!!!!!!!!!!!!!!!!!
	 * @param uid
	 */
	public void freeLock(Object uid,Object subject,boolean applyOnSubject)
	{
		if(applyOnSubject && subject!= null)
			return;
		
		freeLock(uid);
	}

	/**
	 *specifies whether given uid has a lock element in the lock table
	 *@param uid
	 *@return true if there's a lock element for the ugiven uid , false otherwise
	 */
	
	public boolean isLockElement(String uid)
	{
	synchronized(m_Locks){
	return m_Locks.containsKey(uid);
		}

	}
}
