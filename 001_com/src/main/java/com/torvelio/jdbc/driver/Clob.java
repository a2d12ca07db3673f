/*
 * Holds a CLOB's text as a serializable value stored in an entry field; equality and hash follow
 * the text, and a null text equals only another null text.
 */
package com.torvelio.jdbc.driver;

import java.io.Serializable;

/**
 * Value of a CLOB column: the text, kept in the entry.
 */
public class Clob implements Serializable {

	private String text;

	public Clob(String text) {
		this.text = text;
	}

	public String getString() {
		return text;
	}

	public long length() {
		return text == null ? 0 : text.length();
	}

	public boolean equals(Object obj) {
		return obj instanceof Clob && (text == null ? ((Clob) obj).text == null : text.equals(((Clob) obj).text));
	}

	public int hashCode() {
		return text == null ? 0 : text.hashCode();
	}

	public String toString() {
		return text;
	}
}
