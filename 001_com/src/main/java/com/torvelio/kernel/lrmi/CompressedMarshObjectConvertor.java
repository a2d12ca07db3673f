/*
 * Wraps the parent's serialization: getMarshObject serializes, then deflates the bytes into a
 * CompressedMarshObject, and getObject inflates and passes the result to the parent's deserialize.
 * The Deflater, Inflater and 4 KB buffer are created lazily and reused by every call on an
 * instance, so an instance serves one call at a time; getFactory supplies a pool with new
 * instances.
 */
package com.torvelio.kernel.lrmi;

import com.torvelio.kernel.pool.IResourceFactory;
import com.torvelio.kernel.pool.Resource;
import com.torvelio.support.StreamMarshObjectConvertor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * A stream convertor whose marsh objects are compressed (deflate): getMarshObject gives a
 * CompressedMarshObject holding the compressed serialized form, and getObject inflates and
 * deserializes it. Instances are pooled (see getFactory).
 */
public class CompressedMarshObjectConvertor extends StreamMarshObjectConvertor
{
    private static IResourceFactory factory = null;

    // Created on first use: the super constructor already converts (warm-up) before the
    // fields of this class would be initialized.
    private Deflater deflater;
    private Inflater inflater;
    private byte[] buffer;

    public CompressedMarshObjectConvertor()
    {
        super();
    }

    /**
     * Returns the compressed binary representation of the argument.
     */
    public MarshObject getMarshObject(Object obj) throws IOException
    {
        byte[] serialized = super.getMarshObject(obj).getBytes();
        return new CompressedMarshObject(compress(serialized));
    }

    /**
     * Deserialize a marshObject that getMarshObject compressed.
     */
    public Object getObject(MarshObject obj) throws IOException, ClassNotFoundException
    {
        return deserialize(decompress(obj.getBytes()));
    }

    private void ensureCodecs()
    {
        // buffer is assigned last, so its being non-null marks all three as created.
        if (buffer == null)
        {
            deflater = new Deflater();
            inflater = new Inflater();
            buffer = new byte[4096];
        }
    }

    private byte[] compress(byte[] data)
    {
        ensureCodecs();
        // Capacity guesses half the input plus 16 bytes; the stream grows if compression does
        // worse.
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length / 2 + 16);
        // reset clears what the previous call left, since the deflater is reused across calls.
        deflater.reset();
        deflater.setInput(data);
        // finish marks the input complete, so deflate writes up to the stream end and the loop
        // stops at finished().
        deflater.finish();
        while (!deflater.finished())
        {
            int n = deflater.deflate(buffer);
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private byte[] decompress(byte[] data) throws IOException
    {
        ensureCodecs();
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 2 + 16);
        inflater.reset();
        inflater.setInput(data);
        try
        {
            while (!inflater.finished())
            {
                int n = inflater.inflate(buffer);
                // No output while the inflater wants input or a dictionary means the bytes end
                // before the deflate stream does; without this check the loop would spin forever.
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary()))
                    throw new IOException("Compressed marsh object is truncated.");
                out.write(buffer, 0, n);
            }
        }
        catch (DataFormatException e)
        {
            // Corrupt data becomes an IOException with the DataFormatException as its cause.
            IOException ioe = new IOException("Compressed marsh object is corrupt: " + e.getMessage());
            ioe.initCause(e);
            throw ioe;
        }
        return out.toByteArray();
    }

    public static IResourceFactory getFactory()
    {
        if (factory == null)
            factory = new CompressedMarshObjectConvertorFactory();
        return factory;
    }

    private static class CompressedMarshObjectConvertorFactory implements IResourceFactory
    {
        public Resource allocate()
        {
            return new CompressedMarshObjectConvertor();
        }
    }
}
