package com.mileren.serialization.pbs;

import com.torvelio.core.client.ExternalEntry;
import com.torvelio.support.PortableEntrySerializer;

import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.StreamCorruptedException;

/**
 * this class represent External entry that is deserialized lazily.
 * if _byteStream is null then a byte stream will be obtained
 * once {@link #writeExternal} will be called on an object of this type.
 */

public class MarshalledExternalEntry extends ExternalEntry implements Externalizable
{	
	/**
	 * Wire format is a boolean flag, an int length, then that many raw bytes.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * byte stream that used for lazy deserialization.
	 */
	private byte[] _byteStream;
	
	
	public MarshalledExternalEntry()
	{
		super();
	}

	/**
	 * @param byteStream - the value of the byte stream
	 */
	public MarshalledExternalEntry(byte[] byteStream)
	{
		_byteStream = byteStream;
	}

	/**
	 * @return the byte stream
	 */
	public byte[] getStreamBytes()
	{
		return this._byteStream;
	}


	//externalized fields
	/**
	 * @param in object
	 */
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
	{
		// The flag is true when the writer held raw bytes. Those bytes are then decoded into this
		// entry's fields instead of being kept.
		boolean onServer = in.readBoolean(); //true if the writer held a raw byte stream
		
		int byteStreamSize = in.readInt();
		
		byte[] byteStream = readByteStream(in, byteStreamSize);
		
		if (onServer)
		{
			// format the byte stream into entry fields
			format(byteStream);
		}
		else
		{
			// keep the byte stream as is
			_byteStream = byteStream;
		}
	}

	
	/**
	 * @param out object
	 */
	public void writeExternal(ObjectOutput out) throws IOException
	{
		// true here means _byteStream is set, which tells the reader to decode the bytes.
		out.writeBoolean(isDeserializeOnRead()); //on server flag
		
		// get the byte stream
		byte[] byteStream = getByteStream();
		
		// format it in the stream
		out.writeInt(byteStream.length);
		out.write(byteStream);
	}
	
	
	/**
	 * Reads in chunks of at most 8192 bytes, so a large declared size grows the buffer only as
	 * data actually arrives. A negative size is rejected, and zero yields an empty array.
	 */
	private static byte[] readByteStream(ObjectInput in, int size) throws IOException
	{
		if (size < 0)
			throw new StreamCorruptedException("Invalid byte stream size: " + size);
		ByteArrayOutputStream bos = new ByteArrayOutputStream(Math.min(size, 8192));
		byte[] buffer = new byte[Math.min(size, 8192)];
		int remaining = size;
		while (remaining > 0)
		{
			int len = Math.min(remaining, buffer.length);
			in.readFully(buffer, 0, len);
			bos.write(buffer, 0, len);
			remaining -= len;
		}
		return bos.toByteArray();
	}
	
	private byte[] getByteStream() throws IOException
	{
		// Bytes held since construction take precedence, so field changes made afterwards are not
		// written.
		if (_byteStream != null)
			return this._byteStream;
		else
			return toByteStream();
	}
	
	/**
	 * @return true if deserialization is required on read.
	 */		  
	private boolean isDeserializeOnRead()		  
	{			
		 return this._byteStream != null;		  
	}		 

	/**
	 * @return byte[] that represents the current entry.
	 * @throws IOException
	 */
	public byte[] toByteStream() throws IOException
	{
		return PortableEntrySerializer.toBytes(this);
	}
	
	/**
	 * @param data - byte stream describing the entry
	 * @throws IOException 
	 * @throws ClassNotFoundException 
	 */
	public void format(byte[] data) throws IOException,ClassNotFoundException
	{
		// Decoding failures are rethrown, so readExternal does not return normally.
		try 
		{
			PortableEntrySerializer.fromBytes(data, this);
		} 
		catch(Exception e)
		{
			if (e instanceof ClassNotFoundException)
				throw (ClassNotFoundException) e;
			throw e instanceof IOException ? (IOException) e : new IOException(e);
		}
	}
}
