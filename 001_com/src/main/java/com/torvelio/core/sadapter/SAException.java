package com.torvelio.core.sadapter;

/**
 * The storage adapter exception class.
 */

public class SAException extends Exception {
	/**
	 * Construct a storage adapter exception.
	 */
	public SAException() {
		super();
	}

	/**
	 * Construct a storage adapter exception given the exception message.
	 */
	public SAException(String s) {
		super(s);
	}

	/**
	 * Construct a storage adapter exception given the chained exception.
	 */
	public SAException(Throwable t) {
		// The message defaults to the cause's toString(), as in Exception(Throwable).
		super(t);
	}

	/**
	 * Construct a storage adapter exception given the exception message and chained exception.
	 */
	public SAException(String s, Throwable t) {
		// This keeps both the custom message and the cause.
		super(s, t);
	}
}
