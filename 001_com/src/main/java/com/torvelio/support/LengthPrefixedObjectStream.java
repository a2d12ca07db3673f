/*
 * Presents a byte array as a stream made of a four-byte length followed by the bytes, and reads
 * that same layout back into a Java-serialized object.
 */
package com.torvelio.support;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

public class LengthPrefixedObjectStream extends InputStream
{
	private ByteArrayInputStream header;
	private ByteArrayInputStream payload;

	private int bytesRead = 0;
	
	public LengthPrefixedObjectStream(byte[] data)
			throws IOException
	{
		ByteArrayOutputStream baOut = new ByteArrayOutputStream();
		DataOutputStream dout = new DataOutputStream(baOut);

		// writeInt always emits exactly four big-endian bytes, which is the bound read() relies
		// on.
		dout.writeInt(data.length);
		dout.close();

		header = new ByteArrayInputStream(baOut.toByteArray());
		baOut.close();

		payload = new ByteArrayInputStream(data);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.io.InputStream#read()
	 */
	public int read()
	{
		// The counter keeps growing on every call, so after four calls every read goes to the
		// payload. Bulk reads use InputStream's default, which calls this method per byte; a
		// 3-byte array yields 7 bytes, then -1.
		if (bytesRead++ < 4)
			return header.read();

		return payload.read();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.io.InputStream#close()
	 */
	public void close() throws IOException
	{
		payload.close();
		header.close();
	}

	public static Object readLengthPrefixed(InputStream is)
			throws IOException, ClassNotFoundException
	{
		DataInputStream din = new DataInputStream(is);

		int length = din.readInt();
		if (length < 0)
			throw new IOException("Invalid length prefix: " + length);

		// The initial capacity is capped so a large declared length does not allocate up front;
		// the buffer grows as chunks arrive.
		ByteArrayOutputStream buffOut = new ByteArrayOutputStream(Math.min(length, 8192));
		byte[] chunk = new byte[8192];
		int remaining = length;
		while (remaining > 0)
		{
			int n = din.read(chunk, 0, Math.min(chunk.length, remaining));
			if (n == -1)
				break;
			buffOut.write(chunk, 0, n);
			remaining -= n;
		}
		// The caller's stream is closed too, so it cannot be used again afterwards.
		din.close();
		is.close();
		
		return deserialize(buffOut.toByteArray());
	}

	public static Object deserialize(byte[] data)
			throws ClassNotFoundException, IOException
	{

		ByteArrayInputStream ba = new ByteArrayInputStream(data);
		ObjectInputStream ois = new ObjectInputStream(ba);

		Object o = ois.readObject();
		ois.close();
		ba.close();

		return o;
	}

}
