package com.torvelio.jms;

public class MessageException 
	extends 
		javax.jms.JMSException
{
	public MessageException() {
		super("Message Exception Was Thrown");
	}

	public MessageException(String message) {
		super(message);
	}

	/**
	 * A null cause throws NullPointerException, because cause.toString() supplies the message.
	 */
	public MessageException(Throwable cause) {
		super(cause.toString());
		initCause(cause);
	}

	public MessageException(String message, Throwable e) {
		super(message);
		// Sets the standard Throwable cause returned by getCause; the JMS linked exception stays
		// unset.
		initCause(e);
	}

}
