/*
 * Adds to the core iterator contract one wait that may throw InterruptedException.
 */
package com.torvelio.sadapter.GenericJDBC;

import com.torvelio.core.sadapter.ISAdapterIterator;

public interface IJDBCStorageAdapterIterator extends ISAdapterIterator
{
	public void waitForIterToClose() throws InterruptedException;
}
