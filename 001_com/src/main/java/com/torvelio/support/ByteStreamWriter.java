/*
 * Thin wrapper that forwards single bytes and byte ranges to a caller-supplied
 * ByteArrayOutputStream, which getStream exposes and toByteArray copies out.
 */
package com.torvelio.support;

import java.io.ByteArrayOutputStream;

public class ByteStreamWriter
{
	private ByteArrayOutputStream stream = null;
	
	public ByteStreamWriter(ByteArrayOutputStream o) 
	{
		this.stream = o;
	}
	
	public void writeByte(byte b)
	{
		this.stream.write(b);
	}
	
	public void writeBytes(byte[] __bytes, int start, int len)
	{
		this.stream.write(__bytes, start, len);
	}
	
	public byte[] toByteArray()
	{
		return this.stream.toByteArray();
	}
	
	public ByteArrayOutputStream getStream()
	{
		return this.stream;
	}
}
