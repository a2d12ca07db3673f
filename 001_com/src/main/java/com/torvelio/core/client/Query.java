package com.torvelio.core.client;

import net.jini.core.entry.Entry;

/**
 * Extends Entry, so any query can be passed where an Entry is expected.
 */
public interface Query extends Entry {

	public void setQuery(String sqlQuery);
	
	/** 
	 * Set the sql query's class name. 
	 */ 
	public void setClassName(String className);
}
