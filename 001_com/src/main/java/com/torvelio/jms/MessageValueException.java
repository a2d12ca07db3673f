/*
 * Subtype of MessageException whose constructors forward to the matching parent constructor. The
 * no-argument one receives the parent's default message.
 */
package com.torvelio.jms;

public class MessageValueException 
	extends com.torvelio.jms.MessageException
{

	public MessageValueException() {
	};

	public MessageValueException(String msg) {
		super(msg);
	};

	public MessageValueException(Throwable cause) {
		super(cause);
	}

	public MessageValueException(String msg, Throwable cause)
	{
		super(msg, cause);
	}
}
