package com.torvelio.javax.cache;

import java.util.List;

/**
 * The calling thread may send multiple commands to be processed in a single bulk from.
 */
public interface CacheBulk {

	/**
	 * Operation codes returned by BulkEntry.getOperation.
	 */
	public final static short ERASE = 1;
	public final static short STORE = 2;

	public void store(List bulk);

	public interface BulkEntry {

		public short getOperation();
		
		public Object getEntry();

	}
}
