package com.torvelio.sadapter.GenericJDBC;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

/**
 * This class extends Input stream 
 * 
 * Overrides the read() method 
 * 
 * The input stream is used to write data to a L\BLOB object 
 *
 */

public class InputStreamImpl extends InputStream
{
	private int m_counter = 0;
	private ByteArrayInputStream m_dataAsBytesArray;
	private ByteArrayInputStream m_PrefixInputStream;
	
	/**
	 * Constructor to set the object to be written
	 * 
	 * @param data - The object represented in byte array.
	 * @throws IOException
	 */
	
	public InputStreamImpl(byte[] data) throws IOException
	{		
		// The prefix is the data length as a 4-byte big-endian int from writeInt. For example, 300
		// bytes of data give the prefix 00 00 01 2C, followed by the 300 bytes.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		dos.writeInt(data.length);
		dos.close();
		
		// set the prefix representing the size of the object 
		m_PrefixInputStream = new ByteArrayInputStream(bos.toByteArray());
		bos.close();
		m_dataAsBytesArray = new ByteArrayInputStream(data);
	}
	
	
	/**
	 * Overrides the read() method to return data
	 * 
	 * @return -The data to possible BLOB object.
	 */
	public int read()
	{
		// The first four reads drain the length prefix, then reads come from the data. After the
		// data ends, read returns -1.
		if(m_counter++ < 4)
			return m_PrefixInputStream.read();
		else
		return m_dataAsBytesArray.read();		
	}
	
    
	/**
	 * Closes the bytes array input stream
	 */
	public void close() throws IOException
	{
		m_dataAsBytesArray.close();      
		m_PrefixInputStream.close();
	}

	/*
	 * Static helper method to transform BLOB into new object 
	 */
	public  static Object blobToObject(InputStream inputStream) throws IOException, ClassNotFoundException
	{
		DataInputStream dis = new DataInputStream(inputStream);
		// The stream must begin with the 4-byte length prefix written by the constructor, or size
		// will be read from the object bytes.
		int size = dis.readInt();	
		
		byte[] readInto = new byte[size];
		
		dis.readFully(readInto);
		
		dis.close();
		inputStream.close();
		
		return getObjectFromBytes( readInto );
				
	}
	
	/**
	 * data must be a complete Java serialization stream. ClassNotFoundException is thrown if the
	 * object's class cannot be loaded.
	 */
	public static Object getObjectFromBytes ( byte[] data ) throws ClassNotFoundException, IOException
	{
		ByteArrayInputStream bais = new ByteArrayInputStream ( data );
        ObjectInputStream ois = new ObjectInputStream ( bais );
       
        Object obj = ois.readObject ();
        ois.close();
        bais.close();
        
        return obj;
	}
}
