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
	_lock.readLock().unlock();
	_lock.writeLock().unlock();
    }

    public ReadWriteLock getLock() {
	return _lock;
    }
}
