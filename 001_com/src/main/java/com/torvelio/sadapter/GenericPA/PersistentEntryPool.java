/*
 * Hands out and takes back PersistentEntry objects through one static list shared by the whole
 * JVM, most recently released first. get makes a new entry when the list is empty, and release
 * clears the entry before keeping it.
 */
package com.torvelio.sadapter.GenericPA;

import java.util.ArrayList;

/**
 * Pool of PersistentEntry objects reused by the generic persistent adapter for single operations.
 * A released entry is cleared; the arrays it referred to are left untouched, since the
 * persistence may still hold them.
 */
public class PersistentEntryPool
{
    private static final int MAX_POOLED = 64;
    private static final ArrayList pool = new ArrayList();

    public static PersistentEntry get()
    {
        synchronized (pool)
        {
            if (!pool.isEmpty())
                return (PersistentEntry) pool.remove(pool.size() - 1);
        }
        return new PersistentEntry();
    }

    public static void release(PersistentEntry entry)
    {
        if (entry == null)
            return;
        entry.clear();
        synchronized (pool)
        {
            // Past 64 entries the extra ones are left to the garbage collector. The contains check
            // (identity, since PersistentEntry keeps Object's equals) stops one entry being kept
            // twice and handed to two callers.
            if (pool.size() < MAX_POOLED && !pool.contains(entry))
                pool.add(entry);
        }
    }
}
