/*
 * Reports a lexical error with its position and the offending character.
 */
package com.torvelio.jdbc;

/**
 * Thrown by {@link SqlParserTokenManager} when the input holds a character sequence that starts no
 * token of the dialect.
 */
public class TokenMgrError extends Error {

  static final int LEXICAL_ERROR = 0;

  int errorCode;

  public TokenMgrError() {
  }

  public TokenMgrError(String message, int reason) {
    super(message);
    errorCode = reason;
  }

  public TokenMgrError(boolean EOFSeen, int errorLine, int errorColumn, String errorAfter, char curChar, int reason) {
    this("Lexical error at line " + errorLine + ", column " + errorColumn + ".  Encountered: "
         + (EOFSeen ? "<EOF> " : ("\"" + ParseException.add_escapes(String.valueOf(curChar)) + "\"") + " (" + (int) curChar + "), ")
         + "after : \"" + ParseException.add_escapes(errorAfter) + "\"", reason);
  }
}
