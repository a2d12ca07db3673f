/*
 * Chains several entry iterators into one sequence of EntryHolders. Iterators are kept in the
 * order added; the first becomes current, and _hasNext moves forward through the list with _cursor
 * whenever the current one runs out. init must supply the directory before next is called, because
 * next pairs each entry with its type table entry from that directory.
 */
package com.torvelio.sadapter.cache;

import com.mileren.datasource.DataIterator;
import com.torvelio.core.EntryHolder;
import com.torvelio.core.IGSEntry;
import com.torvelio.core.JSpaceDirectory;
import com.torvelio.core.TypeTableEntry;
import com.torvelio.core.sadapter.ISAdapterIterator;
import com.torvelio.core.sadapter.SAException;
import com.torvelio.javax.cache.CacheIterator;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CacheAdapterIterator implements ISAdapterIterator<EntryHolder> {
	private static final Logger _logger = Logger.getLogger("com.mileren.persistent");

	private JSpaceDirectory _directory;

	private LinkedList<Iterator<IGSEntry>> _listOfIterators = new LinkedList<Iterator<IGSEntry>>();

	private Iterator<IGSEntry> _iterator; 

	// cursor into the list of iterators
	private int _cursor = 1;	// first one was the current

	public CacheAdapterIterator() {
	}

	/** 
	 * initializes this iterator 
	 */
	@Override
	public void init(JSpaceDirectory directory) {
		_directory = directory;
	}
	
	/**
	 * Null iterators are ignored. The first non-null one becomes current at once, which is why
	 * _cursor starts at index 1.
	 */
	public void add(Iterator<IGSEntry> iterator) {
		if (iterator == null)
			return;
		
		if (_iterator == null)
			_iterator = iterator;
		
		_listOfIterators.add(iterator);
	}

	private IGSEntry _next() {
		IGSEntry result = _iterator.next();
		return result;
	}

	/**
	 * With no iterator added, _iterator is null and the NullPointerException becomes false; any
	 * other one is rethrown. Example: with an empty iterator A and a non-empty B, the call moves
	 * _cursor from 1 to 2, makes B current and returns true.
	 */
	private boolean _hasNext() {
		try {
			if (_iterator.hasNext())
				return true;
			
			while (_cursor < _listOfIterators.size()) {
				_iterator = _listOfIterators.get(_cursor++);
				if (_iterator.hasNext())
					return true;
			}
			
			return false;
		} catch (NullPointerException npe) {
			// no iterator was added
			if (_iterator == null)
				return false;
		
			// different NPE
			throw npe;
		}
	}

	/**
	 * returns the next element, or null when there is none
	 */
	public EntryHolder next() throws SAException {
		if (!_hasNext())
			return null;

		// Any Throwable from the fetch, the type lookup or the logging is rethrown wrapped in an
		// SAException.
		try {
			IGSEntry igsEntry = _next();
			
			// guard against iterators returning null elements
			if(igsEntry == null)
				return null;
			
			TypeTableEntry tte = _directory.handleEntryType(igsEntry, false);

			if (_logger.isLoggable(Level.FINER)) {
				_logger.finer("CacheIterator#next() RETURNs "+
								CacheEntry.toString(igsEntry));
			}

			return new EntryHolder(igsEntry, tte);
		} catch (Throwable t) {
			throw new SAException(t);
		}
	}

	/**
	 * close this iterator
	 */
	public void close() throws SAException {
		// Each iterator is closed and then removed; if a close fails, the SAException ends the
		// loop before the fields are cleared.
		Iterator<Iterator<IGSEntry>> iteration = _listOfIterators.listIterator();
		
		while (iteration.hasNext()) {
			Iterator<IGSEntry> iterator = iteration.next();
			discardOfIterator(iterator);
			iteration.remove();
		}
		
		_listOfIterators = null;
		_iterator = null;
		_directory = null;
	}

	private void discardOfIterator(Iterator<IGSEntry> iterator)
			throws SAException {
		try {
			if (iterator instanceof DataIterator) {
				// close an Extended DataIterator
				((DataIterator) iterator).close();
			} else if (iterator instanceof CacheIterator) {
				// close com.torvelio.javax.cache.CacheIterator
				((CacheIterator) iterator).close();
			}
		} catch (Throwable t) {
			throw new SAException(t);
		}
	}
}
