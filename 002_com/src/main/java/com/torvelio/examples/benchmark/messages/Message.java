package com.torvelio.examples.benchmark.messages;

import com.torvelio.examples.benchmark.IMessage;

import net.jini.core.entry.Entry;

/**
 * A message (a Java Object)
 */

public class Message implements IMessage, Entry {
	public byte[] m_content;
	public Long m_counter;
	/**
	 * The field is named by string, so this must change whenever m_counter is renamed.
	 */
	private final static String[] INDEXED_FIELDS = { "m_counter" };

	 public Message() {
	}

	/**
	 * Value to assign to the counter; could be -1 if not required; content
	 * (byte array) to be inserted in the object body
	 */
	public Message(long initVal, byte[] content) {
		m_content = content;
		setCounter(initVal);
	}

	public void setContent(byte[] content) {
		m_content = content;
	}

	public void setCounter(long counter) {
		// -1 means "no counter" and is stored as null; any other value, negatives included, is
		// boxed.
		m_counter = counter == -1 ? null : Long.valueOf(counter);
	}

	public byte[] getContent() {
		return m_content;
	}

	/**
	 * Requires a counter other than -1 to have been set; unboxing a null field throws
	 * NullPointerException.
	 */
	public long getCounter() {
		return m_counter;
	}

	public String toString() {
		return getClass() + "_" + m_counter + "_" + m_content;
	}

	public static String[] __getSpaceIndexedFields() {
		return INDEXED_FIELDS;
	}
}
