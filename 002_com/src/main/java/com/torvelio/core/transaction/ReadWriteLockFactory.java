/*
 * Supplies the resource pool with new ReadWriteLockResource objects, each holding its own
 * reentrant read-write lock.
 */
package com.torvelio.core.transaction;

import com.torvelio.kernel.pool.IResourceFactory;

public class ReadWriteLockFactory
    implements IResourceFactory<ReadWriteLockResource>
{
    /**
     * {@inheritDoc}
     */
    public ReadWriteLockResource allocate() {
        return new ReadWriteLockResource();
    }
}
