/*
 * Timeout listener that logs at FINE level and passes the timed-out watched object back to its own
 * handleTimeout; any exception from that call propagates to the caller.
 */
package com.torvelio.support;

import com.torvelio.support.Watchdog.WatchedObject;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ConnectionTimeoutHandler2
		implements TimeoutListener
{

	private static final Logger LOGGER = Logger.getLogger("com.mileren.lrmi");

	/**
	 * A timeout has occurred.
	 * 
	 * @param wObject
	 */
	public void timeoutOccured(WatchedObject wObject) throws Exception
	{
		if (LOGGER.isLoggable(Level.FINE))
			LOGGER.fine("Connection listening timeout occurred. ");

		wObject.handleTimeout();
	}

}
