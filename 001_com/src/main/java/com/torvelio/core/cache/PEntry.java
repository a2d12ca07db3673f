/*
 * Pairs a cache entry's EntryHolder, the only serialized field, with transient bookkeeping: a
 * back-reference list, an LRU cell, an unstable flag and a waiting-for list. The waiting-for list
 * is created at most once, on first initWaitingFor call, under this object's monitor. Until then
 * getWaitingForSize reports 0.
 */
package com.torvelio.core.cache;

import com.torvelio.core.EntryHolder;
import com.torvelio.kernel.IStoredList;
import com.torvelio.support.LruCell;
import com.torvelio.support.StoredListFactory;

import java.io.Serializable;
import java.util.ArrayList;

public class PEntry 
	implements Serializable
{
	public static final long serialVersionUID = 3521908341294522947L;
	
    public EntryHolder   m_EntryHolder;
    private transient ArrayList 	 m_BackRefs;
    private transient volatile IStoredList m_WaitingFor;
    public transient LruCell	 m_LRUCell;
    public transient volatile boolean m_UnStable;

    /* constructors  */
    public  PEntry(EntryHolder eh){m_EntryHolder = eh;}
    /**
     * Only this constructor creates the back-reference list, so entries built with the
     * one-argument constructor return null from getBackRefs.
     */
    public  PEntry(EntryHolder eh
                   , int capacity
                   , boolean unStable
                    ){ m_EntryHolder = eh; m_BackRefs = new ArrayList(capacity); m_UnStable = unStable;}
    /* view methods */
    public ArrayList getBackRefs(){ return m_BackRefs; }
    public IStoredList getWaitingFor(){ return m_WaitingFor; }
    /** init  */
    public IStoredList initWaitingFor()
    {
        //lazy initialization DCL pattern
        if (m_WaitingFor == null)
        {
            // The second null check under the lock stops two threads from both creating a list.
            synchronized (this) {
                if (m_WaitingFor == null)
                    m_WaitingFor = StoredListFactory.createIndexedStoredList(true);
            }
        }
        return m_WaitingFor;
    }
    /**
     * Returns 0 both when the list was never created and when it is empty.
     */
    public int getWaitingForSize()
    {
        // re-check under the lock before treating the list as absent
        if (m_WaitingFor == null)
        {
            synchronized (this) {
                if (m_WaitingFor == null)
                    return 0;
            }
        }
        if (m_WaitingFor.isEmpty())
            return 0;

        return m_WaitingFor.size();
    }
}
