/*
 * A checked exception with public message and cause fields; its own getMessage stays null.
 */
package com.torvelio.jms;

class TransactionCreateException extends Exception {

	public Exception orig;
	public String msg;

	TransactionCreateException(String s, Exception e) {
		orig = e;
		msg = s;
	}

}
