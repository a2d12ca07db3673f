/*
 * MetaDataEntry subclass that holds only an indexed counter and a byte payload, with no list field
 * and no custom serialization. MessageFifo extends it.
 */
package com.torvelio.examples.benchmark.messages;

import com.torvelio.core.client.MetaDataEntry;
import com.torvelio.examples.benchmark.IMessage;

/**
 * A message (a Java Object)
 */

public class MessageUID extends MetaDataEntry implements IMessage{
	public Long m_counter;
	public byte[] m_content;

	private final static String[] INDEXED_FIELDS = { "m_counter" };
	
	 public MessageUID() {
	}

	 public MessageUID(long initVal, byte[] content) {
			m_content = content;
			setCounter(initVal);
		}

		public void setCounter(long counter) {
			// -1 means no counter and is stored as null; getCounter then unboxes null and throws
			// NullPointerException.
			m_counter = counter == -1 ? null : Long.valueOf(counter);
		}
	 
		public void setContent(byte[] content) {
			m_content = content;
		}

		 public String toString() {
				return getClass() + "_" + m_counter + "_" + m_content;
			}


			public static String[] __getSpaceIndexedFields() {
				return INDEXED_FIELDS;
			}
			
		    public byte[] getContent(){
		    	return m_content;
		    }
		    
		    public long getCounter(){
		    	return m_counter;
		    }
}
