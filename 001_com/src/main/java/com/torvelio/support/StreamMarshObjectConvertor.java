/*
 * Converts objects to and from byte arrays using one long-lived ObjectOutputStream and one
 * ObjectInputStream per instance, each over a reusable byte-array stream. Because an instance
 * holds mutable stream state, it should be used by one thread at a time; the static factory
 * creates instances as pooled resources. The constructor serializes and reads back an empty string
 * so that the input stream is created and reads the header the output stream wrote.
 */
package com.torvelio.support;

import com.torvelio.kernel.pool.Resource;
import com.torvelio.kernel.lrmi.IMarshObjectConvertor;
import com.torvelio.kernel.lrmi.MarshObject;
import com.torvelio.kernel.pool.IResourceFactory;
import com.torvelio.support.SerialUtils.GSByteArrayInputStream;
import com.torvelio.support.SerialUtils.GSByteArrayOutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A serialization implementation based on object streams; each instance
 * keeps its own streams.
 */
public class StreamMarshObjectConvertor extends Resource implements IMarshObjectConvertor
{
    private GSByteArrayOutputStream byteOut;

    private ObjectOutputStream objectOut;

    private GSByteArrayInputStream byteIn;

    private ObjectInputStream objectIn;

    private static MarshObjectConvertorFactory factory = null;
    
    private static Logger logger = Logger.getLogger("com.mileren.lrmi");

    /**
     * Create a new convertor.
     */
    public StreamMarshObjectConvertor()
    {
        try
        {
            byteOut = new GSByteArrayOutputStream();
            objectOut = createObjectOutputStream(byteOut);
            
            // Starts with an empty buffer, which deserialize replaces before the input stream is
            // created.
            byteIn = new GSByteArrayInputStream(new byte[0]);
            /* perform warmup of the ObjectInputStream */
            try
            {
                // The first byte array includes the header that the output stream wrote when it
                // was built. The lazily created input stream consumes that header once, and later
                // arrays from getMarshObject, which carry no header, are read by the same stream.
                getObject(getMarshObject(""));
            }
            catch (ClassNotFoundException e)
            {
                if (logger.isLoggable(Level.SEVERE))
                    logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }
        catch (IOException e)
        {
            if (logger.isLoggable(Level.SEVERE))
                logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    /**
     * Returns the binary representation of the argument.
     */
    public MarshObject getMarshObject(Object obj) throws IOException
    {
        objectOut.writeObject(obj);
        objectOut.flush();

        // The bytes are copied before both resets. byteOut is emptied, and objectOut.reset()
        // writes a reset marker at the start of the next array, so the input side also clears its
        // back-references and each MarshObject decodes on its own.
        byte[] bytes = byteOut.toByteArray();
        byteOut.reset();
        objectOut.reset();

        return new MarshObject(bytes);
    }

    /**
     * Deserialize a marshObject
     */
    public Object getObject(MarshObject obj) throws IOException, ClassNotFoundException
    {
        return deserialize(obj.getBytes());
    }

    /**
     * Deserialize an array of bytes
     */
    public Object deserialize(byte[] bytes) throws IOException, ClassNotFoundException
    {
        // The buffer is swapped under the existing stream. The input stream is created only on the
        // first call and reads its header from that first buffer, so later buffers must hold only
        // object data.
        byteIn.setBuffer(bytes);
        if (objectIn == null)
        {
            objectIn = createObjectInputStream(byteIn);
        }
        return objectIn.readObject();
    }

    public void clear()
    {

    }

    /**
     * Creates the ObjectInputStream used for deserialization; may be
     * overridden to customize its instantiation.
     * @return ObjectInputStream
     * @throws IOException if an I/O error occurs while reading stream header 
     */
    public ObjectInputStream createObjectInputStream(InputStream in)
    		throws IOException {
    	return new ObjectInputStream(in);
    }
    
    /**
     * Creates the ObjectOutputStream used for serialization; may be
     * overridden to customize its instantiation.
     * @return ObjectOutputStream
     * @throws IOException if an I/O error occurs while writing stream header 
     */
    public ObjectOutputStream createObjectOutputStream(OutputStream out)
    		throws IOException {
    	return new ObjectOutputStream(out);
    }
    
    public static IResourceFactory getFactory()
    {
        if (factory == null)
            factory = new MarshObjectConvertorFactory();
        return factory;
    }
    
    protected static class MarshObjectConvertorFactory implements IResourceFactory
    {
        public MarshObjectConvertorFactory()
        {
        }

        public StreamMarshObjectConvertor create()
        {
            return new StreamMarshObjectConvertor();
        }
        
        /**
         * Each allocation builds a fresh convertor, which pays for the warm-up round trip in its
         * constructor.
         */
        public Resource allocate()
        {
            return create();
        }
    }
}
