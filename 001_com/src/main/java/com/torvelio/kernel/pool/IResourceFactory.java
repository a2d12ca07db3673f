package com.torvelio.kernel.pool;

/**
 * Creates the resources of a ResourcePool.
 */
public interface IResourceFactory<R extends Resource>
{
    /**
     * @return a new resource
     */
    R allocate();
}
