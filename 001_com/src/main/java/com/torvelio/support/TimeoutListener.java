package com.torvelio.support;

/**
 * Listener holding the timeout callback for watched objects.
 */
public interface TimeoutListener {

    /**
     * <p> Performed when timeout occur or Transaction expired or some other problem
     */
	public void timeoutOccured(SelectorLoop.WatchedObject wo)  throws Exception;
}
