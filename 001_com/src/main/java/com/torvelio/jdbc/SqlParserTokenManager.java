/*
 * Turns the characters of an SQL statement into Token objects one at a time, on each getNextToken
 * call from the parser. After skipping white space it looks at the first character to choose a
 * reader: identifier for letters and '_', number for digits or a '.' followed by a digit, and a
 * switch for quotes, operators and punctuation. The readers move through the input with peek and
 * skip, and a token's text is whatever was consumed since BeginToken, which makeToken copies
 * together with its position.
 */
package com.torvelio.jdbc;

import java.util.HashMap;

/**
 * Splits an SQL statement into the tokens {@link SqlParser} reads, with the kind numbers of
 * {@link SqlParserConstants}. Keywords are matched ignoring case. An identifier is a letter or
 * '_' followed by letters, digits and '_', and may hold dotted parts ("E.NAME", "com.acme.Order"),
 * so a keyword only counts when it stands alone. "FOR UPDATE" and "PRIMARY KEY" are single
 * tokens, as are "EMPTY_CLOB()" and "EMPTY_BLOB()" (the brackets are optional). A number is an
 * int, a long when an L follows it, a float when it has a fraction or an exponent, and a date when
 * written dd/MM/yyyy. Strings are enclosed in single quotes, a doubled quote standing for one.
 */
public class SqlParserTokenManager implements SqlParserConstants {

  /**
   * Lower-case keyword text to its kind, filled once by the static block; words read with special
   * rules (FOR UPDATE, PRIMARY KEY, EMPTY_CLOB, EMPTY_BLOB) are not in it.
   */
  private static final HashMap keywords = new HashMap();

  static {
    String[] image = new String[] {
      "alter", "add", "all", "and", "asc", "avg", "by", "create", "call", "drop", "unique", "desc",
      "distinct", "from", "group", "in", "is", "like", "max", "min", "not", "null", "or", "order",
      "select", "sum", "sysdate", "where", "count", "delete", "rownum", "index", "insert", "into",
      "set", "table", "update", "values", "commit", "rollback", "uid", "using", "date", "datetime",
      "time", "float", "double", "number", "decimal", "boolean", "int", "varchar", "varchar2",
      "char", "long", "clob", "blob", "rowid", "true", "false", "integer", "timestamp",
      "longvarchar", "tinyint", "smallint", "bigint", "nvarchar"};
    // Parallel to image: kind[i] is the kind of image[i], so both arrays must gain or lose entries
    // at the same position.
    int[] kind = new int[] {
      ALTER, ADD, ALL, AND, ASC, AVG, BY, CREATE, CALL, DROP, UNIQUE, DESC,
      DISTINCT, FROM, GROUP, IN, IS, LIKE, MAX, MIN, NOT, NULL, OR, ORDER,
      SELECT, SUM, SYSDATE, WHERE, COUNT, DELETE, ROWNUM, INDEX, INSERT, INTO,
      SET, TABLE, UPDATE, VALUES, COMMIT, ROLLBACK, UID, USING, DATE, DATETIME,
      TIME, FLOAT, DOUBLE, NUMBER, DECIMAL, BOOLEAN, INT, VARCHAR, VARCHAR2,
      CHAR, LONG, CLOB, BLOB, ROWID, TRUE, FALSE, INTEGER, TIMESTAMP,
      LONGVARCHAR, TINYINT, SMALLINT, BIGINT, NVARCHAR};
    for (int i = 0; i < image.length; i++)
      keywords.put(image[i], new Integer(kind[i]));
  }

  protected SimpleCharStream input_stream;
  /**
   * The first character of the current token, set by getNextToken.
   */
  protected char curChar;

  public SqlParserTokenManager(SimpleCharStream stream) {
    input_stream = stream;
  }

  /**
   * Only one lexical state exists, so lexState is not used.
   */
  public SqlParserTokenManager(SimpleCharStream stream, int lexState) {
    this(stream);
  }

  public void ReInit(SimpleCharStream stream) {
    input_stream = stream;
  }

  public void ReInit(SimpleCharStream stream, int lexState) {
    ReInit(stream);
  }

  private static boolean isIdentStart(char c) {
    return Character.isLetter(c) || c == '_';
  }

  private static boolean isIdentPart(char c) {
    return Character.isLetterOrDigit(c) || c == '_';
  }

  private static boolean isDigit(char c) {
    return c >= '0' && c <= '9';
  }

  private Token makeToken(int kind) {
    Token t = Token.newToken(kind);
    t.image = input_stream.GetImage();
    t.beginLine = input_stream.getBeginLine();
    t.beginColumn = input_stream.getBeginColumn();
    t.endLine = input_stream.getEndLine();
    t.endColumn = input_stream.getEndColumn();
    return t;
  }

  /** Skips white space (kinds 1-4) and returns the next token, kind 0 at the end. */
  public Token getNextToken() {
    SimpleCharStream in = input_stream;
    // White space is skipped before BeginToken so it never becomes part of a token's image.
    while (in.hasMore() && Character.isWhitespace(in.peek(0)))
      in.skip(1);
    try {
      curChar = in.BeginToken();
    } catch (java.io.IOException e) {
      // At the end of input a token of kind EOF with an empty image is returned instead of an
      // error.
      in.backup(1);
      Token t = makeToken(EOF);
      t.image = "";
      return t;
    }
    char c = curChar;
    if (isIdentStart(c))
      return identifier();
    // A '.' starts a number only when a digit follows: ".5" is a float literal, while a lone "."
    // becomes DOT.
    if (isDigit(c) || (c == '.' && isDigit(in.peek(0))))
      return number(c);
    switch (c) {
      case '\'':
        // Reads up to the closing quote; a doubled quote is consumed and reading goes on, so
        // 'it''s' is one STRING_LITERAL whose image keeps the outer and doubled quotes. Input
        // ending before the closing quote throws with EOFSeen true.
        while (true) {
          if (!in.hasMore())
            throw new TokenMgrError(true, in.getBeginLine(), in.getBeginColumn(), in.GetImage(), c,
                                    TokenMgrError.LEXICAL_ERROR);
          char n = in.peek(0);
          in.skip(1);
          if (n == '\'') {
            if (in.peek(0) == '\'') {
              in.skip(1);
              continue;
            }
            break;
          }
        }
        return makeToken(STRING_LITERAL);
      case '<':
        if (in.peek(0) == '=') { in.skip(1); return makeToken(LE); }
        if (in.peek(0) == '>') { in.skip(1); return makeToken(NE); }
        return makeToken(LT);
      case '>':
        if (in.peek(0) == '=') { in.skip(1); return makeToken(GE); }
        return makeToken(GT);
      case '!':
        if (in.peek(0) == '=') { in.skip(1); return makeToken(NE2); }
        // A '!' not followed by '=' starts no token and falls through to the error below.
        break;
      case '=': return makeToken(EQ);
      case ';': return makeToken(SEMICOLON);
      case '.': return makeToken(DOT);
      case '(': return makeToken(LPAREN);
      case ')': return makeToken(RPAREN);
      case '*': return makeToken(ASTERISK);
      case '+': return makeToken(PLUS);
      case '-': return makeToken(MINUS);
      case '?': return makeToken(QUESTION);
      case ',': return makeToken(COMMA);
      case '$': return makeToken(DOLLAR);
      default:
        break;
    }
    throw new TokenMgrError(false, in.getBeginLine(), in.getBeginColumn(), "", c, TokenMgrError.LEXICAL_ERROR);
  }

  /** Length of the word starting offset characters ahead, or 0 when no word starts there. */
  private int wordLength(int offset) {
    if (!isIdentStart(input_stream.peek(offset)))
      return 0;
    int len = 1;
    while (isIdentPart(input_stream.peek(offset + len)))
      len++;
    return len;
  }

  /** Number of white space characters starting offset characters ahead. */
  private int spaceLength(int offset) {
    int len = 0;
    char c;
    // Stops at a zero char as well as at the first non-space character.
    while ((c = input_stream.peek(offset + len)) != 0 && Character.isWhitespace(c))
      len++;
    return len;
  }

  /** True when the word offset characters ahead is the given lower-case word. */
  private boolean wordAhead(int offset, String word) {
    int len = wordLength(offset);
    // Comparing lengths first means "for updated" does not match "update"; then each character is
    // compared lower-cased, so "UPDATE" and "Update" match.
    if (len != word.length())
      return false;
    for (int i = 0; i < len; i++)
      if (Character.toLowerCase(input_stream.peek(offset + i)) != word.charAt(i))
        return false;
    return true;
  }

  private Token identifier() {
    SimpleCharStream in = input_stream;
    boolean dotted = false;
    while (true) {
      // Consumes a name part; a '.' followed by a letter or '_' joins the next part, so "E.NAME"
      // is one token, while "E." before a digit or space ends at E and leaves the '.' as DOT.
      while (isIdentPart(in.peek(0)))
        in.skip(1);
      if (in.peek(0) == '.' && isIdentStart(in.peek(1))) {
        dotted = true;
        in.skip(1);
        continue;
      }
      break;
    }
    // A dotted name is never looked up as a keyword, so "t.select" stays an IDENTIFIER.
    if (dotted)
      return makeToken(IDENTIFIER);
    String word = in.GetImage().toLowerCase();
    if (word.equals("for") || word.equals("primary")) {
      String second = word.equals("for") ? "update" : "key";
      // At least one white space character must separate the words; the gap and second word are
      // then consumed, so "for  update" becomes one FOR_UPDATE token whose image holds both words.
      // Alone, "for" or "primary" is an IDENTIFIER, as neither is in the keyword table.
      int gap = spaceLength(0);
      if (gap > 0 && wordAhead(gap, second)) {
        in.skip(gap + second.length());
        return makeToken(word.equals("for") ? FOR_UPDATE : PRIMARY_KEY);
      }
      return makeToken(IDENTIFIER);
    }
    if (word.equals("empty_clob") || word.equals("empty_blob")) {
      int gap = spaceLength(0);
      // The brackets are consumed only when both are present, possibly with white space inside; in
      // "empty_clob(" the '(' is left for the next token, LPAREN.
      if (in.peek(gap) == '(') {
        int gap2 = spaceLength(gap + 1);
        if (in.peek(gap + 1 + gap2) == ')')
          in.skip(gap + gap2 + 2);
      }
      return makeToken(word.equals("empty_clob") ? EMPTY_CLOB : EMPTY_BLOB);
    }
    // Lookup uses the lower-cased text, so "SELECT" and "select" give the same kind while the
    // image keeps the case as written.
    Integer kind = (Integer) keywords.get(word);
    return makeToken(kind == null ? IDENTIFIER : kind.intValue());
  }

  private Token number(char first) {
    SimpleCharStream in = input_stream;
    // A number starting with '.' is already a float, so the date, long and fraction checks are
    // skipped for it.
    boolean isFloat = first == '.';
    while (isDigit(in.peek(0)))
      in.skip(1);
    if (!isFloat) {
      // dd/MM/yyyy
      if (in.peek(0) == '/' && isDigit(in.peek(1))) {
        int p = 1;
        while (isDigit(in.peek(p))) p++;
        if (in.peek(p) == '/' && isDigit(in.peek(p + 1))) {
          p++;
          while (isDigit(in.peek(p))) p++;
          in.skip(p);
          return makeToken(DATE_LITERAL);
        }
      }
      // An L right after the digits makes a LONG_LITERAL: "5L" is a long while "5" stays an int.
      if (in.peek(0) == 'l' || in.peek(0) == 'L') {
        in.skip(1);
        return makeToken(LONG_LITERAL);
      }
      // A fraction needs a digit after the '.': "1.5" is a float, while "1." yields
      // INTEGER_LITERAL 1 and then DOT.
      if (in.peek(0) == '.' && isDigit(in.peek(1))) {
        isFloat = true;
        in.skip(1);
        while (isDigit(in.peek(0)))
          in.skip(1);
      }
    }
    char e = in.peek(0);
    if ((e == 'e' || e == 'E')
        && (isDigit(in.peek(1)) || ((in.peek(1) == '+' || in.peek(1) == '-') && isDigit(in.peek(2))))) {
      isFloat = true;
      in.skip(2);
      while (isDigit(in.peek(0)))
        in.skip(1);
    }
    if (isFloat) {
      char s = in.peek(0);
      // The suffix is consumed only when no letter, digit or '_' follows: "1.5f" is one token,
      // while in "1.5fx" the "fx" is read next as an identifier. An int such as "2f" takes no
      // suffix.
      if ((s == 'f' || s == 'F' || s == 'd' || s == 'D') && !isIdentPart(in.peek(1)))
        in.skip(1);
      return makeToken(FLOAT_LITERAL);
    }
    return makeToken(INTEGER_LITERAL);
  }
}
