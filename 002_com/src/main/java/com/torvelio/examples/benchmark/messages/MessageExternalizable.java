/*
 * Benchmark Entry message whose counter, byte payload and calendar list are written and read by
 * hand through Externalizable. writeExternal and readExternal must keep one field order: the
 * counter as a long, then the payload length and its bytes, then the list section handled by
 * MessageUtilities.
 */
package com.torvelio.examples.benchmark.messages;

import com.torvelio.examples.benchmark.IMessage;
import com.torvelio.examples.benchmark.MessageUtilities;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.GregorianCalendar;
import java.util.List;

import net.jini.core.entry.Entry;

/**
 * A message (Java object) with an Externalizable Entry
 */
public class MessageExternalizable implements IMessage, Externalizable,
		Entry {
	private static final long serialVersionUID = 1L;

	private final static String[] INDEXED_FIELDS = { "m_counter" };

	public byte[] m_content;
	public Long m_counter;
	public List<GregorianCalendar> list;

	public MessageExternalizable() {
	}

	/**
	 * Value to assign to the counter; could be -1 if not required; content
	 * (byte array) to be inserted in the object body
	 */
	public MessageExternalizable(long initVal, byte[] content) {
		m_content = content;
		setCounter(initVal);
		if (m_content != null) {
			list = MessageUtilities.generateData(10);
		}
	}

	public static String[] __getSpaceIndexedFields() {
		return INDEXED_FIELDS;
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		// A null counter is encoded as -1, the same marker that setCounter maps to null.
		if (m_counter == null) {
			out.writeLong(-1);
		} else {
			out.writeLong(m_counter);
		}
		if (m_content != null) {
			out.writeInt(m_content.length);
			out.write(m_content, 0, m_content.length);
		} else {
			out.writeInt(0);
		}
		MessageUtilities.copyDataFromListToObjectOutput(list, out);
	}

	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		long tempLongValue = in.readLong();
		// Any negative value, not only -1, leaves m_counter unchanged, which is null after the
		// no-arg constructor.
		if (tempLongValue >= 0) {
			this.m_counter = Long.valueOf(tempLongValue);
		}
		int m_content_length = in.readInt();
		// A zero length leaves m_content null, so an empty payload comes back as null rather than
		// as a zero-length array.
		if (m_content_length > 0) {
			m_content = new byte[m_content_length];
			in.readFully(m_content);
		}
			
		// Expects copyDataFromListToObjectOutput to have written this flag first; when it is
		// false, no list data follows and list stays null.
		boolean islist = in.readBoolean();
		if(islist){
		list = MessageUtilities.copyDataFromObjectInputToList(in);
		}
	}

	public void setContent(byte[] content) {
		this.m_content = content;
		// Unlike the constructor, this calls generateData(10) even when content is null.
		list = MessageUtilities.generateData(10);
	}

	public void setCounter(long counter) {
		m_counter = counter == -1 ? null : Long.valueOf(counter);
	}

	public byte[] getContent() {
		return m_content;
	}

	/**
	 * Unboxes m_counter, so after setCounter(-1), which stores null, this throws
	 * NullPointerException.
	 */
	public long getCounter() {
		return m_counter;
	}

	public String toString() {
		return getClass() + "_" + m_counter + "_" + m_content;
	}
}
