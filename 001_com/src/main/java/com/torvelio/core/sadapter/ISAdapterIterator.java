package com.torvelio.core.sadapter;

/**
 * An interface for an iterator that is returned by the storage adapter.
 */
public interface ISAdapterIterator {
	/**
	 * Returns the next stored item; storage failures surface as SAException.
	 */
	public Object next() throws SAException;

	/**
	 * closes iterator . after close() has been called, next() must not be called
	 */
	public void close() throws SAException;	

}
