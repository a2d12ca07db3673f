/*
 * Gives the token manager random access to an in-memory copy of the statement. ReInit reads all
 * the input and precomputes the line and column of each character. BeginToken marks a token start,
 * readChar and backup move the position within that token, and the position getters report the
 * token's first and last character.
 */
package com.torvelio.jdbc;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Character source of {@link SqlParserTokenManager}. A statement is short, so the whole input is
 * read into memory on construction or ReInit; line and column of every character are tracked
 * for token positions and error messages.
 */
public class SimpleCharStream {

  private char[] buffer = new char[0];
  private int length = 0;
  /** Index of the next character to read. */
  private int bufpos = 0;
  /** Index of the first character of the current token. */
  private int tokenBegin = 0;
  /**
   * One slot per character plus one for the position just past the end, so lookups at the end of
   * input stay inside the array.
   */
  private int[] bufline = new int[0];
  private int[] bufcolumn = new int[0];

  public SimpleCharStream(Reader dstream, int startline, int startcolumn) {
    ReInit(dstream, startline, startcolumn);
  }

  public SimpleCharStream(InputStream dstream, int startline, int startcolumn) {
    ReInit(dstream, startline, startcolumn);
  }

  public void ReInit(InputStream dstream, int startline, int startcolumn) {
    ReInit(new InputStreamReader(dstream), startline, startcolumn);
  }

  public void ReInit(Reader dstream, int startline, int startcolumn) {
    StringBuffer sb = new StringBuffer();
    char[] chunk = new char[1024];
    try {
      int n;
      while ((n = dstream.read(chunk)) > 0)
        sb.append(chunk, 0, n);
    } catch (IOException e) {
      // The constructors declare no IOException, so a read failure is reported as the unchecked
      // TokenMgrError.
      throw new TokenMgrError("Can't read the statement: " + e.getMessage(), TokenMgrError.LEXICAL_ERROR);
    }
    length = sb.length();
    buffer = new char[length];
    sb.getChars(0, length, buffer, 0);
    bufline = new int[length + 1];
    bufcolumn = new int[length + 1];
    int line = startline, column = startcolumn;
    for (int i = 0; i < length; i++) {
      bufline[i] = line;
      bufcolumn[i] = column;
      if (buffer[i] == '\n' || (buffer[i] == '\r' && (i + 1 >= length || buffer[i + 1] != '\n'))) {
        line++;
        column = 1;
      } else
        column++;
    }
    bufline[length] = line;
    bufcolumn[length] = column;
    bufpos = 0;
    tokenBegin = 0;
  }

  /** Marks the start of a token and returns its first character. */
  public char BeginToken() throws IOException {
    tokenBegin = bufpos;
    return readChar();
  }

  /** Returns the next character; at the end of input throws IOException, as generated streams do. */
  public char readChar() throws IOException {
    if (bufpos >= length) {
      // The position still moves past the end, so a following backup(1) returns exactly to length,
      // as after any other read.
      bufpos++;
      throw new IOException("end of statement");
    }
    return buffer[bufpos++];
  }

  /** Steps back over the last amount characters read. */
  public void backup(int amount) {
    bufpos -= amount;
    // Backing up never goes before the start of the current token.
    if (bufpos < tokenBegin)
      bufpos = tokenBegin;
  }

  /** True when a character follows the current position. */
  boolean hasMore() {
    return bufpos < length;
  }

  /** The character offset steps after the current position, or 0 past the end. */
  char peek(int offset) {
    int p = bufpos + offset;
    return (p < length && p >= 0) ? buffer[p] : (char) 0;
  }

  /** Moves the current position forward by amount characters. */
  void skip(int amount) {
    bufpos = Math.min(bufpos + amount, length);
  }

  public String GetImage() {
    // bufpos may be one past length after a read at the end, so it is clamped before the image is
    // cut.
    int end = Math.min(bufpos, length);
    return new String(buffer, tokenBegin, end - tokenBegin);
  }

  private int last() {
    // Index of the token's last character. It is never before the first, so an empty image reports
    // the start position.
    return Math.max(tokenBegin, Math.min(bufpos, length) - 1);
  }

  public int getBeginLine() {
    return bufline[Math.min(tokenBegin, length)];
  }

  public int getBeginColumn() {
    return bufcolumn[Math.min(tokenBegin, length)];
  }

  public int getEndLine() {
    return bufline[Math.min(last(), length)];
  }

  public int getEndColumn() {
    return bufcolumn[Math.min(last(), length)];
  }
}
