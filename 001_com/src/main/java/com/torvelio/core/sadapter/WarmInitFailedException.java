package com.torvelio.core.sadapter;

/*
 * Signals that a warm init has failed.
 *
 */

public class WarmInitFailedException extends SAException {
	/**
	 * Construct a warmInitFailed exception.
	 */
	public WarmInitFailedException() {
		// Being an SAException, it is also caught by handlers of the general storage adapter
		// exception.
		super();
	}

	/**
	 * Construct a warmInitFailed exception given the exception message.
	 */
	public WarmInitFailedException(String s) {
		super(s);
	}
}
