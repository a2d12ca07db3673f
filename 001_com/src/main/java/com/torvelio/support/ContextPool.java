package com.torvelio.support;

import com.torvelio.core.sadapter.SAException;

import edu.emory.mathcs.backport.java.util.concurrent.atomic.AtomicInteger;

import java.util.ArrayList;

/**
 * This is the OperationContext pool. To acquire an OperationContext
 * from the pool, call acquire (optionally requesting attachment of new ValueHolder).
 * To release it back to the pool, call release.
 */
public class ContextPool
{
	private CacheEngine owner;
	@SuppressWarnings("unchecked")
	private ArrayList contexts;
	
	/** set when shuttingDown to prevent further activity */
	private volatile boolean shuttingDown;
	
	/**
	 * There are exactly this many pooled contexts. Any demand beyond them gets temporary contexts.
	 */
	private static final int POOL_SIZE = 50;
	
	/** count of temporary contexts created outside the pool and not yet released */
	private AtomicInteger temporaryCount;
	
	
	@SuppressWarnings("unchecked")
	public ContextPool(CacheEngine owner)
	{
		this.owner = owner;
		this.temporaryCount = new AtomicInteger();
		this.contexts = new ArrayList(POOL_SIZE);
		
		for(int i =0;i<POOL_SIZE;++i)
		{
			// true marks the context as pooled, so release hands it back to the pool instead of
			// counting it down.
			contexts.add(i,new OperationContext(true));
		}
		
	}
	
	/**
	 * Acquires Context from Pool (prepared for use)
	 * @return OperationContext ready for use
	 * @throws SAException
	 */
	public OperationContext acquire(boolean attachStorageObject) throws SAException
	{
		if(shuttingDown)
			throw new SAException("Requested Context whilst shutting down.");
		
		
		OperationContext context = null;
		int count = 0;
		/** attempt to find a free context */
		while(true)
		{
			 // The scan restarts at index 0 on every call and takes the first context whose
			 // tryAcquire succeeds.
			 context = (OperationContext)contexts.get(count);
			if(context == null || context.tryAcquire())
			{
				break; // free context found, or empty slot
			}
						
			// When every slot is busy, count reaches POOL_SIZE while context still points at the
			// last busy slot, so the check below creates a temporary one.
			if(++count >= POOL_SIZE)
				break; // we've tried all in the list, dont carry on.
		}
		
		
		/**
		 * failed to find a context, and thus we haven't got
		 * one ready. Bite the bullet and make a temporary one. 
		 */
		if(context == null || count >= POOL_SIZE)
		{
			// A temporary context is counted here and must be passed to release, or a hard
			// shutdown waits forever.
			context = new OperationContext(false);
			temporaryCount.incrementAndGet();
		}
		
		
		// FIFO searches read the cache's FIFO transaction clock through the context
		context.fifoClock = owner.getState().fifoXtnInfo;
		
		if(attachStorageObject)
		{
			/** request supplied new OR if found one, is it empty?
			 */
			if(!owner.memoryOnly || context.saContext == null)
			{
				context.saContext = owner.saContextPool.acquire();
			}
		}
		// done
		return context;
	}
	
	public OperationContext acquire() throws SAException
	{
		return this.acquire(false);
	}
	
	public void release(OperationContext context) throws SAException
	{
		ValueHolder old = context.saContext;
		if(!owner.memoryOnly && old != null)
		{
			owner.saContextPool.release(old);
			context.saContext = null;
		}
			
		
		// pooled contexts are reset and released back to the pool
		if(context.isPooled())
		{						
			context.reset();
			// A false result means the context was already released, so a double release throws.
			if(!context.release())
			{
				throw new RuntimeException("Resource " + this.getClass().getName() + " had already been released prior to call.");
			}
		} 
		else /*temporary context, not put back on pool. -1 from active counter. */
		{
			this.temporaryCount.decrementAndGet();
		}
			
	}
	

	
	/**
	 * Each attached iterator is removed and waited on one at a time until the list is empty.
	 */
	private void closeAttached(OperationContext context) throws SAException
	{
		ArrayList iters = context.getIterators();
		if(iters!=null)
			while(iters.size()>0)
			{				
					SpaceAdapterBase sess = ( SpaceAdapterBase )iters.remove(0);
					sess.awaitClose();
			}			
	}
		
	private void releaseWithStorage(OperationContext context) throws SAException
	{
		this.closeAttached(context);
		ValueHolder old = context.saContext;
		if(old != null)
		{
			owner.saContextPool.release(old);
			context.saContext = null;
			// The holder is released back to the provider before it is closed.
			owner.saContextPool.discard(old);
		}				
	}
	
	
	public void shutdown(boolean hard) throws SAException
	{
		// This is set first, so acquire rejects new requests during the wait below.
		shuttingDown = true;
		
		if(hard)
		{

			// A hard shutdown polls every 100 ms until all temporary contexts are released, and
			// interrupts are swallowed.
			while(temporaryCount.get() != 0)
			{
				
				try
				{
					Thread.sleep(100);
				} catch (InterruptedException ie)
				{
				}
			}
		}
		
		
		for(OperationContext context : (ArrayList<OperationContext>)contexts)
		{
			if(hard)
			{
				// A hard shutdown waits until each pooled context can be acquired, so none is
				// still in use. A soft shutdown releases storage without waiting.
				while(!context.tryAcquire())
				{
					try
					{
						Thread.sleep(100);
					} catch (InterruptedException ie)
					{
					}
				}
			}
			releaseWithStorage(context);			
		} // over all contexts;
		
		// The provider is shut down only after every pooled context's storage has been released.
		owner.saContextPool.closeAll(hard);			
	}
	
}
