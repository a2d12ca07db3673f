package com.torvelio.support;

import com.torvelio.core.sadapter.SAException;

/**
 *  abstract external data source adapter
 * 
 */
public abstract class SpaceAdapterBase 
{
	public OperationContext holder ;  
	public CacheEngine manager;	
	private boolean closed;    /* state accessed under 'this' lock */
	private boolean   pooled ;               	
	public SpaceAdapterBase(OperationContext holder,CacheEngine manager) throws  SAException
	{
		this(holder,false,manager);	
	}
	
	/**
	 * When pooled, the passed holder is ignored. A context is taken from the context pool and released
	 * on close.
	 */
	public SpaceAdapterBase(OperationContext holder,boolean pooled,CacheEngine manager) throws  SAException
	{	
		this.manager = manager;
		
		
		if (pooled)
			this.holder= this.manager.contextPool.acquire(false);
		else
			this.holder= holder;
		
		closed = false;
		
		this.pooled = pooled;
		
		//register the adapter to the context
		this.holder.getIterators().add(this);
		
	
	}
	
	/**
	 * Unregisters, releases a pooled context, then wakes threads in awaitClose.
	 */
	public void close() throws SAException
	{
		//remove from map
		this.holder.getIterators().remove(this);
		
		if (pooled)
			this.manager.contextPool.release(this.holder);
		
		synchronized (this) 
		{ 
			closed = true; 
			notifyAll(); 
		}
	}
	
	public boolean isClosed() {
		synchronized (this) { return closed; }
	}
	
	/**
	 * Blocks until close. An interrupt restores the flag and returns, possibly before close.
	 */
	public void awaitClose() {
		synchronized (this) {
			while (!closed) {
				try {
					wait();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					break;
				}
			}
		}
	}
	
	
	
}
