package com.torvelio.core.cluster.dynamic.mapping;

import com.torvelio.core.cluster.JSpaceClusteredProxy;
import com.torvelio.core.cluster.dynamic.NotLogicOwnerException;
import com.torvelio.support.LockHandoffThread;

import edu.emory.mathcs.backport.java.util.concurrent.ConcurrentHashMap;
import edu.emory.mathcs.backport.java.util.concurrent.locks.ReadWriteLock;
import edu.emory.mathcs.backport.java.util.concurrent.locks.ReentrantReadWriteLock;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Copies of one logic space, with the owner at position 0 followed by its backups. Guards use of
 * the space against mapping changes.
 */
public class LogicSpace implements Serializable {

	/**
	 * Guards space use (read lock) against change mapping (write lock)
	 */
	private final ReadWriteLock _usage = new ReentrantReadWriteLock();
	private boolean isValid = true;
	private final LinkedList/* <PhysicalSpace> */ _copies;
	private final Integer _logicID;
	private final ConcurrentHashMap _proxies;
	/**
	 * One handoff thread serves all logic spaces; it starts when the class loads.
	 */
	private static final LockHandoffThread _locker= new LockHandoffThread();
	
	static{
		_locker.start();
	}

	/**
	 * @param logicID = index dynamic copy identification
	 */
	public LogicSpace(ConcurrentHashMap proxies,Integer logicID,LinkedList usersList) {
		_copies = usersList;
		_logicID = logicID;
		_proxies = proxies;
	}

	/**
	 * 
	 * @param index
	 *            target copy to change
	 * @param newSpace
	 */
	public PhysicalSpace setPhyical(int index, PhysicalSpace newSpace) {
		return (PhysicalSpace) _copies.set(index, newSpace);
	}
	
	public PhysicalSpace getPhyical(int index) {
		return (PhysicalSpace) _copies.get(index);
	}

	public PhysicalSpace removePhyical(int index) {
		PhysicalSpace cope = (PhysicalSpace)_copies.remove(index);
		
		// Appends the current owner again so the list keeps its length. An empty list throws
		// NoSuchElementException here.
		PhysicalSpace owner = (PhysicalSpace) _copies.getFirst();
		_copies.addLast(owner);
		return cope;
		
	}

	public boolean removePhyical(PhysicalSpace ps){
		boolean removed = _copies.remove(ps);
		if (removed) {
			PhysicalSpace owner = (PhysicalSpace) _copies.getFirst();
			_copies.addLast(owner);
		}
		return removed;
	}
	
	/**
	 * If there is no call to {@link #lock()} 
	 * @return only if no one called lock
	 * <p>
	 * Actual purpose to keep the order even in a cluster so no one could
	 * take a hold (which will be return immediately after a call to {@link #lock()}
	 */
	public void use() throws NotLogicOwnerException {
		// The read hold lasts until unUse(). Once the space is invalid, the hold is released and
		// the caller is sent to the current owner.
		_usage.readLock().lock();
		if (!isValid){
			_usage.readLock().unlock();
			throw new NotLogicOwnerException((JSpaceClusteredProxy.LBProxyHolder)_proxies.get(getOwnerName()), _logicID, 0);
		}
	}
	
	public void unUse(){
		_usage.readLock().unlock();
	}
	
	/** 
	 * Stop user and start waiting 
	 * NOTE: Requires UNUSE, since until the operation will return
	 * the reference is still being used.
	 */
	public void lock() {
		// Lock requests go through the shared _locker thread rather than the calling thread.
		_locker.requestLock(_usage.writeLock(), true);
		
	}
	
	/**
	 *  Marks the logic space invalid for users and releases the lock.
	 */
	public void unLock() {
		// Invalid is set before the release, so waiters blocked in use() throw once they get in.
		isValid = false;
		_locker.requestLock(_usage.writeLock(), false);
	}
	
	public boolean isOwner(String physical){
		return physical.equals(getOwnerName());
	}
	/** @return For 0 indicator return the current owner */
	public String getOwnerName(){
		return ((PhysicalSpace)_copies.get(0)).getName();
	}
	
	public boolean isHolder(String physical){
		for (Iterator iterator = _copies.iterator(); iterator.hasNext();) {
			PhysicalSpace ownerName = (PhysicalSpace) iterator.next();
			if (physical.equals(ownerName.getName())) return true;
		}
		return false;
	}
	
	/**
	 * The live list is returned, not a copy.
	 */
	public List getPhysicalSpaces(){
		return _copies;
	}
	

}
