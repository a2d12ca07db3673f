/*
 * An ExternalEntry whose Java externalization has two wire forms, chosen by a leading boolean. The
 * plain form delegates to the superclass. The compact form writes four header fields, then a
 * length-prefixed payload produced by or passed to PortableStreamFormatter, then a flag telling
 * the reader whether to decode that payload into the entry or keep it as raw bytes. readExternal
 * must read the fields in exactly the order and types that writeExternal writes them.
 */
package com.mileren.serialization.pbs;

import com.torvelio.core.client.ExternalEntry;

import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.StreamCorruptedException;

public class MarshalledExternalEntry extends ExternalEntry implements Externalizable
{
    private static final long       serialVersionUID = 1L;

    /**
     * Set only in readExternal, so it is true only for instances filled by deserialization.
     */
    private boolean                 _isFromNetwork;

    /**
     * Holds the leading flag read in readExternal, where true means the superclass form was used;
     * setUnMarshed can also force it on.
     */
    private boolean                 _isUnMarshed;

    /**
     * When non-null, this payload is sent as-is instead of being regenerated, and its presence
     * sets the decode-on-read flag.
     */
    private byte[]                  _byteStream;

    public MarshalledExternalEntry()
    {
        super();
    }

    public MarshalledExternalEntry(ExternalEntry ex)
    {
        super(ex);
    }

    public MarshalledExternalEntry(byte[] byteStream)
    {
        super();
        setByteStream(byteStream);
    }

    public byte[] getStreamBytes()
    {
        // Returns the stored array itself, or null when none was set or read.
        return _byteStream;
    }

    public boolean isFromNetwork()
    {
        return _isFromNetwork;
    }

    /* (non-Javadoc)
     * 
     * @see java.io.Externalizable#readExternal(java.io.ObjectInput) */
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
    {
        _isFromNetwork = true;
        _isUnMarshed = in.readBoolean();

        if (_isUnMarshed)
        {
            super.readExternal(in);
        }
        else
        {
            // These four reads must stay in step with the four writes in writeExternal.
            m_ReturnOnlyUids = in.readBoolean();
            m_isFifo = in.readBoolean();
            m_TimeToLive = in.readLong();
            m_VersionID = in.readInt();

            int length = in.readInt();
            byte[] byteStream = readBytes(in, length);

            boolean isDeserialize = in.readBoolean();
            // True when the writer held a stored payload, in which case the bytes are decoded into
            // this entry; otherwise they are kept undecoded in _byteStream.
            if (isDeserialize)
            {
                //Deserialize the stream
                PortableStreamFormatter.fromBytes(byteStream, this);
            }
            else
            {
                _byteStream = byteStream;
            }
        }

    }

    /* (non-Javadoc)
     * 
     * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput) */
    public void writeExternal(ObjectOutput out) throws IOException
    {
        // The superclass form is used when several UIDs are set, or when there is neither a UID
        // nor a stored payload; every other case takes the compact form.
        boolean normal_serilization = 
            m_MultipleUIDs != null || (m_UID == null && getStreamBytes() == null);

        out.writeBoolean(normal_serilization);
        if (normal_serilization)
        {
            super.writeExternal(out);
        }
        else
        {
            out.writeBoolean(m_ReturnOnlyUids);
            out.writeBoolean(m_isFifo);
            out.writeLong(m_TimeToLive);
            out.writeInt(m_VersionID);
            
            // Uses the stored payload if there is one, otherwise builds a payload from this entry.
            byte[] outByteStream = getByteStream();
            out.writeInt(outByteStream.length);
            out.write(outByteStream);
            
            // Written after the payload so the reader learns whether to decode it; it is true
            // exactly when a stored payload was sent.
            out.writeBoolean(isDeserializeOnRead());
        }
    }

    private static byte[] readBytes(ObjectInput in, int length) throws IOException
    {
        if (length < 0)
            throw new StreamCorruptedException("Invalid byte stream length: " + length);
        // Lengths up to 8192 are read into one array. Longer ones are read in 8192-byte pieces, so
        // memory grows only with data actually present, and a truncated stream stops with
        // readFully's EOFException instead of one large up-front allocation. For 20000 the pieces
        // are 8192, 8192 and 3616.
        final int chunkSize = 8192;
        if (length <= chunkSize)
        {
            byte[] bytes = new byte[length];
            in.readFully(bytes);
            return bytes;
        }
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(chunkSize);
        byte[] chunk = new byte[chunkSize];
        int remaining = length;
        while (remaining > 0)
        {
            int count = Math.min(remaining, chunkSize);
            in.readFully(chunk, 0, count);
            buffer.write(chunk, 0, count);
            remaining -= count;
        }
        return buffer.toByteArray();
    }

    public void setByteStream(byte[] byteStream)
    {
        _byteStream = byteStream;
    }

    private byte[] getByteStream() throws IOException
    {
        // With nothing stored, a payload is built from the current state on every call and not
        // kept.
        if (_byteStream == null)
        {
            return PortableStreamFormatter.getBytes(this);
        }
        return _byteStream;
    }

    private boolean isDeserializeOnRead()
    {
        return _byteStream != null;
    }

    public Object clone(){
    	return super.clone();
    }
    public boolean isUnMarshed()
    {
        return _isUnMarshed;
    }

    public void setUnMarshed()
    {
        // Nothing here clears the flag, but a later readExternal overwrites it with the flag it
        // reads.
        this._isUnMarshed = true;
    }

    
}
