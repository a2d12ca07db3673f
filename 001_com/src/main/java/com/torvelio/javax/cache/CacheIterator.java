/*
 * An Iterator with an added close method for callers to invoke when they finish iterating.
 */
package com.torvelio.javax.cache;

import java.util.Iterator;

public interface CacheIterator extends Iterator{

	
	public void close();

}
