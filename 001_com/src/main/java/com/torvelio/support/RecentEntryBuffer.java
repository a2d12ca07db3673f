/*
 * Collects entry records under the object's lock, ordered by EntryHolderComparator, and offers a
 * one-way signal for a thread waiting on them. addPendingEntry builds a record stamped with the
 * tracker's last FIFO transaction number. getLiveEntries returns the records whose holders are not
 * marked deleted.
 */
package com.torvelio.support;

import com.torvelio.core.EntryHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class RecentEntryBuffer
{
     //signalling
    public static int IDLE     = 0;
    /**
     * state starts at IDLE, and only signal changes it.
     */
    public static int SIGNALED = 1;
    
    private int state = RecentEntryBuffer.IDLE; 
    private boolean waiting;
    
    private TreeMap entries = null;
    
    private static EntryHolderComparator holderComparator = new EntryHolderComparator();
    
    public synchronized void put(EntryHolder eh, RecentFifoManager.FifoRecentEntryData data)
    {
        // The map is created on the first put; a holder equal to an existing one under the
        // comparator replaces that record.
        if (entries == null)
            entries = new TreeMap(holderComparator);
        
        entries.put(eh, data);
    }
    
    /**
     * Records an entry met by another thread while the template's initial FIFO search runs; the
     * FIFO thread processes it (as a write) after the search. The record's timestamp is the FIFO
     * transaction number of the cache at that moment.
     */
    public synchronized void addPendingEntry(EntryHolder eh, FifoXtnTracker fifoClock)
    {
        RecentFifoManager.FifoRecentEntryData data = new RecentFifoManager.FifoRecentEntryData(eh, 1, eh.m_XidOriginated);
        // Without a tracker the timestamp stays at UNSET_TIME.
        data.timestamp = (fifoClock != null) ? fifoClock.getLastXtnNumber() : FifoXtnTracker.UNSET_TIME;
        put(eh, data);
    }
    
    public synchronized boolean hasEntries()
    {
        return entries != null && !entries.isEmpty();
    }
    
    // return ~ only those whose EH was not deleted.
    public synchronized ArrayList getLiveEntries()
    {
        // Null when nothing was ever put; an empty list when every holder is deleted.
        if (entries == null)
            return null; //TBD: maybe create empty buffer?
        
        ArrayList entryObjs = new ArrayList();
        Map.Entry me;
        EntryHolder eh;
        
        for (Iterator it = entries.entrySet().iterator(); it.hasNext();)
        {
            me = (Map.Entry)it.next();
            eh = (EntryHolder)me.getKey();
            
            if (eh.m_Deleted)
                continue;
            
            entryObjs.add(me.getValue());
        }
        
        return entryObjs;
    }
    
    
    /**
     * A waiter is woken only if await has set waiting; state stays SIGNALED afterwards, so any
     * later await returns at once.
     */
    public synchronized void signal()
    {
        this.state = SIGNALED;
        if (this.waiting)
            this.notify();
    }
    
    
    public synchronized void await()
    {
        try
        {
            if (this.state == SIGNALED)
                return;
            
            this.waiting = true;
            
            // Waits at most 5 seconds and releases the lock meanwhile so signal can run; the state
            // is not checked again, so a timeout, a notify and an interrupt all look the same to
            // the caller.
            this.wait(5000); //TBD: make configurable
            
        }
        catch (InterruptedException ignored)
        {
            
        }
    }
    
}
