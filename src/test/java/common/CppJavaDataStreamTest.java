/*
 * Writes every value and array type of the format with CppJavaDataOutputStream and reads it back
 * with CppJavaDataInputStream, once for each setting of the bigEndian flag that both sides must
 * share. Long double values are built from byte patterns and compared byte by byte. Separate tests
 * pin the wire layout of a type descriptor plus its value, and show that reading a value as the
 * wrong type throws IOException.
 */
package common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import interfaces_.LongDouble_12;
import interfaces_.LongDouble_16;
import interfaces_.LongDouble_8;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.junit.Test;

/**
 * Round trip of CppJavaDataOutputStream -> CppJavaDataInputStream, in both byte orders (the
 * bigEndian flag of both sides, which governs the long doubles), for every type of the format.
 */
public class CppJavaDataStreamTest {

	/**
	 * Builds a 16-byte long double whose first and last bytes depend on first, so two values with
	 * different first differ at both ends. The bytes 0x7f, 0x80 and -2 put sign-boundary bytes in
	 * the middle, and the bytes left unset stay zero.
	 */
	private static LongDouble_16 ld16(int first) {
		LongDouble_16 v = new LongDouble_16();
		v.byte0 = (byte) first; v.byte1 = (byte) (first + 1); v.byte7 = (byte) 0x7f;
		v.byte8 = (byte) 0x80; v.byte14 = (byte) -2; v.byte15 = (byte) (first + 15);
		return v;
	}

	private static LongDouble_12 ld12(int first) {
		return new LongDouble_12((byte) first, (byte) 2, (byte) 3, (byte) 4, (byte) 5, (byte) 6,
				(byte) 7, (byte) 8, (byte) 9, (byte) 10, (byte) -11, (byte) (first + 11));
	}

	private static LongDouble_8 ld8(int first) {
		return new LongDouble_8((byte) first, (byte) 2, (byte) 3, (byte) -4, (byte) 5, (byte) 6,
				(byte) 7, (byte) (first + 7));
	}

	/**
	 * Flattens the byte fields into an array in field order so that assertArrayEquals can compare
	 * long doubles.
	 */
	private static byte[] bytes(LongDouble_16 v) {
		return new byte[] {v.byte0, v.byte1, v.byte2, v.byte3, v.byte4, v.byte5, v.byte6, v.byte7,
				v.byte8, v.byte9, v.byte10, v.byte11, v.byte12, v.byte13, v.byte14, v.byte15};
	}

	private static byte[] bytes(LongDouble_12 v) {
		return new byte[] {v.byte0, v.byte1, v.byte2, v.byte3, v.byte4, v.byte5, v.byte6, v.byte7,
				v.byte8, v.byte9, v.byte10, v.byte11};
	}

	private static byte[] bytes(LongDouble_8 v) {
		return new byte[] {v.byte0, v.byte1, v.byte2, v.byte3, v.byte4, v.byte5, v.byte6, v.byte7};
	}

	/**
	 * Sets the reader to the writer's byte order before anything is read.
	 */
	private static CppJavaDataInputStream reader(ByteArrayOutputStream bos, boolean bigEndian) {
		CppJavaDataInputStream in = new CppJavaDataInputStream(new ByteArrayInputStream(bos.toByteArray()));
		in.bigEndian = bigEndian;
		return in;
	}

	private void roundTrip(boolean bigEndian) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		CppJavaDataOutputStream out = new CppJavaDataOutputStream(bos);
		out.bigEndian = bigEndian;
		out.writeBoolean(true);
		out.writeBoolean(false);
		out.writeByte(-7);
		// é fits in eight bits; the euro sign, 0x20AC, needs sixteen.
		out.writeChar('\u00e9');
		out.writeWChar('\u20ac');
		out.writeShort(-12345);
		// Four distinct bytes make any reordering show up on the read.
		out.writeInt(0x01020304);
		out.writeLong(-1234567890123456789L);
		out.writeLongLong(Long.MAX_VALUE);
		out.writeFloat(3.25f);
		out.writeDouble(-2.5e-300);
		out.writeString("h\u00e9llo");
		// An empty string must come back as empty, not null, and must keep the stream aligned for
		// the next value.
		out.writeString("");
		out.writeLongDouble_16(ld16(1));
		out.writeLongDouble_12(ld12(1));
		out.writeLongDouble_8(ld8(1));
		out.writeUTF("utf \u00e9\u20ac");
		out.flush();
		// size reports every byte written, so after flush it equals the buffer's size.
		assertEquals(bos.size(), out.size());

		CppJavaDataInputStream in = reader(bos, bigEndian);
		assertTrue(in.readBoolean());
		assertEquals(false, in.readBoolean());
		assertEquals(-7, in.readByte());
		assertEquals('\u00e9', in.readChar());
		assertEquals('\u20ac', in.readWChar());
		assertEquals(-12345, in.readShort());
		assertEquals(0x01020304, in.readInt());
		assertEquals(-1234567890123456789L, in.readLong());
		assertEquals(Long.MAX_VALUE, in.readLongLong());
		assertEquals(3.25f, in.readFloat(), 0f);
		assertEquals(-2.5e-300, in.readDouble(), 0d);
		assertEquals("h\u00e9llo", in.readString());
		assertEquals("", in.readString());
		assertArrayEquals(bytes(ld16(1)), bytes(in.readLongDouble16()));
		assertArrayEquals(bytes(ld12(1)), bytes(in.readLongDouble12()));
		assertArrayEquals(bytes(ld8(1)), bytes(in.readLongDouble8()));
		assertEquals("utf \u00e9\u20ac", in.readUTF());
		// End of stream right after the last value proves the reader consumed exactly what was
		// written.
		assertEquals(-1, in.read());
	}

	private void arrays(boolean bigEndian) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		CppJavaDataOutputStream out = new CppJavaDataOutputStream(bos);
		out.bigEndian = bigEndian;
		out.writeArray(new boolean[] {true, false, true});
		out.writeArray(new byte[] {1, -2, 127});
		out.writeArray(new char[] {'a', '\u20ac'});
		out.writeArray(new short[] {-1, 300});
		out.writeArray(new int[] {Integer.MIN_VALUE, 0, 42});
		out.writeArray(new long[] {Long.MIN_VALUE, 7L});
		out.writeArray(new float[] {1.5f, -0f});
		out.writeArray(new double[] {Math.PI, -1e10});
		out.writeArray(new String[] {"one", "", "tw\u00f6"});
		// A two-dimensional int array goes in through writeObject and still comes back through
		// readArray, like the other nested arrays.
		out.writeObject(new int[][] {{1, 2, 3}, {4, 5, 6}});
		out.writeArray(new double[][][] {{{1}, {2}}, {{3}, {4}}});
		out.writeArray(new String[][] {{"a", "b"}, {"c", "d"}});
		out.writeArray(new LongDouble_16[] {ld16(1), ld16(20)});
		out.writeArray(new LongDouble_12[] {ld12(1), ld12(30)});
		out.writeArray(new LongDouble_8[] {ld8(1), ld8(40)});
		out.writeArray(new LongDouble_16[][] {{ld16(1)}, {ld16(50)}});
		out.writeArray(new int[0]);
		out.flush();

		CppJavaDataInputStream in = reader(bos, bigEndian);
		assertTrue(java.util.Arrays.equals(new boolean[] {true, false, true}, (boolean[]) in.readBooleanArray()));
		assertArrayEquals(new byte[] {1, -2, 127}, (byte[]) in.readByteArray());
		assertArrayEquals(new char[] {'a', '\u20ac'}, (char[]) in.readCharArray());
		assertArrayEquals(new short[] {-1, 300}, (short[]) in.readShortArray());
		assertArrayEquals(new int[] {Integer.MIN_VALUE, 0, 42}, (int[]) in.readIntArray());
		assertArrayEquals(new long[] {Long.MIN_VALUE, 7L}, (long[]) in.readLongArray());
		assertArrayEquals(new float[] {1.5f, -0f}, (float[]) in.readFloatArray(), 0f);
		assertArrayEquals(new double[] {Math.PI, -1e10}, (double[]) in.readDoubleArray(), 0d);
		assertArrayEquals(new String[] {"one", "", "tw\u00f6"}, (String[]) in.readStringArray());
		assertArrayEquals(new int[][] {{1, 2, 3}, {4, 5, 6}}, (int[][]) in.readArray());
		assertArrayEquals(new double[][][] {{{1}, {2}}, {{3}, {4}}}, (double[][][]) in.readArray());
		assertArrayEquals(new String[][] {{"a", "b"}, {"c", "d"}}, (String[][]) in.readArray());
		LongDouble_16[] l16 = (LongDouble_16[]) in.readArray();
		assertEquals(2, l16.length);
		assertArrayEquals(bytes(ld16(20)), bytes(l16[1]));
		// The LongDouble_16 arrays are read with sizeOfLongDouble left as it is. The 12- and
		// 8-byte arrays need the reader told their element size first, and the size is set back to
		// 16 for the nested array.
		in.sizeOfLongDouble = 12;
		LongDouble_12[] l12 = (LongDouble_12[]) in.readArray();
		assertArrayEquals(bytes(ld12(1)), bytes(l12[0]));
		assertArrayEquals(bytes(ld12(30)), bytes(l12[1]));
		in.sizeOfLongDouble = 8;
		LongDouble_8[] l8 = (LongDouble_8[]) in.readArray();
		assertArrayEquals(bytes(ld8(1)), bytes(l8[0]));
		assertArrayEquals(bytes(ld8(40)), bytes(l8[1]));
		in.sizeOfLongDouble = 16;
		LongDouble_16[][] l16x2 = (LongDouble_16[][]) in.readArray();
		assertArrayEquals(bytes(ld16(50)), bytes(l16x2[1][0]));
		assertEquals(0, ((int[]) in.readIntArray()).length);
		assertEquals(-1, in.read());
	}

	@Test
	public void valuesLittleEndian() throws Exception {
		roundTrip(false);
	}

	@Test
	public void valuesBigEndian() throws Exception {
		roundTrip(true);
	}

	@Test
	public void arraysLittleEndian() throws Exception {
		arrays(false);
	}

	@Test
	public void arraysBigEndian() throws Exception {
		arrays(true);
	}

	/** The flag decides the order of the long double bytes on the wire; the rest is high byte first. */
	@Test
	public void byteOrderOnTheWire() throws Exception {
		// o = 0 writes with bigEndian false and o = 1 with true; the expected header bytes are the
		// same both times.
		for (int o = 0; o < 2; o++) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			CppJavaDataOutputStream out = new CppJavaDataOutputStream(bos);
			out.bigEndian = o == 1;
			out.writeInt(0x01020304);
			out.writeLongDouble_8(ld8(0x11));
			byte[] b = bos.toByteArray();
			// Each value follows a four-byte type code written high byte first, and the int's own
			// bytes 1, 2, 3, 4 also come high byte first whatever the flag says.
			assertArrayEquals(new byte[] {0, 0, 0, Type._INT, 1, 2, 3, 4, 0, 0, 0, Type._LDOUBLE}, java.util.Arrays.copyOf(b, 12));
			// The stream is 28 bytes: 12 for the headers and the int, then 16 for the long double,
			// whose eight value bytes lie at positions 12 to 19.
			assertEquals(12 + 16, b.length);
			// ld8(0x11) has byte0 0x11 and byte7 0x18: little-endian puts byte0 first, and
			// big-endian puts byte7 first.
			assertEquals(out.bigEndian ? 0x18 : 0x11, b[12]);
			assertEquals(out.bigEndian ? 0x11 : 0x18, b[19]);
		}
	}

	/** A value read under another descriptor is refused, not misread. */
	@Test(expected = IOException.class)
	public void wrongTypeRefused() throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		new CppJavaDataOutputStream(bos).writeInt(5);
		// The value is written as an int but read as a long, so the reader sees the int type code
		// and throws.
		reader(bos, false).readLong();
	}
}
