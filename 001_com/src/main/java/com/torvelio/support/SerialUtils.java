package com.torvelio.support;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.StreamCorruptedException;

/**
 * Static helpers for Java serialization and byte conversion, plus stream classes used in place of
 * the standard header and buffer handling.
 */
public class SerialUtils
{
     // Reusable buffer for constructing serialized byte[]s.
     private static ByteArrayOutputStream buffer = new ByteArrayOutputStream(65535);
         
   /**
    * Reads b[0..3] as a big-endian int; the 0xFF mask stops a negative byte from sign-extending
    * over the higher bits. Example: {0x00,0x00,0x01,0x02} gives 258. Fewer than four bytes throws
    * ArrayIndexOutOfBoundsException, and bytes past index 3 are ignored.
    */
   static final public int bytesToInt(byte[] b)
   {       
       int i= 0x00;
       i |= (0x000000FF & ((int) b[ 0 ])) << 24;        
       i |= (0x000000FF & ((int) b[ 1 ])) << 16;
       i |= (0x000000FF & ((int) b[ 2 ])) << 8;
       i |= (0x000000FF & ((int) b[ 3 ]));       
       return i;
   }
   static final public byte[] intToBytes(int i) {
        byte[] b = new byte[4];
        intToBytesInto(i, b);
        return b;      
    } 
    
   /**
    * Inverse of bytesToInt: 258 becomes {0,0,1,2}. b must hold at least four bytes; each cast
    * keeps only the low 8 bits of the shifted value.
    */
   static final public void intToBytesInto(final int i, byte[] b) {                     
       b[ 0 ] = (byte)(i >>> 24);        
       b[ 1 ] = (byte)(i >>> 16);
       b[ 2 ] = (byte)(i >>> 8);        
       b[ 3 ] = (byte)(i >>> 0);
   } 

   /** de-serialize the given byte[] buffer */
    public static Object deserialize(byte[] buff) throws Exception
    {
    	// A null array yields null rather than an exception.
    	if (buff == null)
    		return null;

        final ByteArrayInputStream bs=new ByteArrayInputStream(buff);
        final ObjectInputStream os=new ObjectInputStream(bs);
        Object deSerialized = os.readObject();
        os.close();
        return deSerialized;
    }

    /** serialize the given object into a byte[] buffer */
    public static byte[] serialize(Object obj) throws Exception
    {
        byte[] byteBuf = null;
        // Every caller shares one static buffer, so the reset, write and copy must all happen
        // under this lock. toByteArray returns a copy, so the result stays valid after the next
        // caller resets the buffer.
        synchronized (buffer) {
        	buffer.reset();
        	// A new ObjectOutputStream per call writes a fresh stream header, so each returned
        	// array can be read on its own by deserialize.
        	ObjectOutputStream stream = new  ObjectOutputStream(buffer);
        	stream.writeObject(obj);
            // Flush before copying, so data still held inside the ObjectOutputStream reaches the
            // buffer.
            stream.flush();
            byteBuf = buffer.toByteArray();
            stream.close();
		}
        
        return byteBuf;
    }
    
    /**
     * Performs deep clone on the given <code>obj</code> using 
     * serialization/de-serialization.
     * <p>
     * NOTE: <i>Since this operation uses serialization/de-serialization it
     * may have an impact on performance.</i>
     * 
     * @param obj object for deep clone.
     * @return deep cloned copy of the object.
     * @throws IllegalArgumentException If failed to perform deep clone.
     */
    public static Object deepClone( Object obj )
    {
    	// Any failure in either direction becomes an IllegalArgumentException; the original
    	// exception is not attached to it.
    	try
        {
        	return deserialize(serialize(obj));
        }
        catch (Exception e)
        {
            throw new IllegalArgumentException("Failed to perform deep clone on [" + obj + "] object. " +
            		"Check that the all object context are implements java.io.Serializable.");
        }

    }

    /**
     * Input stream whose underlying byte buffer can be replaced and re-used.
     * The buffer is <b>statefull</b>, so it must not be shared between
     * threads that use it at the same time.
     */

    static public final class GSByteArrayInputStream extends ByteArrayInputStream
    {
        public GSByteArrayInputStream(byte[] buf)
        {
            this(buf,buf.length);
        }
        public GSByteArrayInputStream(byte[] buf,int length)
        {
            super(buf);
            count = length;
        }

        /**
         * Repeatedly used Stream. Set the new byte array here.
         */
        public void setBuffer(byte[] buf, int length)
        {
            this.buf = buf;
            this.pos = 0;
            this.count = length;
        }
        /**
         * Repeatedly used Stream. Set the new byte array here.
         */
        public void setBuffer(byte[] buf)
        {
            setBuffer(buf,buf.length);
        }
    }

    static public final class GSByteArrayOutputStream extends ByteArrayOutputStream
    {

        /**
         * Copies the written bytes directly into the given array at the
         * given offset, without creating an intermediate copy.
         */

        public final void copyTo(byte[] bArray, int off)
        {
            // Copies exactly count bytes, so bArray must have room for off + size().
            System.arraycopy(buf,0,bArray,off,count);
        }


    }

    /**
     * ObjectOutputStream that does not write the standard stream header at the beginning;
     * it writes a single TC_RESET (0x79) byte in its place.
     * To be used with ObjectInputStream that does not read header at the beginning.
     */
    static public final class NoHeaderObjectOutputStream extends ObjectOutputStream
    {
        public NoHeaderObjectOutputStream(OutputStream out) throws IOException
        {
            super(out);
        }
        /**
         * Called from the ObjectOutputStream constructor. It writes one byte in place of the usual
         * magic number and version, so only NoHeaderObjectInputStream can read the result.
         */
        public void writeStreamHeader() throws IOException
        {
            writeByte(121);
        }
    }

    /**
     * ObjectInputStream that does not read stream header at the beginning.
     * To be used with ObjectOutputStream that does not write stream header at the beginning.
     */
    static public final class NoHeaderObjectInputStream extends ObjectInputStream
    {
        public NoHeaderObjectInputStream(InputStream in) throws IOException
        {
            super(in);
        }
        /**
         * Called from the ObjectInputStream constructor. Reading nothing leaves the leading byte
         * from NoHeaderObjectOutputStream to be handled by the first read.
         */
        public void readStreamHeader() throws IOException, StreamCorruptedException
        {
            // nothing is read
        }
    }

    /** Writes the given primitive type or non-primitive object. */
    public static void writeValue(Class type, Object val, ObjectOutputStream oos) throws IOException {
        // The type sequence must be the same on both sides. Primitives are written raw, with no
        // type tag, so readValue must be given the same types in the same order. A null or wrongly
        // boxed val for a primitive type throws NullPointerException or ClassCastException.
        if (type.isPrimitive()) {
            if (type == int.class)
                oos.writeInt((Integer) val);
            else if (type == boolean.class)
                oos.writeBoolean((Boolean) val);
            else if (type == long.class)
                oos.writeLong((Long) val);
            else if (type == short.class)
                oos.writeShort((Short) val);
            else if (type == float.class)
                oos.writeFloat((Float) val);
            else if (type == double.class)
                oos.writeDouble((Double) val);
            else if (type == char.class)
                oos.writeChar((Character) val);
            else if (type == byte.class)
                oos.writeByte((Byte) val);
            else
                throw new AssertionError("Unrecognized primitive type: " + type);
        } else {
            // Written unshared, matching readUnshared in readValue.
            oos.writeUnshared(val);
        }
    }

    /** Reads and returns the given primitive type or non-primitive object. */
    public static Object readValue(Class type, ObjectInputStream ois) throws IOException,
            ClassNotFoundException {
        // Raw primitive reads carry no type check; one mismatched type shifts every read that
        // follows.
        if (type.isPrimitive()) {
            if (type == int.class)
                return Integer.valueOf(ois.readInt());
            else if (type == boolean.class)
                return Boolean.valueOf(ois.readBoolean());
            else if (type == long.class)
                return Long.valueOf(ois.readLong());
            else if (type == short.class)
                return Short.valueOf(ois.readShort());
            else if (type == float.class)
                return Float.valueOf(ois.readFloat());
            else if (type == double.class)
                return Double.valueOf(ois.readDouble());
            else if (type == char.class)
                return Character.valueOf(ois.readChar());
            else if (type == byte.class)
                return Byte.valueOf(ois.readByte());
            else {
                // Only void.class can reach here, since it is the one primitive type not listed.
                throw new AssertionError("Unrecognized primitive type: " + type);
            }
        } else {
            return ois.readUnshared();
        }
    }
}
