/*
 * Walks the waiting list of a PEntry and returns its EntryWrapper subjects in list order, skipping
 * positions that have no subject. The constructor takes a scan position from the list and close
 * frees it, so close must be called to release that position.
 */
package com.torvelio.support;

import com.torvelio.core.EntryHolder;
import com.torvelio.core.cache.PEntry;
import com.torvelio.core.sadapter.ISAdapterIterator;
import com.torvelio.core.sadapter.SAException;
import com.torvelio.kernel.ISLHolder;
import com.torvelio.kernel.IStoredList;

public class TemplateIterator extends SpaceAdapterBase implements ISAdapterIterator
{
    private IStoredList waitingList;
    private ISLHolder listHolder;
    private EntryWrapper current;

    public TemplateIterator(OperationContext xtnContext, EntryHolder tmpl, PEntry owner, CacheEngine engine) throws SAException
    {
        super (xtnContext, engine);

        // With no waiting list, listHolder stays null and every next() returns null.
        waitingList = owner.getWaitingFor();

        if (waitingList != null)
            listHolder = waitingList.establishListScan(false);
    }

    public Object next() throws SAException
    {
        // Both next() and getCurrent() advance, so calling both consumes two elements.
        advance();

        // Returns the wrapper's template, or null once the list is exhausted.
        return current == null ? null : current.template;
    }

    public EntryWrapper getCurrent() throws SAException
    {
        advance();

        return current;
    }

    private void advance()
    {
        // After an element is returned, listHolder already points at the following candidate. A
        // null holder marks the end of the list.
        while (listHolder != null)
        {
            // The subject is cast to EntryWrapper, so the waiting list must hold only such
            // subjects.
            EntryWrapper eHolder = (EntryWrapper)listHolder.getSubject();

            // skip holders without a subject

            if (eHolder != null)
            {
                current = eHolder;
                listHolder = waitingList.next(listHolder);
                return;
            }
            else
                listHolder = waitingList.next(listHolder);
        }

        // Once the end is reached, current stays null on every later call.
        current = null;
    }

    public void close() throws SAException
    {
        // Releases the scan position obtained from establishListScan before the base close.
        if (waitingList != null)
            waitingList.freeSLHolder(listHolder);

        super.close();
    }
}
