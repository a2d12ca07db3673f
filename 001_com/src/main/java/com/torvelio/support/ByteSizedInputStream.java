package com.torvelio.support;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * <tt>ByteSizedInputStream</tt> is an implementation of {@link java.io.InputStream} over an
 * array of bytes that also holds the array's length.
 * 
 *
 */
public class ByteSizedInputStream extends InputStream {

    /**
     * Set here, so read() returns the array's data.
     */
    private boolean loaded = true;
    
    public int length;
    public ByteArrayInputStream stream;
    
    /**
     * length is fixed at construction from the array.
     */
    public ByteSizedInputStream(byte[] array) {
    	this.length = array.length;
    	stream = new ByteArrayInputStream(array);
    }
    
    /**
     * {@inheritDoc}
     */
	public int read() {
		// until loaded, the array length is returned instead of the data
		if (!loaded) {
			return length;
		}
		return stream.read();
	}
}
