package com.torvelio.examples.benchmark.messages;

import com.torvelio.examples.benchmark.IMessage;
import com.torvelio.examples.benchmark.MessageUtilities;

import java.util.GregorianCalendar;
import java.util.List;

import net.jini.core.entry.Entry;

/**
 * A message (a Java Object)
 */

public class MessageSerializable implements IMessage, Entry {
	private final static String[] INDEXED_FIELDS = { "m_counter" };
	/**
	 * Entry extends Serializable, so this ID governs the default serialized form of all three
	 * public fields.
	 */
	private static final long serialVersionUID = 1L;

	public byte[] m_content;
	public Long m_counter;
	public List<GregorianCalendar> list;

	 public MessageSerializable() {
	}

	/**
	 * Value to assign to the counter; could be -1 if not required; content
	 * (byte array) to be inserted in the object body
	 */
	public MessageSerializable(long initVal, byte[] content) {
		m_content = content;
		setCounter(initVal);
		// The list is built only when content is given.
		if (m_content != null) {
			list = MessageUtilities.generateData(10);
		}
	}

	public void setContent(byte[] content) {
		m_content = content;
		// Regenerates the list on every call, even when content is null.
		list = MessageUtilities.generateData(10);
	}

	public void setCounter(long counter) {
		m_counter = counter == -1 ? null : Long.valueOf(counter);
	}

	public byte[] getContent() {
		return m_content;
	}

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
