/*
 * Iterates the entries that one transaction recorded for an operation code by walking that
 * transaction's stored list through a scan holder. The constructor looks up the transaction state
 * and opens the scan. Each next call skips holders with no subject, and close frees the holder
 * before closing the base adapter.
 */
package com.torvelio.support;

import com.torvelio.core.cache.NullIteratorException;
import com.torvelio.core.cache.PEntry;
import com.torvelio.core.sadapter.ISAdapterIterator;
import com.torvelio.core.sadapter.SAException;
import com.torvelio.kernel.ISLHolder;
import com.torvelio.kernel.IStoredList;

import net.jini.core.transaction.server.ServerTransaction;

public class TransactionIterator extends SpaceAdapterBase implements ISAdapterIterator
{
    public boolean returnEntryHolder;

    private IStoredList list;
    private ISLHolder listHolder;
    private PEntry current;

    public TransactionIterator(OperationContext xtnContext, ServerTransaction xtn, int opcode, CacheEngine engine) throws SAException, NullIteratorException
    {
        super (xtnContext, engine);

        // An unknown transaction closes the adapter before throwing, so no scan is ever opened for
        // it.
        TransactionState2 xtnState = (TransactionState2)manager.getState().transactions.get(xtn);

        if (xtnState == null)
        {
            close();
            throw new NullIteratorException();
        }

        list = xtnState.getList(opcode);
        listHolder = list.establishListScan(false);
    }

    public Object next() throws SAException
    {
        advance();

        // By default the caller gets the entry's m_EntryHolder; with returnEntryHolder set it gets
        // the PEntry itself, and null marks the end.
        if (!returnEntryHolder)
            return current == null ? null : current.m_EntryHolder;

        return current;
    }

    private void advance()
    {
        while (listHolder != null)
        {
            PEntry eHolder = (PEntry)listHolder.getSubject();

            // skip holders without a subject

            if (eHolder != null)
            {
                current = eHolder;
                listHolder = list.next(listHolder);
                return;
            }
            else
                listHolder = list.next(listHolder);
        }

        current = null;
    }

    public void close() throws SAException
    {
        if (list != null)
            list.freeSLHolder(listHolder);

        super.close();
    }
}
