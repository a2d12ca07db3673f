/*
 * Lends cache Context objects from a fixed pool of 50 and falls back to temporary unpooled
 * contexts when every pooled one is busy. Each getCacheContext call is paired with
 * freeCacheContext. The per-context in-use flag and m_notFromPoolCount are the shared state that
 * closeAllContexts polls, so shutdown can wait for outstanding contexts before closing the storage
 * adapter contexts.
 */
package com.torvelio.core.cache;

import com.torvelio.core.sadapter.SAException;
import com.torvelio.core.sadapter.StorageAdapterContext;

import edu.emory.mathcs.backport.java.util.concurrent.atomic.AtomicInteger;

import java.util.ArrayList;

public class CacheContextFactory
{
	private final CacheManager				m_CacheManager;
	private final ArrayList<Context>		m_freeContextPool;
	/**
	 * Number of temporary contexts handed out and not yet freed; closeAllContexts waits for this
	 * to reach zero.
	 */
	private final AtomicInteger				m_notFromPoolCount;
	/**
	 * Volatile so that a shutdown started on one thread makes getCacheContext on other threads
	 * fail at once.
	 */
	private volatile boolean				m_contextFactoryClosed;
	
	private static final int	FREE_CONTEXT_POOL_SIZE	= 50;


	public CacheContextFactory(CacheManager cacheManager) {
		m_CacheManager = cacheManager;
		m_notFromPoolCount = new AtomicInteger();
		m_freeContextPool = new ArrayList<Context>( FREE_CONTEXT_POOL_SIZE );
		for ( int i = 0; i < FREE_CONTEXT_POOL_SIZE; i++)
		{
			m_freeContextPool.add( i, new Context(true) );
		}
	}


	public Context getCacheContext( boolean preallocateSAContext ) throws SAException
	{
		if ( m_contextFactoryClosed )
			throw new SAException( "Requested Context whilst shutting down." );

		Context ctx = null;
		int i = 0;
		// Tries pooled contexts in order and stops at the first one whose in-use flag it can flip;
		// if slot 49 also fails, i becomes 50 and the loop exits holding a busy ctx, which the
		// check below replaces.
		do
		{
			ctx = m_freeContextPool.get(i);
		}
		while ( ctx != null && !ctx.acquire() && ++i < FREE_CONTEXT_POOL_SIZE );

		// no free pooled context - create a temporary one
		if ( ctx == null || i >= FREE_CONTEXT_POOL_SIZE )
		{
			ctx = new Context(false);
			m_notFromPoolCount.incrementAndGet();
		}


		if ( preallocateSAContext )
		{
			// With a memory adapter, a pooled context keeps its SA context across frees, so that
			// context is reused; otherwise a fresh one is fetched on every request.
			if ( !m_CacheManager.m_IsMemorySA || ctx.m_SAContext == null )
			{
				ctx.m_SAContext = m_CacheManager.m_SAContextFactory.getContext();
				return ctx;
			}
		}

		return ctx;
	}


	public Context getCacheContext() throws SAException
	{
		return getCacheContext( false );
	}


	public void freeCacheContext( Context ctx ) throws SAException
	{
		StorageAdapterContext saContext = ctx.m_SAContext;
		if ( !m_CacheManager.m_IsMemorySA && saContext != null )
		{
			m_CacheManager.m_SAContextFactory.freeContext( saContext );
			ctx.m_SAContext = null;
		}

		if ( ctx.isFromPool() )
		{
			ctx.clean();
			// State is reset before the flag is cleared so the next acquirer never sees this
			// caller's leftovers; a flag that is already false means the same context was freed
			// twice.
			if ( !ctx.getAndSetNotInUse() )
				throw new RuntimeException( "Resource " + getClass().getName()
						+ " had already been released prior to call." );
		}
		else
		{
			m_notFromPoolCount.decrementAndGet();
		}
	}


	/**
	 * Removes all iterators to be fully sure all are closed by the thread iterating upon them.
	 */
	private void removeAllSAIterBase( Context context ) throws SAException
	{
		ArrayList<SAIterBase> saIterators = context.getIteratorsIfExist();
		if ( saIterators != null )
		{
			while ( saIterators.size() > 0 )
			{
				SAIterBase saIter = saIterators.remove(0);
				saIter.waitForIterToClose();
			}
		}
	}


	private void closeContext( Context ctx ) throws SAException
	{
		removeAllSAIterBase( ctx ); // naturally nothing should happen here..
		StorageAdapterContext saContext = ctx.m_SAContext;
		if ( saContext != null )
		{
			m_CacheManager.m_SAContextFactory.freeContext( saContext );
			ctx.m_SAContext = null;

			m_CacheManager.m_SAContextFactory.closeContext( saContext );
		}
	}


	public void closeAllContexts( boolean waitForContextsToBeFree ) throws SAException
	{
		m_contextFactoryClosed = true;
		if ( waitForContextsToBeFree )
		{
			// Polls every 100 ms until all temporary contexts are freed; the loop below then
			// acquires each pooled context so none is closed while in use.
			while ( m_notFromPoolCount.get() != 0 )
			{
				try
				{
					Thread.sleep( 100 );
				}
				catch ( InterruptedException ex )
				{
				}
			}
		}

		for (Context ctx : m_freeContextPool)
		{
			if ( waitForContextsToBeFree )
			{
				while ( !ctx.acquire() )
				{
					try
					{
						Thread.sleep( 100 );
					}
					catch ( InterruptedException ex )
					{
					}
				}
			}
			closeContext( ctx );
		}

		// now free all saContext in the factory
		m_CacheManager.m_SAContextFactory.closeAllContexts( waitForContextsToBeFree );
	}
}
