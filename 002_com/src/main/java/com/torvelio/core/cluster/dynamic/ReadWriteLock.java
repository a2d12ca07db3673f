/*
 * Read/write lock built on a reentrant read-write lock plus a _writeLock flag. Readers keep the
 * read lock until ReadUnLock. A writer takes the write lock only to set the flag and then releases
 * it, so later exclusion comes from the flag, which makes subsequent lock calls wait on
 * _syncObject until WriteUnLock clears it.
 */
package com.torvelio.core.cluster.dynamic;

import edu.emory.mathcs.backport.java.util.concurrent.locks.Lock;
import edu.emory.mathcs.backport.java.util.concurrent.locks.ReentrantReadWriteLock;

public class ReadWriteLock {

	private final edu.emory.mathcs.backport.java.util.concurrent.locks.ReadWriteLock _lock = new ReentrantReadWriteLock();
	private final Object _syncObject = new Object();
	private boolean _writeLock = false;

	/**
	 * Taking the write lock first waits for current readers to finish, since they hold the read
	 * lock.
	 */
	public void WriteLock() {
		lockWhenNoWriter(this._lock.writeLock());
		_writeLock = true;
		this._lock.writeLock().unlock();		
	}

	public void ReadLock() {
		lockWhenNoWriter(this._lock.readLock());
	}

	/**
	 * Takes the lock once the write flag is clear; while it is set, drops the lock and waits for
	 * WriteUnLock's notify.
	 */
	private void lockWhenNoWriter(Lock lock) {
		for (;;) {
			lock.lock();
			if (!_writeLock)
				return;
			synchronized (_syncObject) {
				lock.unlock();
				try {
					_syncObject.wait();
				} catch (InterruptedException e) {
				}
			}
		}
	}

	/**
	 * Clearing the flag under both the write lock and _syncObject means a waiter has either not
	 * yet checked the flag or is already waiting, so no notify is lost.
	 */
	public void WriteUnLock() {
		this._lock.writeLock().lock();
		synchronized (_syncObject) {
			_writeLock = false;
			_syncObject.notifyAll();
		}
		this._lock.writeLock().unlock();
	}

	public void ReadUnLock() {
		this._lock.readLock().unlock();
	}

}
