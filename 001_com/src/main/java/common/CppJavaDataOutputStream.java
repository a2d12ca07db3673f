package common;

import interfaces_.LongDouble_12;
import interfaces_.LongDouble_16;
import interfaces_.LongDouble_8;

import java.io.DataOutput;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UTFDataFormatException;
import java.lang.reflect.Array;

// Variant of java.io.DataOutputStream
// It writes data into stream in descriptive format
//
// Every value is preceded by an int32 descriptor that tells
// what is written (see Type)
//
// base format for each element is
// [int32 descriptor][data]
//
// for byte        [0][one byte]
// for boolean     [1][1 for true -> 01]
//                 [1][0 for false -> 00]
// for char        [2][char value] where char is of size 2 bytes
// for int16       [3][short value]
// for int32       [4][int value]
// for int64       [5][long value]
// for float32     [6][float bits as int32]
// for float64     [7][5][double bits as int64]
// for long double [8][16 bytes, shorter values padded with zeros]
// for string      [9][string length as int64][chars, 2 bytes each]
// for array       [10][subtype][number of dimensions][array sizes][array data]
//
// some changes needed for java
// 1) char            write chars as short values
// 2) wchar_t         write wchar_t as short values
// 3) int64           write int64 as long
public class CppJavaDataOutputStream extends FilterOutputStream
    implements DataOutput
{
    // here we have separated primitive writes
    // primitive writes method are used inside other writes
    private synchronized void writeIntPrimitive(int val) throws IOException {
        // Always high byte first, whatever bigEndian says. Descriptors and int data share this
        // order. Example: 0x01020304 goes out as 01 02 03 04.
        write((byte)(0xFF & (val >> 24)));
        write((byte)(0xFF & (val >> 16)));
        write((byte)(0xFF & (val >>  8)));
        write((byte)(0xFF & (val      )));
    }
    private final synchronized void writeCharPrimitive(int v) throws IOException {
        // Two bytes, high first, with no descriptor. Only the low 16 bits of v are kept. Used for
        // chars inside strings and char arrays.
        write((byte)(0xFF & (v >> 8)));
        write((byte)(0xFF & (v)));
    }
    public void writeWChar(char v) throws IOException {
        // Delegates to writeChar, so a wchar_t carries the same char descriptor and cannot be told
        // apart from a char in the stream.
        writeChar(v);
    }
    public void writeLongLong(long v) throws IOException {
        // Same as writeLong: the int64 descriptor is used, so a long long and a long look
        // identical in the stream.
        writeLong(v);
    }        
    /**
     * Governs only the byte order of long double values. Every other multi-byte value is written
     * high byte first regardless.
     */
    public boolean bigEndian = false;
    /**
     * Counts every byte, descriptors included, since all writes end in write(int) or
     * write(byte[],int,int). It is an int and wraps past Integer.MAX_VALUE.
     */
    protected int written; 
    /**
     * Scratch buffer for writeUTF, allocated on first use and reused across calls. writeUTF is
     * synchronized while it fills and drains it.
     */
    private byte[] buf;
    {
        written=0;
    }
     
    public void writeLongDouble_16(LongDouble_16 val) throws IOException {
        writeIntPrimitive(Type._LDOUBLE);
        writeLongDouble_16Primitive(val);
    }
    private void writeLongDouble_16Primitive(LongDouble_16 val) throws IOException {
        // In big-endian mode byte15 goes first, so the 16 bytes are reversed relative to the field
        // numbering.
        if(bigEndian == true) {
            writeBytePrimitive(val.byte15);
            writeBytePrimitive(val.byte14);
            writeBytePrimitive(val.byte13);
            writeBytePrimitive(val.byte12);
            writeBytePrimitive(val.byte11); 
            writeBytePrimitive(val.byte10);
            writeBytePrimitive(val.byte9);
            writeBytePrimitive(val.byte8);
            writeBytePrimitive(val.byte7);
            writeBytePrimitive(val.byte6);
            writeBytePrimitive(val.byte5);
            writeBytePrimitive(val.byte4);
            writeBytePrimitive(val.byte3);
            writeBytePrimitive(val.byte2);
            writeBytePrimitive(val.byte1);
            writeBytePrimitive(val.byte0);
        }
        else {
            writeBytePrimitive(val.byte0);
            writeBytePrimitive(val.byte1);
            writeBytePrimitive(val.byte2);
            writeBytePrimitive(val.byte3);
            writeBytePrimitive(val.byte4);
            writeBytePrimitive(val.byte5);
            writeBytePrimitive(val.byte6);
            writeBytePrimitive(val.byte7);
            writeBytePrimitive(val.byte8);
            writeBytePrimitive(val.byte9);
            writeBytePrimitive(val.byte10);
            writeBytePrimitive(val.byte11);
            writeBytePrimitive(val.byte12);
            writeBytePrimitive(val.byte13);
            writeBytePrimitive(val.byte14);
            writeBytePrimitive(val.byte15);
        }
    }
    public void writeLongDouble_12(LongDouble_12 val) throws IOException {
        writeIntPrimitive(Type._LDOUBLE);
        writeLongDouble_12Primitive(val);
    }
    /**
     * Writes 12 value bytes, then 4 zero bytes, giving the same 16-byte body as LongDouble_16. The
     * zeros always come last, in either byte order.
     */
    private void writeLongDouble_12Primitive(LongDouble_12 val) throws IOException {
        if(bigEndian == true) {
            writeBytePrimitive(val.byte11);
            writeBytePrimitive(val.byte10);
            writeBytePrimitive(val.byte9);
            writeBytePrimitive(val.byte8);
            writeBytePrimitive(val.byte7); 
            writeBytePrimitive(val.byte6);
            writeBytePrimitive(val.byte5);
            writeBytePrimitive(val.byte4);
            writeBytePrimitive(val.byte3);
            writeBytePrimitive(val.byte2);
            writeBytePrimitive(val.byte1);
            writeBytePrimitive(val.byte0);
        }
        else {
            writeBytePrimitive(val.byte0);
            writeBytePrimitive(val.byte1);
            writeBytePrimitive(val.byte2);
            writeBytePrimitive(val.byte3);
            writeBytePrimitive(val.byte4);
            writeBytePrimitive(val.byte5);
            writeBytePrimitive(val.byte6);
            writeBytePrimitive(val.byte7);
            writeBytePrimitive(val.byte8);
            writeBytePrimitive(val.byte9);
            writeBytePrimitive(val.byte10);
            writeBytePrimitive(val.byte11);
        }
        // since java long double has 16 bytes
        // we need to write extra 4 zeros.
        writeBytePrimitive(0);
        writeBytePrimitive(0);
        writeBytePrimitive(0);
        writeBytePrimitive(0);
    }
    public void writeLongDouble_8(LongDouble_8 val) throws IOException {
        writeIntPrimitive(Type._LDOUBLE);
        writeLongDouble_8Primitive(val);
    }
    /**
     * 8 value bytes, then 8 zeros, 16 bytes in all. In big-endian mode the zeros still follow
     * byte0, so the value is not right-aligned.
     */
    private void writeLongDouble_8Primitive(LongDouble_8 val) throws IOException {
        if(bigEndian == true) {
            writeBytePrimitive(val.byte7);
            writeBytePrimitive(val.byte6);
            writeBytePrimitive(val.byte5);
            writeBytePrimitive(val.byte4);
            writeBytePrimitive(val.byte3); 
            writeBytePrimitive(val.byte2);
            writeBytePrimitive(val.byte1);
            writeBytePrimitive(val.byte0);
        }
        else {
            writeBytePrimitive(val.byte0);
            writeBytePrimitive(val.byte1);
            writeBytePrimitive(val.byte2);
            writeBytePrimitive(val.byte3);
            writeBytePrimitive(val.byte4);
            writeBytePrimitive(val.byte5);
            writeBytePrimitive(val.byte6);
            writeBytePrimitive(val.byte7);
        }
        // pad to 16 bytes with 8 zeros
        writeBytePrimitive(0);
        writeBytePrimitive(0);
        writeBytePrimitive(0);
        writeBytePrimitive(0);
        writeBytePrimitive(0);
        writeBytePrimitive(0);
        writeBytePrimitive(0);
        writeBytePrimitive(0);
    }
    private void writeLongDouble(byte[] val) throws IOException {
        // Only the first 16 entries of val are written. A shorter array throws
        // ArrayIndexOutOfBoundsException after the descriptor is already out.
        writeIntPrimitive(Type._LDOUBLE);
        for(int i=0; i<16; i++)
            writeBytePrimitive(val[i]);
    }
    public void writeString(String val) throws IOException {
        // The length counts UTF-16 units, not bytes. Example: "ab" gives 4 + 8 + 2*2 = 16 bytes. A
        // null val throws NullPointerException after the descriptor is written.
        writeIntPrimitive(Type._STRING);
        writeLongPrimitive(val.length());
        writeChars(val);
    }
    // here we need to writeArray first its dimensions and then content
    public void writeArray(Object array) throws IOException {
        // Layout: [10][subtype as 2 bytes][count][count sizes][data]. Elements carry no descriptor
        // of their own, except strings (full writeString) and doubles (nested [5]).
        int i=0;
        int count=0;
        char subType=0;
        
        // The descriptor is written before the argument is examined, so a null or non-array
        // argument throws with the descriptor already in the stream.
        writeIntPrimitive(Type._ARRAY);
        
        // strip the leading "class " from the class description
        String st = array.getClass().toString();
        // Example: an int[][] prints as "class [[I", leaving "[[I". The loop below then counts 2
        // dimensions and stops with i = 3, just past 'I'.
        st = st.substring(6);
        while(st.charAt(i++) == '[') { 
            count++; 
        }
        // For object arrays the text after the brackets is "L<class name>;". Strings map to 'W'
        // and the three long double classes to 'K'. Any other class leaves subType at 0.
        if(st.charAt(i-1) == 'L') { // we have class type
            st = st.substring(i);
            if(st.compareTo("java.lang.String;") == 0)
                subType = 'W';
            if(st.compareTo("interfaces_.LongDouble_16;") == 0
               || st.compareTo("interfaces_.LongDouble_12;") == 0
               || st.compareTo("interfaces_.LongDouble_8;") == 0) {
                subType = 'K'; 
            }
        }
        else
            subType = st.charAt(i-1);
        // For primitive arrays subType is the JVM type letter (Z, B, C, S, I, J, F or D). It is
        // written as two bytes with no descriptor.
        writeCharPrimitive(subType);            
        writeIntPrimitive(count);
        
        // Only the outer length is checked. An empty outer array writes count zero sizes and no
        // data, whatever the inner shape. Example: new int[0][5] writes sizes 0, 0.
        if(Array.getLength(array) == 0) { //empty
            for(int j=0; j<count; j++)
                writeIntPrimitive(0);
            
            return;
        }
        // All sizes are written before any element data.
        writeArrayLengths(array);
        writeArray1(array);
    }

    private boolean isPrimitive(Class cl)  {
        // Leaf types end the recursion: real primitives plus String and the long double classes,
        // which are written whole rather than descended into.
        boolean ret = false;
        if(cl != null && (cl.isPrimitive() || IsLongDouble(cl) || IsString(cl)))
            ret = true;
        return ret;
    }

    private boolean IsLongDouble(Class cl){
        if(IsLongDouble_8(cl) || IsLongDouble_12(cl) || IsLongDouble_16(cl))
            return true;
        return false;
    }

    private boolean IsLongDouble_8(Class cl){
        // Same as comparing with LongDouble_8.class, but builds a throwaway instance on every
        // call.
        if(cl == new LongDouble_8().getClass())
            return true;
        return false;
    }

    private boolean IsLongDouble_12(Class cl){
        // Same as comparing with LongDouble_12.class.
        if(cl == new LongDouble_12().getClass())
            return true;
        return false;
    }

    private boolean IsLongDouble_16(Class cl){
        // Same as comparing with LongDouble_16.class.
        if(cl == new LongDouble_16().getClass())
            return true;
        return false;
    }

    private boolean IsString(Class cl){
        // Same as cl == String.class.
        if(cl == new String().getClass())
            return true;
        return false;
    }
    
    private void writeArrayLengths(Object array) throws IOException{
        // Sizes come from element 0 at each level only. The header therefore matches the data only
        // when all sub-arrays at a level have equal length.
        Class cl = array.getClass().getComponentType();
        
        writeIntPrimitive(Array.getLength(array));
        
        // Deeper levels are reached through cast_array[0], so an empty array at a non-leaf level
        // throws ArrayIndexOutOfBoundsException here.
        if(!isPrimitive(cl)) {
            Object[] cast_array = (Object[])array;
            writeArrayLengths(cast_array[0]);
        }
    }

    private void writeArray1(Object array) throws IOException {
        // Writes elements depth first in row-major order, matching the sizes written by
        // writeArrayLengths.
        Class cl = array.getClass().getComponentType();
        int len = Array.getLength(array);

        if(!isPrimitive(cl)) {
            Object[] cast_array = (Object[])array;
            for(int i=0; i<len; i++) {
                writeArray1(cast_array[i]);
            }
            return;
        }
        // Each string element gets its full [9][length][chars] encoding, unlike the primitive
        // cases below.
        if(IsString(cl)) {
            String[] cast_array = (String[])array;
            for(int i=0; i<len; i++)
                writeString(cast_array[i]);
            return;
        }
        // Long double elements are 16 bytes each with no descriptor, padded as in the single-value
        // writes.
        if(IsLongDouble_8(cl)) {
            LongDouble_8[] cast_array = (LongDouble_8[])array;
            for(int i=0; i<len; i++)
                writeLongDouble_8Primitive(cast_array[i]);
            return;
        }
        if(IsLongDouble_12(cl)) {
            LongDouble_12[] cast_array = (LongDouble_12[])array;
            for(int i=0; i<len; i++)
                writeLongDouble_12Primitive(cast_array[i]);
            return;
        }
        if(IsLongDouble_16(cl)) {
            LongDouble_16[] cast_array = (LongDouble_16[])array;
            for(int i=0; i<len; i++)
                writeLongDouble_16Primitive(cast_array[i]);
            return;
        }
        // Boolean elements are one byte each, 1 or 0.
        if(cl == Boolean.TYPE) {
            boolean[] cast_array = (boolean[])array;
            for(int i=0; i<len; i++)
                writeBooleanPrimitive(cast_array[i]);
            return;
        }
        if(cl == Character.TYPE) {
            char[] cast_array = (char[])array;
            for(int i=0; i<len; i++)
                writeCharPrimitive(cast_array[i]);
            return;
        }
        if(cl == Byte.TYPE) {
            byte[] cast_array = (byte[])array;
            for(int i=0; i<len; i++)
                writeBytePrimitive(cast_array[i]);
            return;
        }
        if(cl == Short.TYPE) {
            short[] cast_array = (short[])array;
            for(int i=0; i<len; i++)
                writeShortPrimitive(cast_array[i]);
            return;
        }
        if(cl == Integer.TYPE) {
            int[] cast_array = (int[])array;
            for(int i=0; i<len; i++)
                writeIntPrimitive(cast_array[i]);
            return;
        }
        if(cl == Long.TYPE) {
            long[] cast_array = (long[])array;
            for(int i=0; i<len; i++)
                writeLongPrimitive(cast_array[i]);
            return;
        }
        if(cl == Float.TYPE) {
            float[] cast_array = (float[])array;
            for(int i=0; i<len; i++)
                writeFloatPrimitive(cast_array[i]);
            return;
        }
        // Each double element goes through writeDoublePrimitive, so it carries a [5] long
        // descriptor: 12 bytes per element.
        if(cl == Double.TYPE) {
            double[] cast_array = (double[])array;
            for(int i=0; i<len; i++)
                writeDoublePrimitive(cast_array[i]);
            return;
        }
    }

    /**
     * Creates a new data output stream to write data to the specified
     * underlying output stream. The counter <code>written</code> is
     * set to zero.
     *
     * @param   out  the underlying output stream, to be saved for later
     *               use.
     * @see     java.io.FilterOutputStream#out
     */
    public CppJavaDataOutputStream(OutputStream out) {
        // written starts at 0 from the instance initializer.
        super(out);
    }
 
    /**
     * Flushes this data output stream. This forces any buffered output
     * bytes to be written out to the stream.
     * <p>
     * The <code>flush</code> method of this class
     * calls the <code>flush</code> method of its underlying output stream.
     *
     * @exception  IOException  if an I/O error occurs.
     * @see        java.io.FilterOutputStream#out
     * @see        java.io.OutputStream#flush()
     */
    public void flush() throws IOException {
	// This class holds no pending bytes of its own, so flushing out is enough.
	out.flush();
    }
    
    /**
     * Returns the current value of the counter <code>written</code>,
     * the number of bytes written to this data output stream so far.
     *
     * @return  the value of the <code>written</code> field.
     */
    public final int size() {
	return written;
    }
    
    /**
     * Writes the specified byte (the low eight bits of the argument
     * <code>b</code>) to the underlying output stream. If no exception
     * is thrown, the counter <code>written</code> is incremented by
     * <code>1</code>.
     * <p>
     * Implements the <code>write</code> method of <code>OutputStream</code>.
     *
     * @param      b   the     byte to be written.
     * @exception IOException  if an I/O error occurs.
     * @see        java.io.FilterOutputStream#out
     */
    public synchronized void write(int b) throws IOException {
	out.write(b);
	// Incremented only after out.write returns, so a failed write is not counted.
	written++;
    }
    
    /**
     * Writes <code>len</code> bytes from the specified byte array 
     * starting at offset <code>off</code> to the underlying output stream. 
     * If no exception is thrown, the counter <code>written</code> is 
     * incremented by <code>len</code>.
     *
     * @param      b     the data.
     * @param      off   the start offset in the data.
     * @param      len   the number of bytes to write.
     * @exception IOException  if an I/O error occurs.
     * @see        java.io.FilterOutputStream#out
     */
    public synchronized void write(byte b[], int off, int len) 
	throws IOException
    {
	out.write(b, off, len);
	written += len;
    }
    
    /**
     * Writes a <code>boolean</code> to the underlying output stream as
     * its int32 type descriptor followed by a 1-byte value. The value
     * <code>true</code> is written out as the value <code>(byte)1</code>;
     * the value <code>false</code> is written out as the value
     * <code>(byte)0</code>. If no exception is thrown, the counter
     * <code>written</code> is incremented by <code>5</code>.
     *
     * @param      value   a <code>boolean</code> value to be written.
     * @exception  IOException  if an I/O error occurs.
     * @see        java.io.FilterOutputStream#out
     */
    public final void writeBoolean(boolean value) throws IOException {
        // Body is [1][one byte], 5 bytes in all.
        writeIntPrimitive(Type._BOOL);
        writeBooleanPrimitive(value);
    }
    private final void writeBooleanPrimitive(boolean value) throws IOException {
        write(value ? (byte)1 : (byte)0);
    }
        
    /**
     * Writes out a <code>byte</code> to the underlying output stream as 
     * its int32 type descriptor followed by a 1-byte value. If no
     * exception is thrown, the counter <code>written</code> is
     * incremented by <code>5</code>.
     *
     * @param      v   a <code>byte</code> value to be written.
     * @exception  IOException  if an I/O error occurs.
     * @see        java.io.FilterOutputStream#out
     */
    public final void writeByte(int v) throws IOException {
        writeIntPrimitive(Type._BYTE);
        // Only the low eight bits of v are kept. Example: 0x1FF goes out as FF.
        writeBytePrimitive(v);
    }
    private final void writeBytePrimitive(int v) throws IOException {
        write((byte)(0xFF&(v)));
    }

    public final synchronized void writeShort(int v) throws IOException {
        // [3], then the low 16 bits of v, high byte first. 6 bytes in all.
        writeIntPrimitive(Type._SHORT);
        writeShortPrimitive(v);
    }
    private final synchronized void writeShortPrimitive(int v) throws IOException {
        write((byte)(0xFF&(v >> 8)));
        write((byte)(0xFF&(v)));
    }

    /**
     * Writes a <code>char</code> to the underlying output stream as its
     * int32 type descriptor followed by a 2-byte value, high byte first.
     * If no exception is thrown, the counter <code>written</code> is
     * incremented by <code>6</code>.
     *
     * @param      v   a <code>char</code> value to be written.
     * @exception  IOException  if an I/O error occurs.
     * @see        java.io.FilterOutputStream#out
     */
    public final synchronized void writeChar(int v) throws IOException {
        writeIntPrimitive(Type._CHAR);
        write((byte)(0xFF&(v >> 8)));
        write((byte)(0xFF&(v)));
    }
    

    public final synchronized void writeInt(int v) throws IOException {
        // [4][4 bytes], 8 bytes in all.
        writeIntPrimitive(Type._INT);
        writeIntPrimitive(v);
    }

    /**
     * Writes a <code>long</code> to the underlying output stream as its
     * int32 type descriptor followed by eight bytes, high byte first.
     * If no exception is thrown, the counter <code>written</code> is
     * incremented by <code>12</code>.
     *
     * @param      v   a <code>long</code> value to be written.
     * @exception  IOException  if an I/O error occurs.
     * @see        java.io.FilterOutputStream#out
     */
    public final synchronized void writeLong(long v) throws IOException {
        writeIntPrimitive(Type._LONG);
        writeLongPrimitive(v);
    }
    /**
     * No descriptor. Used for string lengths and long array elements.
     */
    private final synchronized void writeLongPrimitive(long v) throws IOException {
        write((byte)(0xFF&(v >> 56)));
        write((byte)(0xFF&(v >> 48)));
        write((byte)(0xFF&(v >> 40)));
        write((byte)(0xFF&(v >> 32)));
        write((byte)(0xFF&(v >> 24)));
        write((byte)(0xFF&(v >> 16)));
        write((byte)(0xFF&(v >>  8)));
        write((byte)(0xFF&(v)));
    }
    
    /**
     * Converts the float argument to an <code>int</code> using the 
     * <code>floatToIntBits</code> method in class <code>Float</code>,
     * and then writes its int32 type descriptor and that <code>int</code>
     * value to the underlying output stream as a 4-byte quantity, high
     * byte first. If no exception is thrown, the counter
     * <code>written</code> is incremented by <code>8</code>.
     *
     * @param      v   a <code>float</code> value to be written.
     * @exception  IOException  if an I/O error occurs.
     * @see        java.io.FilterOutputStream#out
     * @see        java.lang.Float#floatToIntBits(float)
     */
    public final void writeFloat(float v) throws IOException {
        writeIntPrimitive(Type._FLOAT);
        writeFloatPrimitive(v);
    }
    private final void writeFloatPrimitive(float v) throws IOException {
        writeIntPrimitive(Float.floatToIntBits(v));
    }
    
    /**
     * Converts the double argument to a <code>long</code> using the 
     * <code>doubleToLongBits</code> method in class <code>Double</code>, 
     * and then writes its int32 type descriptor followed by that
     * <code>long</code> value as if by the <code>writeLong</code> method.
     * If no exception is thrown, the counter <code>written</code> is
     * incremented by <code>16</code>.
     *
     * @param      v   a <code>double</code> value to be written.
     * @exception  IOException  if an I/O error occurs.
     * @see        java.io.FilterOutputStream#out
     * @see        java.lang.Double#doubleToLongBits(double)
     */
    public final void writeDouble(double v) throws IOException {
        writeIntPrimitive(Type._DOUBLE);
        writeDoublePrimitive(v);
    }
    private final void writeDoublePrimitive(double v) throws IOException {   
        // Goes through writeLong, not writeLongPrimitive, so the bits carry their own [5]
        // descriptor. A double takes 4 + 4 + 8 = 16 bytes, as the header layout shows.
        writeLong(Double.doubleToLongBits(v));
    }
    
    /**
     * Writes out the string to the underlying output stream as a 
     * sequence of bytes. Each character in the string is written out, in 
     * sequence, as if by the <code>writeByte</code> method, discarding
     * its high eight bits. If no exception is thrown, the counter
     * <code>written</code> is incremented by five times the length of
     * <code>s</code>.
     *
     * @param      s   a string of bytes to be written.
     * @exception  IOException  if an I/O error occurs.
     * @see        java.io.FilterOutputStream#out
     */
    public final void writeBytes(String s) throws IOException {
	int len = s.length();
	for (int i = 0 ; i < len ; i++) {
	    // Each character gets its own byte descriptor, 5 bytes per character. The cast keeps only
	    // the low eight bits.
	    writeByte((byte)s.charAt(i));
	}
    }

    /**
     * Writes a string to the underlying output stream as a sequence of 
     * characters. Each character is written as two bytes, high byte
     * first, without a type descriptor. If no exception is
     * thrown, the counter <code>written</code> is incremented by twice 
     * the length of <code>s</code>.
     *
     * @param      s   a <code>String</code> value to be written.
     * @exception  IOException  if an I/O error occurs.
     * @see        java.io.FilterOutputStream#out
     */
    public final void writeChars(String s) throws IOException {
        int len = s.length();
        for (int i = 0 ; i < len ; i++) {
            // No descriptors, 2 bytes per char. writeString supplies the type and length around
            // it.
            writeCharPrimitive(s.charAt(i));
        }
    }
    
    /**
     * Determines the number of bytes needed to represent the characters
     * of a string from <code>start</code> on in UTF format and adds it
     * to the given initial UTFlen.
     * @param str the string to be processed.
     * @param start index of the first character to count.
     * @param UTFlen initial UTFlen.
     * @return updated UTFlen
     * @exception UTFDataFormatException if {@code UTFlen > 65535} at
     *       any point in the calculation, of `start', until
     *       the end of the string is reached.
     */
    private int getUTFlength(String str, int start, int UTFlen) throws IOException {
        int len = str.length();
        // Counting stops once past 65535, since the call then throws and the exact total does not
        // matter. Char 0 falls in the else branch and counts 2 bytes.
        for (int i = start ; (i < len && UTFlen <= 65535) ; i++) {
            int c = str.charAt(i);
            if ((c >= 0x0001) && (c <= 0x007F)) {
                UTFlen++;
            } else if (c > 0x07FF) {
                UTFlen += 3;
            } else {
                UTFlen += 2;
            }
        }
        if (UTFlen > 65535) {
            throw new UTFDataFormatException();
        }
        return UTFlen;
    }

    /**
     * Writes a string to the underlying output stream using modified
     * UTF-8 encoding.
     * <p>
     * First, the number of bytes to follow is written to the output
     * stream by the <code>writeShort</code> method, with its type
     * descriptor. This value is the number of bytes actually written out,
     * not the length of the string. Following the length, each character
     * of the string is output, in sequence, using the UTF-8 encoding
     * for the character. If no exception is thrown, the counter
     * <code>written</code> is incremented by the total number of
     * bytes written to the output stream.
     * 
     * @param      str   a string to be written.
     * @exception  IOException  if an I/O error occurs.
     * @exception  UTFDataFormatException if the encoded string is longer
     *               than <code>65535</code> bytes.
     */
    public final synchronized void writeUTF(String str) throws IOException {
	// Format: [3][2-byte byte count][UTF-8 bytes]. Char 0 is encoded as two bytes, C0 80. Each
	// surrogate half becomes its own 3-byte sequence. Example: "é" (0xE9) gives C3 A9 with count
	// 2.
	int strlen = str.length();
        int i=0;
        int pos=0;
        boolean lengthWritten = false;

        if (buf == null) {
            buf = new byte[512]; 
        }
        while (true) {
            // Refilling stops 3 short of the end so a 3-byte character always fits. pos stays at
            // most 511 for the 512-byte buffer.
            while (i < strlen && pos < buf.length - 3) {
                char c = str.charAt(i++);
                if ((c >= 0x0001) && (c <= 0x007F)) {
                    buf[pos++] = (byte) c;
                } else if (c > 0x07FF) {
                    buf[pos++] = (byte) (0xE0 | ((c >> 12) & 0x0F));
                    buf[pos++] = (byte) (0x80 | ((c >> 6) & 0x3F));
                    buf[pos++] = (byte) (0x80 | ((c ) & 0x3F));
                } else {
                    buf[pos++] = (byte) (0xC0 | ((c >> 6) & 0x1F));
                    buf[pos++] = (byte) (0x80 | ((c ) & 0x3F));
                }
            }
            // The byte count is written once, before the first chunk. If the string overflowed the
            // buffer, the rest is measured ahead, so an over-long string throws before any of its
            // bytes are written.
            if (lengthWritten == false) {
                int util_len;
                // A string that fits in one buffer has at most 511 bytes, so it needs no 65535
                // check.
                if (i == strlen) {
                    util_len = pos;
                }
                else {
                    // the rest did not fit into the buffer, count it in advance
                    util_len = getUTFlength(str, i, pos);
                }

                // Uses writeShort, so the count carries the short descriptor. Values above 32767
                // still come out as the right 16 bits.
                this.writeShort(util_len);
                
                lengthWritten = true;
            }
            write(buf, 0, pos);
            pos = 0;
            if (i >= strlen)
                break;
        }
    }
    
    public final void writeObject(Object o) throws IOException {
        // Every object is passed to writeArray, so a non-array argument fails as described there.
        writeArray(o);
    }
}
