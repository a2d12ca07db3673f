/*
 * Holds a byte array and writes it as a length followed by the bytes, with -1 for a null array, so
 * null and an empty array come back as different values.
 */
package com.torvelio.kernel.lrmi;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * An object in its serialized form: the bytes a marsh object convertor produced. It travels and
 * is stored as those bytes, so the object is rebuilt only where it is used.
 */
public class MarshObject implements Externalizable
{
    private static final long serialVersionUID = 1L;

    private byte[] bytes;

    //constructor used for deserialization and for filling with setBytes
    public MarshObject()
    {
    }

    public MarshObject(byte[] bytes)
    {
        this.bytes = bytes;
    }

    public byte[] getBytes()
    {
        // Returns the stored array itself; changing it changes this object.
        return bytes;
    }

    public void setBytes(byte[] bytes)
    {
        this.bytes = bytes;
    }

    public void writeExternal(ObjectOutput out) throws IOException
    {
        if (bytes == null)
        {
            out.writeInt(-1);
            return;
        }
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
    {
        // The length decides the array size; readFully waits for all of it or throws at end of
        // stream.
        int length = in.readInt();
        if (length < 0)
        {
            bytes = null;
            return;
        }
        bytes = new byte[length];
        in.readFully(bytes);
    }
}
