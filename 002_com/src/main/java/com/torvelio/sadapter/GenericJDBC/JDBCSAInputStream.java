/*
 * Wraps a byte array as a stream whose first read() returns the array's length; later reads return
 * the array's bytes.
 */
package com.torvelio.sadapter.GenericJDBC;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class JDBCSAInputStream extends InputStream {

	/**
	 * Set by the first read(), so every later call goes to the byte array, which returns -1 once
	 * it is used up.
	 */
	private boolean m_lengthRead = false;
	
	public int m_dataLength;
	public ByteArrayInputStream m_dataAsBytesArray;
	
	public JDBCSAInputStream (byte[] data) {
		m_dataLength = data.length;
		m_dataAsBytesArray = new ByteArrayInputStream(data);
	}
	
	public int read () {
		if (! m_lengthRead) 
		{
			m_lengthRead = true;
			return m_dataLength;
		}
		else
			return m_dataAsBytesArray.read();
	}
}
