/*
 * MetaDataEntry subclass with a counter, a payload and a calendar list, serialized by hand.
 * MessageFifoExternalizable extends it and inherits readExternal and writeExternal. On the wire
 * the counter comes first, then the payload length and bytes, then the list section, and both
 * methods must keep that order.
 */
package com.torvelio.examples.benchmark.messages;

import com.torvelio.core.client.MetaDataEntry;
import com.torvelio.examples.benchmark.IMessage;
import com.torvelio.examples.benchmark.MessageUtilities;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.GregorianCalendar;
import java.util.List;

public class MessageUIDExternalizable extends MetaDataEntry implements
		IMessage, Externalizable {
	private static final long serialVersionUID = 1L;

	private final static String[] INDEXED_FIELDS = { "m_counter" };

	public Long m_counter;
	public byte[] m_content;
	public List<GregorianCalendar> list;
	
	public MessageUIDExternalizable() {
	}

	public MessageUIDExternalizable(long initVal, byte[] content) {
		this.m_content = content;
		this.setCounter(initVal);
		// The list is built only when content is non-null, and setContent never builds it.
		if (this.m_content != null) {
			this.list = MessageUtilities.generateData(10);
		}
	}
    
	public void setCounter(long counter) {
		this.m_counter = counter == -1 ? null : Long.valueOf(counter);
	}
	
	public void setContent(byte[] content) {
		this.m_content = content;
	}

    public String toString() {
		return getClass() + "_" + this.m_counter + "_" + this.m_content;
	}


	public static String[] __getSpaceIndexedFields() {
		return INDEXED_FIELDS;
	}

    public byte[] getContent(){
    	return this.m_content;
    }
    
    public long getCounter(){
    	return this.m_counter;
    }

	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		long tempLongValue = in.readLong();
		// Only non-negative counters are restored; the -1 written for a null counter leaves
		// m_counter null.
		if (tempLongValue >= 0) {
			this.m_counter = Long.valueOf(tempLongValue);
		}
		int m_content_length = in.readInt();
		// A zero length, written for both null and empty payloads, leaves m_content null.
		if (m_content_length > 0) {
			m_content = new byte[m_content_length];
			in.readFully(m_content);
		}

		boolean islist = in.readBoolean();
		if (islist) {
			this.list = MessageUtilities.copyDataFromObjectInputToList(in);
		}
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		// Null is written as -1, matching the marker that setCounter maps to null.
		if (this.m_counter == null) {
			out.writeLong(-1);
		} else {
			out.writeLong(m_counter);
		}
		if (this.m_content != null) {
			out.writeInt(this.m_content.length);
			out.write(this.m_content, 0, this.m_content.length);
		} else {
			out.writeInt(0);
		}
		// Must produce what readExternal reads after the payload: a boolean flag and, when it is
		// true, the list data.
		MessageUtilities.copyDataFromListToObjectOutput(this.list, out);
	}
}
