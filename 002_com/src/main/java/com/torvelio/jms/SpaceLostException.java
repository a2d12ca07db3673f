/*
 * A JMSException that links the underlying exception and keeps the session it came from, returned
 * by getSession.
 */
package com.torvelio.jms;

import javax.jms.Session;

public class SpaceLostException extends javax.jms.JMSException {

	private Session session;

	SpaceLostException(String s, Exception ex, Session session) {
		super(s);
		setLinkedException(ex);
		this.session = session;
	}
	public Session getSession() {
		return session;
	}
}
