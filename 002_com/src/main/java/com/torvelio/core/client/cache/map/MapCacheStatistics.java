/*
 * Keeps thread-safe counters of hits, misses and stored objects for a map-backed cache; code in
 * the same package updates them through the protected methods, and callers read them through the
 * getters.
 */
package com.torvelio.core.client.cache.map;

import com.torvelio.javax.cache.CacheStatistics;

import edu.emory.mathcs.backport.java.util.concurrent.atomic.AtomicInteger;

public class MapCacheStatistics implements CacheStatistics {
	
	private AtomicInteger _hits, _misses, _objects;

	protected MapCacheStatistics() {
		this(0);
	}

	/**
	 * The object counter starts at objectsCount, so passing 5 makes getObjectCount return 5 before
	 * any change.
	 */
	protected MapCacheStatistics(int objectsCount) {
		_hits = new AtomicInteger();
		_misses = new AtomicInteger();
		_objects = new AtomicInteger(objectsCount);
	}

	protected void incMisses() {
		_misses.incrementAndGet();
	}

	protected void incHits() {
		_hits.incrementAndGet();
	}

	protected void incObjectCount() {
		_objects.incrementAndGet();
	}

	protected void decObjectCount() {
		_objects.decrementAndGet();
	}

	/**
	 * Only hits and misses are reset; the object count is left alone.
	 */
	public void clearStatistics() {
		_hits.set(0);
		_misses.set(0);
	}

	public int getCacheHits() {
		return _hits.intValue();
	}

	public int getCacheMisses() {
		return _misses.intValue();
	}

	public int getObjectCount() {
		return _objects.intValue();
	}

	public int getStatisticsAccuracy() {
		return 1;
	}

}
