/*
 * Walks several iterators as one sequence, pairing each entry with its type-table entry from the
 * resolver and returning null once every iterator is drained. Iterators are read in the order
 * added: currentIterator starts at the first and advance moves to the next list index whenever the
 * current one is empty. setTypeResolver must be called before next. close closes any cache
 * iterators and clears all state, after which next returns null.
 */
package com.torvelio.support;

import com.torvelio.core.EntryHolder;
import com.torvelio.core.IGSEntry;
import com.torvelio.core.TypeTableEntry;
import com.torvelio.core.sadapter.ISAdapterIterator;
import com.torvelio.core.sadapter.SAException;
import com.torvelio.javax.cache.CacheIterator;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ChainedEntryIterator implements ISAdapterIterator {

	private final static Logger LOG = Logger.getLogger("com.mileren.persistent");

	private LinkedList iterators;

	private Iterator currentIterator;

	/**
	 * Starts at 1 because the first added iterator is already held in currentIterator, so index 0
	 * is never fetched again.
	 */
	private int iteratorIndex = 1;

    private TypeTable2 typeResolver;

	public ChainedEntryIterator() {
		iterators = new LinkedList();
	}

    public void setTypeResolver(TypeTable2 typeResolver) {
        this.typeResolver = typeResolver;
    }

	public void addIterator(Iterator iter) {
		if (iter == null)
			return;

		if (currentIterator == null)
			currentIterator = iter;

		iterators.add(iter);
	}

	private IGSEntry nextEntry() {
		return (IGSEntry) currentIterator.next();
	}

	private boolean advance() {
        try {
		  while (!currentIterator.hasNext()) {
			if (iteratorIndex >= iterators.size())
				return false; // end of iterators

			// Skips empty iterators: with three added and the first two empty, the index goes 1
			// then 2 before a non-empty one is found.
			currentIterator = (Iterator) iterators.get(iteratorIndex++);
		  }

		  return true;

        }
        catch (NullPointerException npe) {
          // no iterator was ever added
          if (currentIterator == null)
             return false;

          throw npe;
        }

	}

	public Object next() throws SAException {
		if (!advance())
			return null;

		try {

			IGSEntry entry = nextEntry();

			TypeTableEntry tableEntry = typeResolver.getEntry(entry, false);

			if ( LOG.isLoggable(Level.FINER) )
				LOG.finer("CacheIterator#next() RETURNs " + CacheEntry2.toLogString(entry));

			return new EntryHolder(entry, tableEntry);
		} catch (Throwable ce) {
			throw new SAException(ce);
		}
	}

	public void close() throws SAException {
		ListIterator listIter = iterators.listIterator();

		while (listIter.hasNext()) {
			closeIterator((Iterator) listIter.next());
			listIter.remove();
		}

		iterators = null;
		currentIterator = null;
        typeResolver = null;
	}

	private void closeIterator(Iterator iter) throws SAException {
		try {
			if (iter instanceof CacheIterator)
				((CacheIterator) iter).close();
		} catch (Throwable ce) {
			throw new SAException(ce);
		}
	}
}
