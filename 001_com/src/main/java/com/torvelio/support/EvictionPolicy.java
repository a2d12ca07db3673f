/*
 * Abstract base for eviction policies that holds a cache-policy code and an eviction quota;
 * subclasses decide how many objects evictBatch allows to be evicted, while setEvictionQuota only
 * stores the number.
 */
package com.torvelio.support;

public abstract class EvictionPolicy
{
  /**
   * The cache policy for which this eviction policy is used.
   */
  public int m_CachePolicy;
  
  /**
   * Number of eviction candidates.
   */
  public int _evictionQuota;
  
  /**
   * This abstract method returns the number of objects that may
   * be evicted from the cache.
   */
  public abstract int evictBatch();
  
  /**
   * Sets the number of eviction candidates.
   */
  public void setEvictionQuota(int quota)
  {
    this._evictionQuota = quota;
  }
}
