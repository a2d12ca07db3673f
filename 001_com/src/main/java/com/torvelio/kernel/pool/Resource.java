/*
 * Each pooled resource remembers the pool that created it, so release() can return it without the
 * caller knowing the pool; clear() runs either way.
 */
package com.torvelio.kernel.pool;

/**
 * An object kept in a ResourcePool for reuse. clear() drops its state when it goes back to the
 * pool; release() hands it back to the pool it came from.
 */
public abstract class Resource
{
    private ResourcePool pool;

    /**
     * Resets the state of this resource before it is reused.
     */
    public abstract void clear();

    /**
     * Returns this resource to the pool that allocated it. A resource created outside a pool is
     * only cleared.
     */
    public void release()
    {
        if (pool != null)
            pool.release(this);
        else
            clear();
    }

    /**
     * Set by ResourcePool when it creates the resource; package-private, so code outside this
     * package cannot attach a pool.
     */
    void setResourcePool(ResourcePool pool)
    {
        this.pool = pool;
    }
}
