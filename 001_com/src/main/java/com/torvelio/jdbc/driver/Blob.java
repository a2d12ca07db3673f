/*
 * Holds a BLOB's bytes as one serializable value stored in an entry field; two Blobs are equal
 * when their bytes are, null included.
 */
package com.torvelio.jdbc.driver;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Value of a BLOB column: the bytes, kept in the entry.
 */
public class Blob implements Serializable {

	private byte[] bytes;

	public Blob(byte[] bytes) {
		this.bytes = bytes;
	}

	public byte[] getBytes() {
		// Returns the held array itself, so changes to it change this Blob.
		return bytes;
	}

	public long length() {
		return bytes == null ? 0 : bytes.length;
	}

	public boolean equals(Object obj) {
		return obj instanceof Blob && Arrays.equals(bytes, ((Blob) obj).bytes);
	}

	public int hashCode() {
		return Arrays.hashCode(bytes);
	}
}
