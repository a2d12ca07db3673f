/*
 * Walks the waiting-entry list of an entry wrapper one stored-list holder at a time, and hands
 * back either the next PEntry or that entry's holder. next and nextEntry share a single cursor, so
 * mixing them moves through one and the same sequence. close must be called to give the scan
 * holder back to the list.
 */
package com.torvelio.support;

import com.torvelio.core.TemplateHolder;
import com.torvelio.core.cache.PEntry;
import com.torvelio.core.sadapter.ISAdapterIterator;
import com.torvelio.core.sadapter.SAException;
import com.torvelio.kernel.ISLHolder;
import com.torvelio.kernel.IStoredList;

/**
 * This adapter provides an object iterator on the space content.
 *
 */

public class EntryScanIterator extends SpaceAdapterBase
    implements ISAdapterIterator
{

    // items list
    private IStoredList storedList;
    // items position
    private ISLHolder scanHolder;
    // current item
    private PEntry currentEntry;

    /**
     * Constructor
     * @param ot operation context holder.
     * @param th a Template.
     * @param ew entry wrapper.
     * @param engine cache engine.
     * @exception SAException
     */
    public EntryScanIterator(OperationContext ot, TemplateHolder th, EntryWrapper ew,
                             CacheEngine engine)
        throws SAException
    {
        super(ot, engine);
        // When the wrapper has no waiting list, scanHolder stays null and every call returns null
        // at once.
        storedList = ew.waitingEntries;
        if (storedList != null)
            scanHolder = storedList.establishListScan(false);
    }

    /**
     * Retrieves the next item.
     * @return the next <code>Object</code>
     * @exception SAException
     */
    public Object next() throws SAException
    {
        advance();
        return (currentEntry == null ? null : (Object)currentEntry.m_EntryHolder);
    }

    public PEntry nextEntry()
                throws SAException
    {
        advance();
        return currentEntry;
    }

    private void advance()
    {
        // Holders whose subject is null are skipped. The cursor is moved past the returned entry
        // before returning, so the next call starts at the following holder.
        while (scanHolder != null)
        {
            PEntry mei = (PEntry)scanHolder.getSubject();
            if (mei != null)
            {
                currentEntry = mei;
                scanHolder = storedList.next(scanHolder);
                return;
            }
            scanHolder = storedList.next(scanHolder);
        }
        // Reached when the list is exhausted; later calls keep returning null because scanHolder
        // is now null.
        currentEntry = null;
    }

    /**
     * Close the iterator and release associated resources.
     * @exception SAException
     */
    public void close()
        throws SAException
    {
        // Frees the scan holder in the list before the base class releases its own resources.
        if (storedList != null)
            storedList.freeSLHolder(scanHolder);
        super.close();
    }

}
