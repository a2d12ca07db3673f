/*
 * Keeps, per entry key, the FIFO transaction numbers at which the entry was written and last read-
 * or write-locked, plus one shared last transaction number. Entries live in a concurrent map that
 * callers can also reach directly through the public field or getEntryInfos. isTimestampAfter
 * compares two such numbers and treats UNSET_TIME as unknown.
 */
package com.torvelio.support;

import com.torvelio.kernel.time.SystemTime;

import edu.emory.mathcs.backport.java.util.concurrent.ConcurrentHashMap;

public class FifoXtnTracker
{
    /**
     * Marks a number not yet assigned; every number in a new info starts with it.
     */
    public static long UNSET_TIME = -1;

    public static class FifoXtnEntryInfo
    {
        private String name;

        private long entryXtnNumber;

        private long writeLockXtnNumber;

        private long readLockXtnNumber;
        
        /**
         * Volatile because addEntryInfo refreshes it on infos other threads may be reading.
         */
        private volatile long accessTime;

        public FifoXtnEntryInfo(String name)
        {
            this.name = name;
            entryXtnNumber = writeLockXtnNumber = readLockXtnNumber = UNSET_TIME;
            accessTime = SystemTime.timeMillis();
        }

        public long getEntryXtnNumber()
        {

            return entryXtnNumber;
        }

        public long getWriteLockXtnNumber()
        {
            return writeLockXtnNumber;
        }

        public long getReadLockXtnNumber()
        {
            return readLockXtnNumber;
        }

        public long getAccessTime()
        {
            return accessTime;
        }

        public String getName()
        {

            return name;
        }

        /**
         * The setters are static and return the value given, so callers can store and use it in
         * one expression.
         */
        public static long setEntryXtnNumber(FifoXtnEntryInfo ei, long t)
        {
            ei.entryXtnNumber = t;
            return t;
        }

        public static long setReadLockXtnNumber(FifoXtnEntryInfo ei, long t)
        {
            ei.readLockXtnNumber = t;
            return t;
        }

        public static long setWriteLockXtnNumber(FifoXtnEntryInfo ei, long t)
        {
            ei.writeLockXtnNumber = t;
            return t;
        }

        public static long setAccessTime(FifoXtnEntryInfo ei, long t)
        {
            ei.accessTime = t;
            return t;
        }
    }

    /**
     * Volatile so readers on other threads see the newest value without locking;
     * RecentEntryBuffer.addPendingEntry stamps records with it.
     */
    private volatile long lastXtnNumber;

    public ConcurrentHashMap entries = new ConcurrentHashMap();

    public long getLastXtnNumber()
    {
        return lastXtnNumber;
    }

    public void setLastXtnNumber(long s)
    {
        lastXtnNumber = s;
    }

    /**
     * Always replaces any existing info with a fresh one, so earlier read- and write-lock numbers
     * go back to UNSET_TIME.
     */
    public void updateEntryInfo(String key, long time)
    {
        FifoXtnEntryInfo ein = new FifoXtnEntryInfo(key);
        FifoXtnEntryInfo.setEntryXtnNumber(ein, time);

        entries.put(key, ein);
    }

    /**
     * Reuses the key's existing info, creating one when absent, and updates only the lock number
     * of the given kind plus the access time.
     */
    public void addEntryInfo(String key, long time, boolean readLock)
    {
        FifoXtnEntryInfo ein = (FifoXtnEntryInfo) entries.get(key);

        if (ein == null)
        {
            ein = new FifoXtnEntryInfo(key);
            entries.put(key, ein);
        }

        if (readLock)
            FifoXtnEntryInfo.setReadLockXtnNumber(ein, time);
        else
            FifoXtnEntryInfo.setWriteLockXtnNumber(ein, time);
        
        FifoXtnEntryInfo.setAccessTime(ein, SystemTime.timeMillis());
    }

    public void removeEntryInfo(String key)
    {
        entries.remove(key);
    }

    public FifoXtnEntryInfo getEntryInfo(String key)
    {
        return (FifoXtnEntryInfo) entries.get(key);
    }

    public ConcurrentHashMap getEntryInfos()
    {
        return entries;
    }

    public static boolean isTimestampAfter(long timestamp1, long timestamp2)
    {
        // Example: (5, 3) gives true; (3, 10) gives false; (3, 1000004) gives true because the gap
        // 1000001 exceeds the limit; either argument equal to UNSET_TIME gives false.
        boolean after = false;
        // also true when timestamp2 is ahead of timestamp1 by more than 1,000,000

        if (timestamp1 != UNSET_TIME && timestamp2 != UNSET_TIME)
        {
            if (timestamp1 > timestamp2 || timestamp1 < timestamp2 && (timestamp2 - timestamp1) > 1 * 1000 * 1000)
            {
                after = true;
            }
        }

        return after;
    }

}
