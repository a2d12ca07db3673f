/*
 * Runs one daemon thread per cache space. The thread wakes once a second, or sooner when notified,
 * and calls CacheEngine.evictBatch until CacheState.entryCount is at or under the configured size.
 * To stop it, set stopRequested and notify it under its monitor; the flag is checked both before
 * and after the wait, so the stop takes effect at once. An interrupt during the wait also ends the
 * thread.
 */
package com.torvelio.support;

import com.torvelio.kernel.log.JProperties;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Background thread of an LRU cache: while the cache holds more entries than engine.cache_size it
 * evicts batches of least recently used entries. Setting stopRequested and notifying the thread stops it
 * (CacheEngine.stopEvictor).
 */
public class CacheEvictorThread extends Thread
{
	private static final Logger logger = Logger.getLogger("com.mileren.core.cache");
	// how long the thread sleeps between checks of the cache size
	private static final long CHECK_INTERVAL = 1000;

	private final CacheEngine cache;
	private final int cacheSize;
	/** stop request */
	public boolean stopRequested;

	public CacheEvictorThread(CacheEngine cache)
	{
		super("CacheEvictor-" + cache.spaceName);
		setDaemon(true);
		this.cache = cache;
		// A non-numeric engine.cache_size makes Integer.parseInt throw here, so the thread is
		// never built.
		this.cacheSize = Integer.parseInt(
				JProperties.getSpaceProperty(cache.spaceName, "engine.cache_size", "100000"));
	}

	public void run()
	{
		while (true)
		{
			synchronized (this)
			{
				if (stopRequested)
					return;
				try
				{
					wait(CHECK_INTERVAL);
				} catch (InterruptedException e)
				{
					return;
				}
				if (stopRequested)
					return;
			}
			if (cache.m_CachePolicy == 1)
				continue; // all entries stay in the cache
			try
			{
				// Example: with size 100000 and 100250 entries, batches run until the count is at
				// most 100000. A batch that evicts nothing ends the round, so the loop cannot
				// spin.
				while (cache.getState().entryCount > cacheSize && !stopRequested)
				{
					if (cache.evictBatch() == 0)
						break;
				}
			} catch (RuntimeException e)
			{
				// A failed round is only logged; the thread goes back to waiting and tries again
				// on the next wake-up.
				if (logger.isLoggable(Level.SEVERE))
					logger.log(Level.SEVERE, getName() + " failed evicting entries", e);
			}
		}
	}
}
