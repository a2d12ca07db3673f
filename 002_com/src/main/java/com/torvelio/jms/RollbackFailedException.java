/*
 * A checked exception that only keeps the underlying exception in its public orig field.
 */
package com.torvelio.jms;

class RollbackFailedException extends Exception {

	public Exception orig;

	RollbackFailedException(Exception e) {
		orig = e;
	}
}
