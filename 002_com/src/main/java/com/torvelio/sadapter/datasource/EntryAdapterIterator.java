/*
 * Lazily turns each raw object from a data source iterator into a space entry through the shared
 * adapter's toEntry. Calls to close, hasNext and remove go straight to the wrapped iterator.
 */
package com.torvelio.sadapter.datasource;

import com.mileren.datasource.DataIterator;
import com.torvelio.core.IGSEntry;

public class EntryAdapterIterator implements DataIterator<IGSEntry> {
    protected DataIterator<Object> _iterator;
    protected EntryAdapter _entryAdapter;

    public EntryAdapterIterator(DataIterator<Object> iterator, EntryAdapter entryAdapter) {
        _iterator = iterator;
        _entryAdapter = entryAdapter;
    }

    public void close() {
        _iterator.close();
    }

    public boolean hasNext() {
        return _iterator.hasNext();
    }

    /**
     * Conversion happens per call, so a null from toEntry is returned as an element rather than
     * skipped.
     */
    public IGSEntry next() {
        Object dataObject = _iterator.next();
        return _entryAdapter.toEntry(dataObject);
    }

    public void remove() {
        _iterator.remove();
    }

}
