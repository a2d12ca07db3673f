/*
 * Wraps a byte array as an Externalizable value whose equality and hash depend on the array
 * contents. writeExternal emits an int length followed by the raw bytes, and readExternal reads
 * that same layout back.
 */
package com.mileren.serialization;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.StreamCorruptedException;
import java.util.Arrays;

public class UserDefinedClass implements Externalizable{

    private byte[] _bytes;
    
    /**
     * Computed on the first hashCode call; transient, so it is not written out.
     */
    private transient Integer _hashCode;
    
    /**
     * @exclude 
     */
    public UserDefinedClass () {
        
    }
    
    public UserDefinedClass(byte[] bytes){
        this._bytes = bytes;
    }

    public void readExternal(ObjectInput in) throws IOException,
            ClassNotFoundException {
        int length = in.readInt();
        if (length < 0)
            throw new StreamCorruptedException("Invalid byte array length: " + length);
        // The buffer starts at no more than 8192 bytes and grows only as data actually arrives;
        // for length 20000 it grows 8192 → 16384 → 20000.
        byte[] bytes = new byte[Math.min(length, 8192)];
        int offset = 0;
        while (offset < length) {
            if (offset == bytes.length)
                bytes = Arrays.copyOf(bytes, (int) Math.min((long) length, (long) bytes.length * 2));
            in.readFully(bytes, offset, bytes.length - offset);
            offset = bytes.length;
        }
        _bytes = bytes;
    }

    public void writeExternal(ObjectOutput out) throws IOException {
        // This length prefix is what readExternal reads first.
        out.writeInt(_bytes.length);
        out.write(_bytes);
    }
    
    public final int hashCode () {
        if (_hashCode == null)
            _hashCode = Arrays.hashCode(_bytes);

        return _hashCode;
    }
    
    public final boolean equals(Object other) {
        
        if (other instanceof UserDefinedClass) {
            final UserDefinedClass udc = (UserDefinedClass) other;
            return Arrays.equals(_bytes, udc._bytes);
        }
        
        return false;
    }
    
    /**
     * @return the bytes
     */
    public byte[] getBytes() {
        return _bytes;
    }
    
    

}
