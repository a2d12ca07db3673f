/*
 * Benchmark message kept as a plain Serializable object. Its counter is stored as a Long so that
 * null can stand for "not set".
 */
package com.torvelio.examples.benchmark.messages;

import com.torvelio.examples.benchmark.IMessage;

/**
 * A message as a plain Java object (no Entry interface). Its properties are reached through the
 * getters and setters; a counter of -1 is kept as null so that a template matches any counter.
 */
public class MessagePOJO implements IMessage, java.io.Serializable {
	private byte[] content;
	private Long counter;

	public MessagePOJO() {
	}

	/**
	 * @param initVal Value to assign to the counter; could be -1 if not required;
	 * @param content (byte array) to be inserted in the object body
	 */
	public MessagePOJO(long initVal, byte[] content) {
		this.content = content;
		setCounter(initVal);
	}

	public void setContent(byte[] content) {
		this.content = content;
	}

	public void setCounter(long counter) {
		// -1 becomes null so that a template leaves the counter unmatched; getCounter maps null
		// back, so setCounter(-1) followed by getCounter() returns -1.
		this.counter = counter == -1 ? null : Long.valueOf(counter);
	}

	public byte[] getContent() {
		return content;
	}

	public long getCounter() {
		return counter == null ? -1 : counter.longValue();
	}

	public String toString() {
		// The content part prints the array reference, not its bytes.
		return getClass() + "_" + counter + "_" + content;
	}
}
