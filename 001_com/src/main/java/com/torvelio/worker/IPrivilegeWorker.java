package com.torvelio.worker;

import com.torvelio.core.IJSpace;

/**
 * A worker that runs inside the space's process with the space's own proxy, as named by the
 * space's <code>workers.*</code> properties. The loader creates it with its no-argument
 * constructor, calls {@link #init}, runs it in a thread of its own, and calls {@link #close}
 * when the space shuts down; close also ends {@link #run}.
 */
public interface IPrivilegeWorker extends Runnable
{
	/**
	 * @param space      the space the worker serves
	 * @param workerName the worker's name in the space's configuration
	 * @param groupId    the lookup group of the space
	 */
	void init(IJSpace space, String workerName, String groupId) throws Exception;

	/** Stops the worker and releases what it holds. */
	void close();
}
