package com.torvelio.core.transaction;

import com.torvelio.kernel.pool.Resource;

import edu.emory.mathcs.backport.java.util.concurrent.locks.ReadWriteLock;
import edu.emory.mathcs.backport.java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Poolable holder for one reentrant read/write lock. getLock always returns the same instance
 * created with the resource.
 */
public class ReadWriteLockResource
    extends Resource
{
    private final ReadWriteLock _lock = new ReentrantReadWriteLock();
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void clear() {
	try {
	    _lock.readLock().unlock();
	} catch (IllegalMonitorStateException e) {
	    // read lock not held by this thread
	}
	try {
	    _lock.writeLock().unlock();
	} catch (IllegalMonitorStateException e) {
	    // write lock not held by this thread
	}
    }

    public ReadWriteLock getLock() {
	return _lock;
    }
}
