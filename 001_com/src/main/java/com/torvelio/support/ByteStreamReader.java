package com.torvelio.support;

import java.io.ByteArrayInputStream;

public class ByteStreamReader {
	
	private  ByteArrayInputStream bais =  null;
	
	public  ByteStreamReader (ByteArrayInputStream is) {
		 bais = is;
	}
	
	public byte readByte() {
		// At end of stream read() returns -1, which this cast turns into (byte)-1,
		// indistinguishable from a stored 0xFF byte.
		return ( (byte)bais.read() );
	}
	
	public String readString () {
		char[] chars = PrimitiveCodec.readChars(this);
		return new String(chars);
	}
	
	public Boolean readBoolean () {
		// Only a positive byte is true; zero, negative bytes and end of stream all read as false.
		if (readByte() > 0)
			return true;
		else return false;
	}
	
	public char readChar() {
		 return (char)readByte();
	}
	
	public byte readByteValue() {
		return readByte() ;
	}
	
	/**
	    * Reads up to len bytes of data from this byte-input stream into an array
	    * of bytes.
	    *
	    * @param b the buffer into which the data is read.
	    * @param off the start offset of the data.
	    * @param len the maximum number of bytes read.
	    * @return the total number of bytes read into the buffer, or
	    *         <code>-1</code> if there is no more data because the end of
	    *         the stream has been reached.
	    */
	public int readBytes (byte b[], int off, int len) {
		return bais.read(b, off, len) ;
	}
	
}
