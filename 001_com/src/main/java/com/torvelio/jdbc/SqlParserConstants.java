/*
 * Names the token kinds shared by the SQL lexer and parser, and gives each kind its display text.
 * A kind number is both the value SqlParserTokenManager stores in Token.kind and the index into
 * tokenImage, so the two lists must stay in step: tokenImage[5] is "alter" because ALTER is 5.
 * Keyword kinds come first, then data type names, literals, punctuation and operators.
 */
package com.torvelio.jdbc;

/**
 * Token kinds of the SQL dialect read by {@link SqlParser}. The parser tests the numbers, so each
 * kind must keep its value. Kinds 1-4 are skipped white space; slots listed as UNUSED are never
 * produced by {@link SqlParserTokenManager}.
 */
public interface SqlParserConstants {
  /**
   * End of input; SqlParserTokenManager returns a token of this kind with an empty image once the
   * stream is exhausted.
   */
  int EOF = 0;
  int ALTER = 5;
  int ADD = 6;
  int ALL = 7;
  int AND = 8;
  int ASC = 9;
  int AVG = 10;
  /**
   * There is no kind 11; tokenImage keeps an entry in that slot so every later kind still indexes
   * its own text.
   */
  int BY = 12;
  int CREATE = 13;
  int CALL = 14;
  int DROP = 15;
  int UNIQUE = 16;
  int DESC = 17;
  int DISTINCT = 18;
  int FROM = 20;
  int GROUP = 21;
  int IN = 22;
  int IS = 23;
  int LIKE = 24;
  int MAX = 25;
  int MIN = 26;
  int NOT = 27;
  int NULL = 28;
  int OR = 29;
  int ORDER = 30;
  int SELECT = 31;
  int SUM = 33;
  int SYSDATE = 34;
  int WHERE = 36;
  int COUNT = 37;
  int DELETE = 38;
  int ROWNUM = 40;
  int INDEX = 41;
  int INSERT = 42;
  int INTO = 43;
  int SET = 44;
  int TABLE = 45;
  /**
   * Matched as one token from the two words with white space between them, and likewise
   * PRIMARY_KEY below.
   */
  int FOR_UPDATE = 48;
  int UPDATE = 49;
  int VALUES = 51;
  int COMMIT = 52;
  int ROLLBACK = 53;
  int PRIMARY_KEY = 54;
  int UID = 55;
  int USING = 56;
  int DATE = 57;
  int DATETIME = 58;
  int TIME = 59;
  int FLOAT = 60;
  int DOUBLE = 61;
  int NUMBER = 62;
  int DECIMAL = 63;
  int BOOLEAN = 64;
  int INT = 65;
  int VARCHAR = 66;
  int VARCHAR2 = 67;
  int CHAR = 68;
  int LONG = 69;
  int CLOB = 70;
  int BLOB = 71;
  int EMPTY_CLOB = 72;
  int EMPTY_BLOB = 73;
  int ROWID = 74;
  int TRUE = 75;
  int FALSE = 76;
  int INTEGER = 77;
  int TIMESTAMP = 78;
  int LONGVARCHAR = 79;
  int TINYINT = 80;
  int SMALLINT = 81;
  int BIGINT = 82;
  int NVARCHAR = 83;
  /**
   * Kind of every name that is not a keyword, and of every dotted name even when its last part is
   * a keyword.
   */
  int IDENTIFIER = 84;
  int INTEGER_LITERAL = 87;
  int LONG_LITERAL = 88;
  int FLOAT_LITERAL = 89;
  int STRING_LITERAL = 91;
  int DATE_LITERAL = 92;
  int SEMICOLON = 95;
  int DOT = 96;
  int LT = 99;
  int LE = 100;
  int GT = 101;
  int GE = 102;
  int EQ = 103;
  int NE = 104;
  /**
   * Both "<>" and "!=" mean not equal but keep separate kinds.
   */
  int NE2 = 105;
  int LPAREN = 107;
  int RPAREN = 108;
  int ASTERISK = 109;
  int PLUS = 111;
  int MINUS = 112;
  int QUESTION = 113;
  int COMMA = 116;
  int DOLLAR = 117;

  /**
   * The only lexical state; the token manager accepts a state number in its constructors and
   * ReInit but ignores it.
   */
  int DEFAULT = 0;

  /**
   * Indexed by kind number; fixed text is shown quoted, and classes of tokens such as <IDENTIFIER>
   * in angle brackets.
   */
  String[] tokenImage = {
    "<EOF>",
    "\" \"",
    "\"\t\"",
    "\"\n\"",
    "\"\r\"",
    "\"alter\"",
    "\"add\"",
    "\"all\"",
    "\"and\"",
    "\"asc\"",
    "\"avg\"",
    "<UNUSED_11>",
    "\"by\"",
    "\"create\"",
    "\"call\"",
    "\"drop\"",
    "\"unique\"",
    "\"desc\"",
    "\"distinct\"",
    "<UNUSED_19>",
    "\"from\"",
    "\"group\"",
    "\"in\"",
    "\"is\"",
    "\"like\"",
    "\"max\"",
    "\"min\"",
    "\"not\"",
    "\"null\"",
    "\"or\"",
    "\"order\"",
    "\"select\"",
    "<UNUSED_32>",
    "\"sum\"",
    "\"sysdate\"",
    "<UNUSED_35>",
    "\"where\"",
    "\"count\"",
    "\"delete\"",
    "<UNUSED_39>",
    "\"rownum\"",
    "\"index\"",
    "\"insert\"",
    "\"into\"",
    "\"set\"",
    "\"table\"",
    "<UNUSED_46>",
    "<UNUSED_47>",
    "\"for update\"",
    "\"update\"",
    "<UNUSED_50>",
    "\"values\"",
    "\"commit\"",
    "\"rollback\"",
    "\"primary key\"",
    "\"uid\"",
    "\"using\"",
    "\"date\"",
    "\"datetime\"",
    "\"time\"",
    "\"float\"",
    "\"double\"",
    "\"number\"",
    "\"decimal\"",
    "\"boolean\"",
    "\"int\"",
    "\"varchar\"",
    "\"varchar2\"",
    "\"char\"",
    "\"long\"",
    "\"clob\"",
    "\"blob\"",
    "\"empty_clob()\"",
    "\"empty_blob()\"",
    "\"rowid\"",
    "\"true\"",
    "\"false\"",
    "\"integer\"",
    "\"timestamp\"",
    "\"longvarchar\"",
    "\"tinyint\"",
    "\"smallint\"",
    "\"bigint\"",
    "\"nvarchar\"",
    "<IDENTIFIER>",
    "<UNUSED_85>",
    "<UNUSED_86>",
    "<INTEGER_LITERAL>",
    "<LONG_LITERAL>",
    "<FLOAT_LITERAL>",
    "<UNUSED_90>",
    "<STRING_LITERAL>",
    "<DATE_LITERAL>",
    "<UNUSED_93>",
    "<UNUSED_94>",
    "\";\"",
    "\".\"",
    "<UNUSED_97>",
    "<UNUSED_98>",
    "<",
    "<=",
    "\">\"",
    "\">=\"",
    "\"=\"",
    "<>",
    "\"!=\"",
    "<UNUSED_106>",
    "\"(\"",
    "\")\"",
    "\"*\"",
    "<UNUSED_110>",
    "\"+\"",
    "\"-\"",
    "\"?\"",
    "<UNUSED_114>",
    "<UNUSED_115>",
    "\",\"",
    "\"$\""
  };

}
