/*
 * A checked exception that only keeps the underlying exception in its public orig field.
 */
package com.torvelio.jms;

class ReceiveFromQueueException extends Exception {

	public Exception orig;

	public ReceiveFromQueueException(Exception orig) {
		this.orig = orig;
	}
}
