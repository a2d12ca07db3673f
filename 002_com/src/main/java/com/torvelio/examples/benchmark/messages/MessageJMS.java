/*
 * Adapts GSObjectMessageImpl to IMessage by treating the inherited Body as the byte payload. No
 * counter is kept, so initVal is ignored, setCounter does nothing and getCounter always returns 0.
 */
package com.torvelio.examples.benchmark.messages;

import com.torvelio.examples.benchmark.IMessage;
import com.torvelio.jms.GSObjectMessageImpl;

import javax.jms.JMSException;

public class MessageJMS extends GSObjectMessageImpl implements IMessage {
	private static final long serialVersionUID = 1L;

	public MessageJMS() throws JMSException {
		super(null);
	}

	public MessageJMS(long initVal, byte[] content) throws JMSException {
		super(null, content);
	}

	public byte[] getContent() {
		return (byte[]) Body;
	}

	public void setContent(byte[] content) {
		Body = content;
	}

	public long getCounter() {
		return 0;
	}

	public void setCounter(long counter) {
	}
}
