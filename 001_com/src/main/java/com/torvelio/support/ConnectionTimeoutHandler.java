/*
 * On a watchdog timeout, probes the watched channel's remote address with a new TCP connection
 * limited to one second. A successful connect refreshes the watched object; an IOException cancels
 * it, records the error on it and closes its channel.
 */
package com.torvelio.support;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Handles connection timeouts by probing the remote end point and closing
 * the connection when it is not reachable.
 */
public class ConnectionTimeoutHandler implements TimeoutListener {
	private final static int CONNECT_TIMEOUT_MILLIS   = 1000;
	private static Logger logger = Logger.getLogger("com.mileren.lrmi");

    @SuppressWarnings("unchecked")
	public void timeoutOccured(Watchdog.WatchedObject watchedObject) throws Exception {
		SocketAddress serverSocketAddress = null;
		// The probe socket is separate from the watched channel and is closed in finally whatever
		// the outcome.
		Socket clientSocket  = new Socket();
		try {
			serverSocketAddress = watchedObject.getChannel().socket().getRemoteSocketAddress();
			clientSocket.connect(serverSocketAddress, CONNECT_TIMEOUT_MILLIS);
			watchedObject.refresh();
		} catch(IOException e) { 
            if (logger.isLoggable(Level.FINE))
                logger.log(Level.FINE, "The ServerEndPoint [" + serverSocketAddress +
						"] is not reachable, close the not valid connection. " + e.toString());
			closeInvalidConnection(watchedObject,e);
		} finally {
			clientSocket.close();
		}
	}

	/**
	 * If closing the channel throws, the IOException propagates out of timeoutOccured after the
	 * probe socket has been closed.
	 */
	private void closeInvalidConnection(Watchdog.WatchedObject watchedObject, Exception exception) throws IOException {
		watchedObject.cancel();
		watchedObject.recordError(exception);
		watchedObject.getChannel().close();
	}
}
