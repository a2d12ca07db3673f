/*
 * Keeps free resources in a list guarded by its own lock; acquire takes the most recently released
 * one and release clears a resource before putting it back, so a resource must not be used after
 * release.
 */
package com.torvelio.kernel.pool;

import java.util.ArrayList;

/**
 * A pool of reusable resources. acquire() hands out a free resource, allocating a new one from
 * the factory when none is free; release() clears a resource and keeps it for reuse, up to
 * maxSize free resources (beyond that it is dropped). minSize resources are allocated up
 * front.
 */
public class ResourcePool<R extends Resource>
{
    private final IResourceFactory<R> factory;
    private final int maxSize;
    private final ArrayList<R> free;

    public ResourcePool(IResourceFactory<R> factory, int minSize, int maxSize)
    {
        this.factory = factory;
        this.maxSize = maxSize;
        this.free = new ArrayList<R>(Math.max(minSize, 0));
        for (int i = 0; i < minSize; i++)
            free.add(newResource());
    }

    private R newResource()
    {
        R resource = factory.allocate();
        resource.setResourcePool(this);
        return resource;
    }

    /**
     * @return a free resource of the pool, or a new one when none is free
     */
    public R acquire()
    {
        synchronized (free)
        {
            int size = free.size();
            if (size > 0)
                return free.remove(size - 1);
        }
        // Allocation runs outside the lock, and handed-out resources are not counted, so the pool
        // never refuses an acquire.
        return newResource();
    }

    /**
     * Clears the resource and keeps it for reuse while fewer than maxSize are free.
     */
    public void release(R resource)
    {
        resource.clear();
        synchronized (free)
        {
            // Example: maxSize 2 with two free drops a third release, cleared but not kept; a
            // minSize above maxSize still fills minSize at start.
            if (free.size() < maxSize)
                free.add(resource);
        }
    }
}
