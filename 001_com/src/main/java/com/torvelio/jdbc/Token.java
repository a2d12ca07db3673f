/*
 * Carries one token from SqlParserTokenManager to the parser.
 */
package com.torvelio.jdbc;

/**
 * One token of an SQL statement: its kind (see {@link SqlParserConstants}), its text and its
 * position. Tokens read ahead by the parser are chained through next. Serializable, since a
 * ParseException holding tokens goes to the JDBC client as the cause of the statement's error.
 */
public class Token implements java.io.Serializable {

  public int kind;

  public int beginLine, beginColumn, endLine, endColumn;

  public String image;

  /**
   * Set by the parser when it reads ahead; a new token has null here.
   */
  public Token next;

  public Token specialToken;

  public Token() {
  }

  public Token(int kind, String image) {
    this.kind = kind;
    this.image = image;
  }

  public String toString() {
    return image;
  }

  /**
   * The image stays null; SqlParserTokenManager.makeToken sets it and the position afterwards.
   */
  public static final Token newToken(int ofKind) {
    return new Token(ofKind, null);
  }
}
