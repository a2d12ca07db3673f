/*
 * A set whose elements are the keys of a concurrent map with a dummy TRUE value; add and remove
 * report a change by checking the previous mapping.
 */
package com.torvelio.kernel;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A thread-safe Set backed by a ConcurrentHashMap; its iterators are weakly consistent.
 */
public class ConcurrentHashSet<E> extends AbstractSet<E>
{
    /**
     * ConcurrentHashMap rejects null keys, so adding null throws NullPointerException.
     */
    private final ConcurrentHashMap<E, Boolean> map = new ConcurrentHashMap<E, Boolean>();

    public boolean add(E e)
    {
        // put returns the old value, so null means the element was new.
        return map.put(e, Boolean.TRUE) == null;
    }

    public boolean remove(Object o)
    {
        return map.remove(o) != null;
    }

    public boolean contains(Object o)
    {
        return map.containsKey(o);
    }

    public Iterator<E> iterator()
    {
        return map.keySet().iterator();
    }

    public int size()
    {
        return map.size();
    }

    public void clear()
    {
        map.clear();
    }
}
