/*
 * Keeps the number of mappings in an atomic counter, so size() reads one number. A put counts only
 * when it returned no previous value and a remove only when it returned one, so replacing a value
 * keeps the count as it was.
 */
package com.torvelio.kernel;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A ConcurrentHashMap that keeps its number of mappings in a counter, so size() is a single
 * read instead of a sum over the map's segments. Mappings are to be changed through put,
 * remove and clear.
 */
public class SizeConcurrentHashMap<K, V> extends ConcurrentHashMap<K, V>
{
    private static final long serialVersionUID = 1L;

    private final AtomicInteger size = new AtomicInteger();

    public V put(K key, V value)
    {
        V previous = super.put(key, value);
        if (previous == null)
            size.incrementAndGet();
        return previous;
    }

    public V remove(Object key)
    {
        V previous = super.remove(key);
        if (previous != null)
            size.decrementAndGet();
        return previous;
    }

    public void clear()
    {
        // Each key goes through remove(), so the counter drops once per mapping actually removed.
        for (K key : keySet())
            remove(key);
    }

    public int size()
    {
        return size.get();
    }
}
