package com.torvelio.jdbc;

import com.torvelio.jdbc.driver.Blob;
import com.torvelio.jdbc.driver.Clob;
import com.torvelio.jdbc.parser.AndNode;
import com.torvelio.jdbc.parser.ColumnNode;
import com.torvelio.jdbc.parser.EqualNode;
import com.torvelio.jdbc.parser.ExpNode;
import com.torvelio.jdbc.parser.GTENode;
import com.torvelio.jdbc.parser.GTNode;
import com.torvelio.jdbc.parser.InNode;
import com.torvelio.jdbc.parser.IsNullNode;
import com.torvelio.jdbc.parser.LTENode;
import com.torvelio.jdbc.parser.LTNode;
import com.torvelio.jdbc.parser.LikeNode;
import com.torvelio.jdbc.parser.LiteralNode;
import com.torvelio.jdbc.parser.NotEqualNode;
import com.torvelio.jdbc.parser.NotInNode;
import com.torvelio.jdbc.parser.NotLikeNode;
import com.torvelio.jdbc.parser.OrNode;
import com.torvelio.jdbc.parser.PreparedNode;
import com.torvelio.jdbc.parser.RowNumNode;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Stack;
import java.util.Vector;

/**
 * Raw ArrayList, Stack, Vector and HashSet are used throughout, which is why unchecked warnings
 * are suppressed for the whole class.
 */
@SuppressWarnings("unchecked")
public class SqlParser implements SqlParserConstants {

  /**
   * Counts prepared-parameter tokens (kind 113) across everything this parser instance parses.
   * condition and inValueList pre-increment it, numbering each PreparedNode from 1, while update
   * value lists and procedure calls increment it without storing the number, and insertValuesList
   * leaves it unchanged. Neither ReInit nor parseStatement resets it.
   */
  private int paramCount = 0;
  private int tokenOffset = 0;
  /**
   * Holds expression roots while a condition list is built: an opening 107 pushes the tree built
   * so far, an OR pushes its new OrNode, and popExpression later hangs the inner tree beneath the
   * popped node. The stack belongs to the parser, not to a query, so the condition list of a
   * nested select works on the same stack.
   */
  private Stack expStack = new Stack();

  /**
   * Makes the current expression tree the left child of the given node
   * and the node the new root of the query's expression tree.
   */
  public void attachNode(AbstractDMLQuery query,ExpNode node){
    // Example: with the tree a = 1 and a new AndNode, the AndNode becomes the root with a = 1 as
    // its left child; its right slot stays null until doCondition fills it with the next
    // condition.
    node.setLeftChild(query.getExpTree());
    query.setExpTree(node);
  }

  /**
   * Pops a saved node from the stack and hangs the current expression tree
   * under its first free child; the popped node becomes the new root.
   * A null popped node leaves the tree unchanged.
   */
  public void popExpression(AbstractDMLQuery query) throws ParseException{
    // Each pop has to match an earlier push made by conditionList; an empty stack here means
    // brackets or ORs did not pair up.
    if (expStack.empty())
      throw new ParseException("Uneven pops");
    ExpNode ln = (ExpNode) expStack.pop(), cur = query.getExpTree();
    // A null entry is pushed when a bracket opens while the query has no tree yet, so the
    // bracket's content simply stays the root.
    if (ln == null)
      return;
    // The popped node is either an OrNode whose left side is already set, or a tree saved at a
    // bracket that ended in an operator with no right child; the current tree fills whichever slot
    // is free. A saved node with both children set, such as a comparison written directly before a
    // bracket, is rejected.
    if (null == ln.getLeftChild())
      ln.setLeftChild(cur);
    else if (null == ln.getRightChild())
      ln.setRightChild(cur);
    else
      throw new ParseException("Too many children on binary expression");
    query.setExpTree(ln);
  }

  /**
   * Chooses the statement by the kind of the first token without consuming it; each statement
   * method consumes that kind itself. Kinds 52 and 53 both go to commit, which tells them apart.
   */
  final public Query parseStatement() throws ParseException {
    Query query;
    // This idiom reads the kind of the next token: peekKind fetches it once and caches it in
    // currentKind, and the cache stays valid until consumeToken or getNextToken resets it to -1.
    switch ((currentKind == -1) ? peekKind() : currentKind) {
    case 31:
      query = selectSql();
      break;
    case 38:
      query = deleteSql();
      break;
    case 42:
      query = insertSql();
      break;
    case 49:
      query = updateSql();
      break;
    case 5:
      query = alterTable();
      break;
    case 13:
      query = createTable();
      break;
    case 15:
      query = dropTable();
      break;
    case 52:
    case 53:
      query = commit();
      break;
    case 14:
      query = executeProcedure();
      break;
    default:
      // On an unknown kind the decision point's slot is stamped with tokenCount so
      // generateParseException can list the kinds this switch accepts; consumeToken(-1) then
      // throws that detailed exception for any token whose kind is not -1, and the plain throw
      // after it is the fallback. The same pattern closes every required switch in the file.
      errorPositions[0] = tokenCount;
      consumeToken(-1);
      throw new ParseException();
    }
    return query;
  }

  /**
   * Parses 31, an optional quantifier (7 or 18), the select columns with an optional 107 before
   * and an optional 108 after them, the required 20, the table list, and then optional sections
   * led by 36 (conditions), 21 (groupBy), 30 (orderBy) and 48, in that fixed order.
   */
  final public Query selectSql() throws ParseException {
    consumeToken(31);
    SelectQuery q = new SelectQuery();
    switch ((currentKind == -1) ? peekKind() : currentKind) {
    case 7:
    case 18:
      setQuantifier(q);
      break;
    default:
      // Stamping the slot in a default branch that only skips an optional part lets a later error
      // at this same token list the skipped kinds as alternatives as well.
      errorPositions[1] = tokenCount;
      break;
    }
    switch ((currentKind == -1) ? peekKind() : currentKind) {
    case 107:
      consumeToken(107);
      break;
    default:
      errorPositions[2] = tokenCount;
      break;
    }
    selectColumnList(q);
    switch ((currentKind == -1) ? peekKind() : currentKind) {
    case 108:
      consumeToken(108);
      break;
    default:
      errorPositions[3] = tokenCount;
      break;
    }
    consumeToken(20);
    selectTableList(q);
    switch ((currentKind == -1) ? peekKind() : currentKind) {
    case 36:
      consumeToken(36);
      // The condition list starts at bracket depth 0; it stops in front of 30, 21 or 48 without
      // consuming them, so the switches below still see those kinds.
      conditionList(q, 0);
      break;
    default:
      errorPositions[4] = tokenCount;
      break;
    }
    switch ((currentKind == -1) ? peekKind() : currentKind) {
    case 21:
      groupBy(q);
      break;
    default:
      errorPositions[5] = tokenCount;
      break;
    }
    switch ((currentKind == -1) ? peekKind() : currentKind) {
    case 30:
      orderBy(q);
      break;
    default:
      errorPositions[6] = tokenCount;
      break;
    }
    switch ((currentKind == -1) ? peekKind() : currentKind) {
    case 48:
      consumeToken(48);
      // Kind 48 at the end sets the select's for-update flag.
      q.setForUpdate(true);
      break;
    default:
      errorPositions[7] = tokenCount;
      break;
    }
    return q;
  }

  /**
   * Parses 38, 20, the table name and, when kind 36 follows, a condition list; without 36 no
   * conditions are parsed.
   */
  final public Query deleteSql() throws ParseException {
    consumeToken(38);
    DeleteQuery q = new DeleteQuery();
    consumeToken(20);
    tableName(q);
    switch ((currentKind == -1) ? peekKind() : currentKind) {
    case 36:
      consumeToken(36);
      conditionList(q, 0);
      break;
    default:
      errorPositions[8] = tokenCount;
      break;
    }
    return q;
  }

  /**
   * The target is either 12 followed by 55, which flags the update as by uid and sets no table
   * name, or a table name whose first token is 84; any other kind fails.
   */
  final public Query updateSql() throws ParseException {
    consumeToken(49);
    UpdateQuery q = new UpdateQuery();
    switch ((currentKind == -1) ? peekKind() : currentKind) {
    case 12:
      consumeToken(12);
      consumeToken(55);
      q.setByUid(true);
      break;
    case 84:
      tableName(q);
      break;
    default:
      errorPositions[9] = tokenCount;
      consumeToken(-1);
      throw new ParseException();
    }
    // Kind 44 is required between the target and the assignments.
    consumeToken(44);
    columnListWithValues(q);
    switch ((currentKind == -1) ? peekKind() : currentKind) {
    case 36:
      consumeToken(36);
      conditionList(q, 0);
      break;
    default:
      errorPositions[10] = tokenCount;
      break;
    }
    return q;
  }

  /**
   * Parses 42, 43, the table name, an optional enclosed column list, and then either a nested
   * select or 51 with an enclosed value list.
   */
  final public Query insertSql() throws ParseException {
    String value = null;
    consumeToken(42);
    InsertQuery q = new InsertQuery();
    consumeToken(43);
    tableName(q);
    // isColumnListAhead(2) is true only for 107 followed by 84, so a 107 followed by 31 is left
    // for the nested-select branch below.
    if (isColumnListAhead(2)) {
      consumeToken(107);
      columnList(q);
      consumeToken(108);
    }
    // Kinds 31 and 107 both lead to a nested select; a 107 here is read as the bracket around it
    // and the closing 108 is optional.
    switch ((currentKind == -1) ? peekKind() : currentKind) {
    case 31:
    case 107:
      switch ((currentKind == -1) ? peekKind() : currentKind) {
      case 107:
        consumeToken(107);
        break;
      default:
        errorPositions[11] = tokenCount;
        break;
      }
      // The nested select fills its own SelectQuery, but its condition list shares expStack and
      // paramCount with this parser.
      q.setQuery((SelectQuery)selectSql());
      switch ((currentKind == -1) ? peekKind() : currentKind) {
      case 108:
        consumeToken(108);
        break;
      default:
        errorPositions[12] = tokenCount;
        break;
      }
      break;
    // Kind 51 must be followed by an enclosed list; insertValuesList reads the values between 107
    // and 108.
    case 51:
      consumeToken(51);
      consumeToken(107);
      insertValuesList(q);
      consumeToken(108);
      break;
    default:
      errorPositions[13] = tokenCount;
      consumeToken(-1);
      throw new ParseException();
    }
    return q;
  }

  /**
   * Builds three parallel records while reading the column definitions: list holds the names, type
   * holds the Java class names from sqlType, and uid holds indices of flagged columns; at the end
   * they become arrays on the CreateTableQuery.
   */
  final public Query createTable() throws ParseException {
    ArrayList list = new ArrayList();
    ArrayList type = new ArrayList();
    ArrayList uid = new ArrayList();
    // Index of the column currently being defined: 0 for the first column, raised by one before
    // each later column is read.
    int size=0;
    consumeToken(13);
    consumeToken(45);
    CreateTableQuery q = new CreateTableQuery();
    q.setTableName(className());
    consumeToken(107);
    Token t = consumeToken(84);
    // Names are uppercased unless QPConstants.PARSER_CASE_SENSETIVITY is set; the same rule is
    // applied to column and table names throughout the parser.
    list.add(QPConstants.PARSER_CASE_SENSETIVITY?t.image:t.image.toUpperCase());
    type.add(sqlType());
    // A column-level 41, or 54 optionally followed by 27 and 28, flags the column by adding its
    // index to uid.
    switch ((currentKind == -1) ? peekKind() : currentKind) {
    case 41:
    case 54:
      switch ((currentKind == -1) ? peekKind() : currentKind) {
      case 41:
        consumeToken(41);
        break;
      case 54:
        consumeToken(54);
        switch ((currentKind == -1) ? peekKind() : currentKind) {
        case 27:
          consumeToken(27);
          consumeToken(28);
          break;
        default:
          errorPositions[14] = tokenCount;
          break;
        }
        break;
      default:
        errorPositions[15] = tokenCount;
        consumeToken(-1);
        throw new ParseException();
      }
      // The first column gets index 0 here because size has not been raised yet.
      uid.add(new Integer(size));
      break;
    default:
      errorPositions[16] = tokenCount;
      break;
    }
    switch ((currentKind == -1) ? peekKind() : currentKind) {
    case 16:
      consumeToken(16);
      break;
    default:
      errorPositions[17] = tokenCount;
      break;
    }
    // Each 116 introduces either a group led by 54 that lists existing columns to flag, or another
    // column definition; any other kind after 116 fails.
    label_2: while (true) {
      switch ((currentKind == -1) ? peekKind() : currentKind) {
      case 116:
        ;
        break;
      default:
        errorPositions[18] = tokenCount;
        break label_2;
      }
      consumeToken(116);
      switch ((currentKind == -1) ? peekKind() : currentKind) {
      case 54:
        consumeToken(54);
        consumeToken(107);
        // Listed names are compared ignoring case against the stored, possibly uppercased, names;
        // only the first matching column is flagged, and a name that matches no column is skipped
        // without an error.
        t = consumeToken(84);
        for(int ii=0; ii<list.size(); ii++)
          if(t.image.equalsIgnoreCase((String)list.get(ii))) {
            uid.add(new Integer(ii));
            break;
          }
        label_3: while (true) {
          switch ((currentKind == -1) ? peekKind() : currentKind) {
          case 116:
            ;
            break;
          default:
            errorPositions[19] = tokenCount;
            break label_3;
          }
          consumeToken(116);
          t = consumeToken(84);
          for(int ii=0; ii<list.size(); ii++)
            if(t.image.equalsIgnoreCase((String)list.get(ii))) {
              uid.add(new Integer(ii));
              break;
            }
        }
        // Kind 108 closes the enclosed name list of the 54 group.
        consumeToken(108);
        break;
      case 84:
        t = consumeToken(84);
        list.add(QPConstants.PARSER_CASE_SENSETIVITY?t.image:t.image.toUpperCase());
        type.add(sqlType());
        // size is raised before the constraint check so uid receives this column's own index: the
        // second column is 1, the third 2.
        size++;
        switch ((currentKind == -1) ? peekKind() : currentKind) {
        case 41:
        case 54:
          switch ((currentKind == -1) ? peekKind() : currentKind) {
          case 41:
            consumeToken(41);
            break;
          case 54:
            consumeToken(54);
            switch ((currentKind == -1) ? peekKind() : currentKind) {
            case 27:
              consumeToken(27);
              consumeToken(28);
              break;
            default:
              errorPositions[20] = tokenCount;
              break;
            }
            break;
          default:
            errorPositions[21] = tokenCount;
            consumeToken(-1);
            throw new ParseException();
          }
          uid.add(new Integer(size));
          break;
        default:
          errorPositions[22] = tokenCount;
          break;
        }
        switch ((currentKind == -1) ? peekKind() : currentKind) {
        case 16:
          consumeToken(16);
          break;
        default:
          errorPositions[23] = tokenCount;
          break;
        }
        break;
      default:
        errorPositions[24] = tokenCount;
        consumeToken(-1);
        throw new ParseException();
      }
    }
    consumeToken(108);
    // uid1 has one flag per column type, set true at each recorded index; a duplicate index just
    // sets the same flag again. Example: columns A, B and C followed by a 54 group naming a and c
    // give uid {0, 2} and flags [true, false, true].
    String[] pom = new String[list.size()];
    String[] type1 = new String[type.size()];
    boolean[] uid1 = new boolean[type.size()];
    Iterator it = uid.iterator();
    while(it.hasNext())
      uid1[((Integer)it.next()).intValue()] = true;

    // Names and types come from the parallel lists, one entry per column in definition order, so
    // index i of each array describes the same column.
    q.setColumnNames((String[])list.toArray(pom));
    q.setColumnTypes((String[])type.toArray(type1));
    q.setIndices(uid1);
    return q;
  }

  /**
   * Parses 15, 45 and a class name, which becomes the table to drop.
   */
  final public Query dropTable() throws ParseException {
    consumeToken(15);
    consumeToken(45);
    DropTableQuery q = new DropTableQuery();
    q.setTableName(className());
    return q;
  }

  /**
   * Expects 5, 45, a class name, 6, 54, then an enclosed list of column names separated by 116,
   * and finally 56 and 41; the names, converted like other names, become the query's indices in
   * the order written.
   */
  final public Query alterTable() throws ParseException {
    consumeToken(5);
    consumeToken(45);
    AlterTableQuery q = new AlterTableQuery();
    q.setTableName(className());
    consumeToken(6);
    consumeToken(54);
    consumeToken(107);
    ArrayList buf = new ArrayList();
    Token t = consumeToken(84);
    buf.add(QPConstants.PARSER_CASE_SENSETIVITY?t.image:t.image.toUpperCase());
    label_4: while (true) {
      switch ((currentKind == -1) ? peekKind() : currentKind) {
      case 116:
        consumeToken(116);
        t = consumeToken(84);
        buf.add(QPConstants.PARSER_CASE_SENSETIVITY?t.image:t.image.toUpperCase());
        break;
      default:
        errorPositions[25] = tokenCount;
        break label_4;
      }
    }
    consumeToken(108);
    consumeToken(56);
    consumeToken(41);
    String[] val = new String[buf.size()];
    val = (String[])buf.toArray(val);
    q.setIndices(val);
    return q;
  }

  /**
   * Kind 52 builds CommitQuery(true) and kind 53 builds CommitQuery(false).
   */
  final public Query commit() throws ParseException {
    CommitQuery q;
    switch ((currentKind == -1) ? peekKind() : currentKind) {
    case 52:
      consumeToken(52);
      q = new CommitQuery(true);
      break;
    case 53:
      consumeToken(53);
      q = new CommitQuery(false);
      break;
    default:
      errorPositions[26] = tokenCount;
      consumeToken(-1);
      throw new ParseException();
    }
    return q;
  }

  /**
   * Parses 14, the procedure name (not case converted), and an enclosed parameter list separated
   * by 116; each parameter is converted by its kind and added in order.
   */
  final public Query executeProcedure() throws ParseException {
    Token tmp = null;
    String sign = "";
    ArrayList params = new ArrayList();
    consumeToken(14);
    ProcedureQuery q = new ProcedureQuery();
    Token t = consumeToken(84);
    q.setProcName(t.image);
    consumeToken(107);
    switch ((currentKind == -1) ? peekKind() : currentKind) {
    case 84:
    case 87:
    case 88:
    case 89:
    case 91:
    case 113:
      switch ((currentKind == -1) ? peekKind() : currentKind) {
      case 84:
        t = consumeToken(84);
        q.addParamList(t.image);
        break;
      case 87:
        t = consumeToken(87);
        q.addParamList(new Integer(t.image));
        break;
      case 88:
        tmp = consumeToken(88);
        // Kind 88's last character is dropped before Long parsing, so an image of four characters
        // keeps its first three.
        q.addParamList(new Long(tmp.image.substring(0,tmp.image.length()-1)));
        break;
      case 89:
        tmp = consumeToken(89);
        q.addParamList(new Float(tmp.image));
        sign = "";
        break;
      case 91:
        // Kind 91's image is added as written, including its first and last characters, whereas
        // the value lists elsewhere strip them.
        t = consumeToken(91);
        q.addParamList(t.image);
        break;
      case 113:
        consumeToken(113);
        // A prepared marker adds a null parameter slot, flags the query as prepared and raises
        // paramCount; no PreparedNode is created here.
        q.setPrepared(true);q.addParamList(null);paramCount++;
        break;
      default:
        errorPositions[27] = tokenCount;
        consumeToken(-1);
        throw new ParseException();
      }
      label_5: while (true) {
        switch ((currentKind == -1) ? peekKind() : currentKind) {
        case 116:
          ;
          break;
        default:
          errorPositions[28] = tokenCount;
          break label_5;
        }
        consumeToken(116);
        switch ((currentKind == -1) ? peekKind() : currentKind) {
        case 84:
          t = consumeToken(84);
          q.addParamList(t.image);
          break;
        case 87:
          t = consumeToken(87);
          q.addParamList(new Integer(t.image));
          sign = "";
          break;
        case 88:
          tmp = consumeToken(88);
          q.addParamList(new Long(tmp.image.substring(0,tmp.image.length()-1)));
          break;
        case 89:
          tmp = consumeToken(89);
          q.addParamList(new Float(tmp.image));
          sign = "";
          break;
        case 91:
          t = consumeToken(91);
          q.addParamList(t.image);
          break;
        default:
          errorPositions[29] = tokenCount;
          consumeToken(-1);
          throw new ParseException();
        }
      }
      break;
    // Any other kind leaves the parameter list empty, so 107 directly followed by 108 gives a
    // procedure with no parameters.
    default:
      errorPositions[30] = tokenCount;
      break;
    }
    consumeToken(108);
    return q;
  }

  /**
   * Kind 7 sets distinct to false and kind 18 sets it to true; selectSql calls this only when one
   * of them is next.
   */
  final public void setQuantifier(SelectQuery q) throws ParseException {
    switch ((currentKind == -1) ? peekKind() : currentKind) {
    case 7:
      consumeToken(7);
      q.setDistinct(false);
      break;
    case 18:
      consumeToken(18);
      q.setDistinct(true);
      break;
    default:
      errorPositions[31] = tokenCount;
      consumeToken(-1);
      throw new ParseException();
    }
  }

  /**
   * Reads one or more 84 names separated by 116 and adds them to the query in the order written.
   */
  final public void columnList(AbstractDMLQuery q) throws ParseException {
    Token t;
    t = consumeToken(84);
    q.addColumn(QPConstants.PARSER_CASE_SENSETIVITY?t.image:t.image.toUpperCase());
    label_6: while (true) {
      switch ((currentKind == -1) ? peekKind() : currentKind) {
      case 116:
        ;
        break;
      default:
        errorPositions[32] = tokenCount;
        break label_6;
      }
      consumeToken(116);
      t = consumeToken(84);
      q.addColumn(QPConstants.PARSER_CASE_SENSETIVITY?t.image:t.image.toUpperCase());
    }
  }

  /**
   * Reads the select items separated by 116: each is an optional 84 96 table prefix followed by
   * 109, 84, 91 with an 84 name, or 55, or an aggregate function call; the resulting SelectColumns
   * are added in order.
   */
  final public void selectColumnList(SelectQuery q) throws ParseException {
    Token table = null;
    Token t = null;
    String name = null;
    Token value = null;
    String tname = null;
    SelectColumn col = null;
    // isQualifiedColumnAhead(2) is true when 84 is followed by 96; that pair is consumed here and
    // kept as the first item's table prefix.
    if (isQualifiedColumnAhead(2)) {
      table = consumeToken(84);
      consumeToken(96);
    }
    switch ((currentKind == -1) ? peekKind() : currentKind) {
    case 109:
    case 55:
    case 84:
    case 91:
      switch ((currentKind == -1) ? peekKind() : currentKind) {
      case 109:
        consumeToken(109);
        // Kind 109 gives an unnamed SelectColumn flagged with setAllColumns(true).
        col = new SelectColumn(null); col.setAllColumns(true);
        break;
      case 84:
        t = consumeToken(84);
        name = null;
        tname = QPConstants.PARSER_CASE_SENSETIVITY?t.image:t.image.toUpperCase();
        // A dot after the first character splits the image at its last dot: "T.COL" gives table T
        // and column COL, and "A.B.C" gives table A.B and column C; a dot at index 0 leaves the
        // name whole.
        if(tname.lastIndexOf(".") > 0)
        {name = tname.substring(0, tname.lastIndexOf("."));
         tname = tname.substring(tname.lastIndexOf(".")+1);}

        col = new SelectColumn(tname);
        if(name != null)col.setTable(name);
        break;
      case 91:
        // Kind 91 followed by 84 gives a column that carries the 91 image as its value and the 84
        // image, not case converted, as its name.
        value = consumeToken(91);
        t = consumeToken(84);
        col = new SelectColumn(null);
        col.setName(t.image);
        col.setValue(value.image);
        break;
      case 55:
        consumeToken(55);
        // Kind 55 gives the uid column, named UID in this first position.
        col = new SelectColumn(null); col.setName("UID"); col.setUid(true);
        break;
      default:
        errorPositions[33] = tokenCount;
        consumeToken(-1);
        throw new ParseException();
      }
      // A prefix consumed through the 84 96 lookahead overrides a table split from the name, is
      // converted like other names, and is cleared so it applies to this item only.
      if(col != null)
      {
        if(table != null)
        {
          col.setTable(QPConstants.PARSER_CASE_SENSETIVITY?table.image:table.image.toUpperCase());
          table = null;
        }
        q.addColumn(col);
      }
      break;
    default:
      errorPositions[34] = tokenCount;
      // Other kinds are accepted only when one of 33, 37, 25, 26 or 10 is followed by 107;
      // function then parses the call and adds the column itself.
      if (isFunctionCallAhead(2)) {
        function(q);
      } else {
        consumeToken(-1);
        throw new ParseException();
      }
    }
    label_7: while (true) {
      switch ((currentKind == -1) ? peekKind() : currentKind) {
      case 116:
        ;
        break;
      default:
        errorPositions[35] = tokenCount;
        break label_7;
      }
      consumeToken(116);
      // Later items use the same 84 96 test for a table prefix as the first one.
      if (isTableQualifierAhead(2)) {
        table = consumeToken(84);
        consumeToken(96);
      }
      switch ((currentKind == -1) ? peekKind() : currentKind) {
      case 109:
      case 55:
      case 84:
      case 91:
        switch ((currentKind == -1) ? peekKind() : currentKind) {
        case 109:
          consumeToken(109);
          col = new SelectColumn(null); col.setAllColumns(true);
          break;
        case 84:
          t = consumeToken(84);
          name = null;
          tname = QPConstants.PARSER_CASE_SENSETIVITY?t.image:t.image.toUpperCase();
          if(tname.lastIndexOf(".") > 0)
          {
            name = tname.substring(0, tname.lastIndexOf("."));
            tname = tname.substring(tname.lastIndexOf(".")+1);
          }
          col = new SelectColumn(tname);
          if(name != null)col.setTable(name);
          break;
        case 91:
          value = consumeToken(91);
          t = consumeToken(84);
          col = new SelectColumn(null);
          col.setName(t.image);
          col.setValue(value.image);
          break;
        case 55:
          consumeToken(55);
          col = new SelectColumn(null); col.setUid(true);
          break;
        default:
          errorPositions[36] = tokenCount;
          consumeToken(-1);
          throw new ParseException();
        }
        if(col != null)
        {
          if(table != null)
          {
            col.setTable(QPConstants.PARSER_CASE_SENSETIVITY?table.image:table.image.toUpperCase());
            table = null;
          }
          q.addColumn(col);
        }
        break;
      default:
        errorPositions[37] = tokenCount;
        // As for the first item, any other kind must start an aggregate call.
        if (isAggregateAhead(2)) {
          function(q);
        } else {
          consumeToken(-1);
          throw new ParseException();
        }
      }
    }
    // Runs once, after every select item has been added.
    q.addAbsentCol();
  }

  /**
   * Parses the assignments as column, 103 and value, separated by 116; column names go to the
   * query one by one and the converted values are collected and stored together at the end.
   */
  final public void columnListWithValues(UpdateQuery q) throws ParseException {
    Token t;
    String val = "";
    ArrayList list = new ArrayList();
    switch ((currentKind == -1) ? peekKind() : currentKind) {
    // Kind 74 in the first position consumes no column name, while its value below is still
    // appended to the value list.
    case 74:
      consumeToken(74);
      break;
    case 84:
      t = consumeToken(84);
      q.addColumn(QPConstants.PARSER_CASE_SENSETIVITY?t.image:t.image.toUpperCase());
      break;
    default:
      errorPositions[38] = tokenCount;
      consumeToken(-1);
      throw new ParseException();
    }
    consumeToken(103);
    switch ((currentKind == -1) ? peekKind() : currentKind) {
    case 112:
      consumeToken(112);
      // A preceding 112 prefixes the numeric image with a minus sign: 112 followed by 87 with
      // image 5 gives Integer -5; booleans, strings and the other kinds ignore it.
      val = "-";
      break;
    default:
      errorPositions[39] = tokenCount;
      break;
    }
    switch ((currentKind == -1) ? peekKind() : currentKind) {
    case 75:
      consumeToken(75);
      list.add(Boolean.TRUE);
      break;
    case 76:
      consumeToken(76);
      list.add(Boolean.FALSE);
      break;
    case 87:
      t = consumeToken(87);
      list.add(new Integer(val + t.image));
      break;
    case 88:
      t = consumeToken(88);
      // The 88 image loses its last character before the sign is prefixed and Long parsing runs.
      list.add(new Long(val + t.image.substring(0,t.image.length()-1)));
      break;
    case 89:
      t = consumeToken(89);
      list.add(new Float(val + t.image));
      break;
    case 91:
      t = consumeToken(91);
      // Kind 91 stores its image without the first and last characters.
      list.add(new String(t.image.substring(1,t.image.length()-1)));
      break;
    case 113:
      consumeToken(113);
      // A prepared marker adds a null value, flags the query as prepared and raises paramCount
      // without creating a PreparedNode.
      q.setPrepared(true);list.add(null);paramCount++;
      break;
    case 72:
      consumeToken(72);
      // Kinds 72 and 73 store an empty Clob and an empty Blob as the assigned values.
      list.add(new Clob(""));
      break;
    case 73:
      consumeToken(73);
      list.add(new Blob(new byte[0]));
      break;
    default:
      errorPositions[40] = tokenCount;
      consumeToken(-1);
      throw new ParseException();
    }
    // The sign is cleared after each value so it applies to that value only.
    val = "";
    label_8: while (true) {
      switch ((currentKind == -1) ? peekKind() : currentKind) {
      case 116:
        ;
        break;
      default:
        errorPositions[41] = tokenCount;
        break label_8;
      }
      consumeToken(116);
      t = consumeToken(84);
      q.addColumn(QPConstants.PARSER_CASE_SENSETIVITY?t.image:t.image.toUpperCase());
      consumeToken(103);
      switch ((currentKind == -1) ? peekKind() : currentKind) {
      case 112:
        consumeToken(112);
        val = "-";
        break;
      default:
        errorPositions[42] = tokenCount;
        break;
      }
      switch ((currentKind == -1) ? peekKind() : currentKind) {
      case 75:
        consumeToken(75);
        list.add(Boolean.TRUE);
        break;
      case 76:
        consumeToken(76);
        list.add(Boolean.FALSE);
        break;
      case 87:
        t = consumeToken(87);
        list.add(new Integer(val + t.image));
        break;
      case 88:
        t = consumeToken(88);
        list.add(new Long(val + t.image.substring(0,t.image.length()-1)));
        break;
      case 89:
        t = consumeToken(89);
        list.add(new Float(val + t.image));
        break;
      case 91:
        t = consumeToken(91);
        list.add(new String(t.image.substring(1,t.image.length()-1)));
        break;
      case 113:
        consumeToken(113);
        q.setPrepared(true);list.add(null);paramCount++;
        break;
      case 72:
        consumeToken(72);
        list.add(new Clob(""));
        break;
      case 73:
        consumeToken(73);
        list.add(new Blob(new byte[0]));
        break;
      default:
        errorPositions[43] = tokenCount;
        consumeToken(-1);
        throw new ParseException();
      }
      val = "";
    }
    // Values are stored as an array in the order they were read, matching the order in which
    // column names were added.
    q.setUpdatedValues(list.toArray());
  }

  /**
   * Reads an aggregate call: 33, 10, 25, 26 or 37 picks the function name (33 also sets setSum and
   * 37 setCount), then 107, either 109 or an 84 column name, and 108; the query is flagged as
   * having an aggregate function.
   */
  final public void function(SelectQuery q) throws ParseException {
    Token t;
    SelectColumn col = null;
    switch ((currentKind == -1) ? peekKind() : currentKind) {
    case 33:
      consumeToken(33);
      col = new SelectColumn(null);
      col.setSum(true);
      col.setFunctionName("sum");
      q.setAggFunction(true);
      break;
    case 10:
      consumeToken(10);
      col = new SelectColumn(null);
      col.setFunctionName("avg");
      q.setAggFunction(true);
      break;
    case 25:
      consumeToken(25);
      col = new SelectColumn(null);
      col.setFunctionName("max");
      q.setAggFunction(true);
      break;
    case 26:
      consumeToken(26);
      col = new SelectColumn(null);
      col.setFunctionName("min");
      q.setAggFunction(true);
      break;
    case 37:
      consumeToken(37);
      col = new SelectColumn(null);
      col.setCount(true);
      col.setFunctionName("count");
      q.setAggFunction(true);
      break;
    default:
      errorPositions[44] = tokenCount;
      consumeToken(-1);
      throw new ParseException();
    }
    consumeToken(107);
    switch ((currentKind == -1) ? peekKind() : currentKind) {
    case 109:
      consumeToken(109);
      // With 109 the function applies to all columns; with 84 the column name is converted like
      // other names.
      col.setAllColumns(true);q.addColumn(col);
      break;
    case 84:
      t = consumeToken(84);
      col.setName(QPConstants.PARSER_CASE_SENSETIVITY?t.image:t.image.toUpperCase());q.addColumn(col);
      break;
    default:
      errorPositions[45] = tokenCount;
      consumeToken(-1);
      throw new ParseException();
    }
    consumeToken(108);
  }

  /**
   * Reads one 84 name and splits a table part at the last dot like select columns, but the table
   * part is resolved through q.getTableByAlias, so an alias from the table list maps to its table.
   */
  final public ColumnNode createColumnNode(AbstractDMLQuery q,String alias) throws ParseException {
    ColumnNode col;
    String table = null;
    Token t = null;
    String tname;
    t = consumeToken(84);
    tname = QPConstants.PARSER_CASE_SENSETIVITY?t.image:t.image.toUpperCase();
    if(tname.lastIndexOf(".") > 0)
    {
      table = tname.substring(0, tname.lastIndexOf("."));
      tname = tname.substring(tname.lastIndexOf(".")+1);
    }
    col = new ColumnNode(tname);
    if(table != null)col.setTableName(q.getTableByAlias(table));
    return col;
  }

  /**
   * Each entry is a class name optionally followed by an 84 alias, added in order with null when
   * no alias is given; the alias image is not case converted.
   */
  final public void selectTableList(SelectQuery q) throws ParseException {
    Token t1 = null;
    String cname = null;
    cname = className();
    switch ((currentKind == -1) ? peekKind() : currentKind) {
    case 84:
      t1 = consumeToken(84);
      break;
    default:
      errorPositions[46] = tokenCount;
      break;
    }
    q.addTableWithAlias(cname,t1==null?null:t1.image);
    // Both holders are cleared so an alias cannot carry over to the next entry.
    t1 = null;cname = null;
    label_9: while (true) {
      switch ((currentKind == -1) ? peekKind() : currentKind) {
      case 116:
        ;
        break;
      default:
        errorPositions[47] = tokenCount;
        break label_9;
      }
      consumeToken(116);
      cname = className();
      switch ((currentKind == -1) ? peekKind() : currentKind) {
      case 84:
        t1 = consumeToken(84);
        break;
      default:
        errorPositions[48] = tokenCount;
        break;
      }
      q.addTableWithAlias(cname,t1==null?null:t1.image);
      t1 = null;cname = null;
    }
  }

  /**
   * The table name is read by className, so dotted and 117-joined names are accepted and converted
   * by the case rule.
   */
  final public void tableName(AbstractDMLQuery q) throws ParseException {
    Token t = null;
    q.setTableName(className());
  }

  /**
   * Reads the insert values separated by 116 and stores the list itself on the query, in the order
   * read; a numeric value may carry a leading 112 that makes it negative.
   */
  final public void insertValuesList(InsertQuery q) throws ParseException {
    Token t = null;
    String val = "";
    ArrayList list = new ArrayList();
    switch ((currentKind == -1) ? peekKind() : currentKind) {
    case 28:
      consumeToken(28);
      // Kind 28 adds a null value.
      list.add(null);
      break;
    case 75:
      consumeToken(75);
      list.add(Boolean.TRUE);
      break;
    case 76:
      consumeToken(76);
      list.add(Boolean.FALSE);
      break;
    case 91:
      t = consumeToken(91);
      list.add(new String(t.image.substring(1,t.image.length()-1)));
      break;
    case 113:
      consumeToken(113);
      // A prepared marker adds a null slot and flags the query as prepared but leaves paramCount
      // unchanged.
      q.setPrepared(true);list.add(null);
      break;
    case 72:
      consumeToken(72);
      list.add(new Clob(""));
      break;
    case 73:
      consumeToken(73);
      list.add(new Blob(new byte[0]));
      break;
    default:
      errorPositions[52] = tokenCount;
      // Kind 112 can start any of the three numeric literals, so a two-token lookahead (optional
      // 112, then 87, 88 or 89) picks the literal type before the sign is consumed.
      if (isIntegerLiteralAhead(2)) {
        switch ((currentKind == -1) ? peekKind() : currentKind) {
        case 112:
          consumeToken(112);
          val = "-";
          break;
        default:
          errorPositions[49] = tokenCount;
          break;
        }
        t = consumeToken(87);
        list.add(new Integer(val + t.image));
      } else if (isLongLiteralAhead(2)) {
        switch ((currentKind == -1) ? peekKind() : currentKind) {
        case 112:
          consumeToken(112);
          val = "-";
          break;
        default:
          errorPositions[50] = tokenCount;
          break;
        }
        t = consumeToken(88);
        list.add(new Long(val + t.image.substring(0,t.image.length()-1)));
      } else if (isFloatLiteralAhead(2)) {
        switch ((currentKind == -1) ? peekKind() : currentKind) {
        case 112:
          consumeToken(112);
          val = "-";
          break;
        default:
          errorPositions[51] = tokenCount;
          break;
        }
        t = consumeToken(89);
        list.add(new Float(val + t.image));
      } else {
        consumeToken(-1);
        throw new ParseException();
      }
    }
    val = "";
    label_10: while (true) {
      switch ((currentKind == -1) ? peekKind() : currentKind) {
      case 116:
        ;
        break;
      default:
        errorPositions[53] = tokenCount;
        break label_10;
      }
      consumeToken(116);
      switch ((currentKind == -1) ? peekKind() : currentKind) {
      case 28:
        consumeToken(28);
        list.add(null);
        break;
      case 75:
        consumeToken(75);
        list.add(Boolean.TRUE);
        break;
      case 76:
        consumeToken(76);
        list.add(Boolean.FALSE);
        break;
      case 91:
        t = consumeToken(91);
        list.add(new String(t.image.substring(1,t.image.length()-1)));
        break;
      case 113:
        consumeToken(113);
        q.setPrepared(true);list.add(null);
        break;
      case 72:
        consumeToken(72);
        list.add(new Clob(""));
        break;
      case 73:
        consumeToken(73);
        list.add(new Blob(new byte[0]));
        break;
      default:
        errorPositions[57] = tokenCount;
        if (isSignedIntAhead(2)) {
          switch ((currentKind == -1) ? peekKind() : currentKind) {
          case 112:
            consumeToken(112);
            val = "-";
            break;
          default:
            errorPositions[54] = tokenCount;
            break;
          }
          t = consumeToken(87);
          list.add(new Integer(val + t.image));
        } else if (isSignedLongAhead(2)) {
          switch ((currentKind == -1) ? peekKind() : currentKind) {
          case 112:
            consumeToken(112);
            val = "-";
            break;
          default:
            errorPositions[55] = tokenCount;
            break;
          }
          t = consumeToken(88);
          list.add(new Long(val + t.image.substring(0,t.image.length()-1)));
        } else if (isSignedFloatAhead(2)) {
          switch ((currentKind == -1) ? peekKind() : currentKind) {
          case 112:
            consumeToken(112);
            val = "-";
            break;
          default:
            errorPositions[56] = tokenCount;
            break;
          }
          t = consumeToken(89);
          list.add(new Float(val + t.image));
        } else {
          consumeToken(-1);
          throw new ParseException();
        }
      }
      val = "";
    }
    // The stored list keeps nulls for 28 values and prepared markers, so positions line up with
    // the columns.
    q.setValues(list);
  }

  /**
   * Reads 21 and 12 and then column names separated by 116; each name is split at its last dot
   * into table and column, and the list replaces the query's group columns.
   */
  final public void groupBy(SelectQuery q) throws ParseException {
    Token t = null;
    SelectColumn col = null;
    String table = null;
    String name = null;
    ArrayList cols = new ArrayList();
    consumeToken(21);
    consumeToken(12);
    // An 84 96 prefix is consumed and dropped; only a table part written inside the name's own
    // image is kept.
    if (isGroupQualifierAhead(2)) {
      consumeToken(84);
      consumeToken(96);
    }
    t = consumeToken(84);
    name = QPConstants.PARSER_CASE_SENSETIVITY?t.image:t.image.toUpperCase();
    if(name.lastIndexOf(".") > 0)
    {
      table = name.substring(0, name.lastIndexOf("."));
      name = name.substring(name.lastIndexOf(".")+1);
    }
    col = new SelectColumn(name);
    if(table != null)
    {
      // When case sensitivity is off the table part is already uppercased, so this conversion
      // changes nothing; unlike orderBy, the table is stored as written, not resolved through
      // aliases.
      table = QPConstants.PARSER_CASE_SENSETIVITY?table:table.toUpperCase();
      col.setTable(table);
    }
    cols.add(col);
    label_11: while (true) {
      switch ((currentKind == -1) ? peekKind() : currentKind) {
      case 116:
        ;
        break;
      default:
        errorPositions[58] = tokenCount;
        break label_11;
      }
      consumeToken(116);
      if (isGroupColumnAhead(2)) {
        consumeToken(84);
        consumeToken(96);
      }
      t = consumeToken(84);
      table = null;
      name = QPConstants.PARSER_CASE_SENSETIVITY?t.image:t.image.toUpperCase();
      if(name.lastIndexOf(".") > 0)
      {
        table = name.substring(0, name.lastIndexOf("."));
        name = name.substring(name.lastIndexOf(".")+1);
      }
      col = new SelectColumn(name);
      if(table != null)
      {
        table = QPConstants.PARSER_CASE_SENSETIVITY?table:table.toUpperCase();
        col.setTable(table);
      }
      cols.add(col);
    }
    q.setGroupColumn(cols);
  }

  /**
   * Reads 30 and 12 and then column names separated by 116, each with an optional 9 or 17
   * direction; the list replaces the query's order columns.
   */
  final public void orderBy(SelectQuery q) throws ParseException {
    Token t = null;
    SelectColumn col = null;
    String table = null;
    String name = null;
    ArrayList cols = new ArrayList();
    consumeToken(30);
    consumeToken(12);
    // As in groupBy, an 84 96 prefix is consumed and dropped.
    if (isOrderQualifierAhead(2)) {
      consumeToken(84);
      consumeToken(96);
    }
    t = consumeToken(84);
    name = QPConstants.PARSER_CASE_SENSETIVITY?t.image:t.image.toUpperCase();
    if(name.lastIndexOf(".") > 0)
    {
      table = name.substring(0, name.lastIndexOf("."));
      name = name.substring(name.lastIndexOf(".")+1);
    }

    SelectColumn first = new SelectColumn(name);
    if(table != null)
    {
      table = QPConstants.PARSER_CASE_SENSETIVITY?table:table.toUpperCase();
      // The table part is resolved through q.getTableByAlias, so an alias from the table list maps
      // to its table.
      first.setTable(q.getTableByAlias(table));
    }
    cols.add(first);
    // Kind 9 sets setDesc(false) and kind 17 sets setDesc(true); a column without either keeps the
    // SelectColumn default.
    if (isOrderDirectionAhead(2)) {
      switch ((currentKind == -1) ? peekKind() : currentKind) {
      case 9:
        consumeToken(9);
        first.setDesc(false);
        break;
      case 17:
        consumeToken(17);
        first.setDesc(true);
        break;
      default:
        errorPositions[59] = tokenCount;
        consumeToken(-1);
        throw new ParseException();
      }
    }
    label_12: while (true) {
      switch ((currentKind == -1) ? peekKind() : currentKind) {
      case 116:
        ;
        break;
      default:
        errorPositions[60] = tokenCount;
        break label_12;
      }
      consumeToken(116);
      if (isOrderColumnAhead(2)) {
        consumeToken(84);
        consumeToken(96);
      }
      t = consumeToken(84);
      table = null;
      name = QPConstants.PARSER_CASE_SENSETIVITY?t.image:t.image.toUpperCase();
      if(name.lastIndexOf(".") > 0)
      {
        table = name.substring(0, name.lastIndexOf("."));
        name = name.substring(name.lastIndexOf(".")+1);
      }
      col = new SelectColumn(name);
      if(table != null)
      {
        table = QPConstants.PARSER_CASE_SENSETIVITY?table:table.toUpperCase();
        col.setTable(q.getTableByAlias(table));
      }
      cols.add(col);
      // Later columns accept the same optional direction.
      if (isOrderDirectionTailAhead(2)) {
        switch ((currentKind == -1) ? peekKind() : currentKind) {
        case 9:
          consumeToken(9);
          col.setDesc(false);
          break;
        case 17:
          consumeToken(17);
          col.setDesc(true);
          break;
        default:
          errorPositions[61] = tokenCount;
          consumeToken(-1);
          throw new ParseException();
        }
      }
    }
    q.setOrderColumn(cols);
  }

  /**
   * Builds the query's expression tree one token group per call and calls itself for the rest, so
   * the recursion depth grows with the length of the list. bCounter counts open brackets; saved
   * roots wait on expStack until a closing bracket or the end of the list folds them back. The
   * return value is the final tree, which the statement methods ignore because it is also stored
   * on the query.
   */
  final public ExpNode conditionList(AbstractDMLQuery q, int bCounter) throws ParseException {
    // Stops in front of 30, 21 or 48, left for selectSql's later sections, after folding every
    // saved node back into the tree. The huge budget only marks the lookahead as unbounded;
    // matchSelectClauseKeyword decides on one token.
    if (isConditionListAhead(2147483647)) {
      while (!expStack.empty()) {
        popExpression(q);
      }
      return q.getExpTree();
    }
    switch ((currentKind == -1) ? peekKind() : currentKind) {
    // Kinds 0 and 95 end the list; they are consumed and every saved node is popped back into the
    // tree.
    case 0:
      consumeToken(0);
      while(!expStack.empty())popExpression(q);
      return q.getExpTree();
    case 95:
      consumeToken(95);
      while(!expStack.empty())popExpression(q);
      return q.getExpTree();
    case 107:
      // An opening 107 saves the current root, which may be null, starts an empty tree for the
      // bracket and raises the depth; the nested call handles the rest of the list, so its tree is
      // returned directly.
      consumeToken(107);expStack.push(q.getExpTree());q.setExpTree(null);bCounter++;
      conditionList(q,bCounter);
      return q.getExpTree();
    default:
      errorPositions[62] = tokenCount;
      // isBinaryOperandAhead only checks that the next token is 108, a closing bracket.
      if (isBinaryOperandAhead(2147483647)) {
        // closing bracket: outside any bracket the list ends here
        if (bCounter == 0) return q.getExpTree();
        // Inside a bracket the 108 is consumed with getNextToken and the saved root takes the
        // bracket's tree as its free child. Example: for a = 1 AND (b = 2), the AndNode holding a
        // = 1 is saved, b = 2 is built alone, and the pop makes it the AndNode's right child.
        if (!expStack.empty()) {
          getNextToken();
          popExpression(q);
        }
        // The depth drops after the pop and parsing continues with the tokens after the bracket.
        if (bCounter > 0) bCounter--;
        return conditionList(q,bCounter);
      }
      switch ((currentKind == -1) ? peekKind() : currentKind) {
      case 8:
        // An AND becomes the root with the tree so far as its left child, and the next condition
        // fills its right child, so repeated ANDs nest to the left: a AND b AND c gives And(And(a,
        // b), c).
        consumeToken(8);
        attachNode(q, new AndNode());
        return conditionList(q,bCounter);
      case 29:
        consumeToken(29);
        // An OR takes the tree so far as its left child and is pushed, and its right side is built
        // as a fresh tree until a pop attaches it, which makes AND bind tighter: a OR b AND c
        // gives Or(a, And(b, c)), while a AND b OR c gives Or(And(a, b), c).
        attachNode(q, new OrNode());
        expStack.push(q.getExpTree());q.setExpTree(null);
        return conditionList(q,bCounter);
      default:
        errorPositions[63] = tokenCount;
        // Anything else must start a single condition, which doCondition places into the tree.
        doCondition(q);
        return conditionList(q,bCounter);
      }
    }
  }

  /**
   * With an empty tree the condition becomes the root; with an operator root it fills the left
   * slot if empty, otherwise the right one. condition returns null for row-number limits, so such
   * a term adds no node and the slot it was given stays null.
   */
  final public void doCondition(AbstractDMLQuery q) throws ParseException {
    ExpNode t = q.getExpTree();
    if (null == t)
      t = condition(q);
    else if (t.getLeftChild() == null) {
      t.setLeftChild(condition(q));
    } else {
      t.setRightChild(condition(q));
    }
    q.setExpTree(t);
  }

  /**
   * Builds a right-nested chain of AndNodes: a AND b AND c gives And(a, And(b, c)). The inner call
   * consumes every further 8, so the loop body runs at most once.
   */
  final public ExpNode andExpression(AbstractDMLQuery q) throws ParseException {
    ExpNode tempRet = null;
    ExpNode left = null;
    left = condition(q);
    label_13: while (true) {
      switch ((currentKind == -1) ? peekKind() : currentKind) {
      case 8:
        ;
        break;
      default:
        errorPositions[64] = tokenCount;
        break label_13;
      }
      consumeToken(8);
      tempRet = new AndNode(left, andExpression(q));
    }
    if (tempRet == null) {
      return left;
    }
    return tempRet;
  }

  /**
   * Same shape as andExpression one level up: the operands are AND chains and 29 joins them
   * right-nested, so a AND b OR c gives Or(And(a, b), c).
   */
  final public ExpNode orExpression(AbstractDMLQuery q) throws ParseException {
    ExpNode tempRet = null;
    ExpNode left = null;
    left = andExpression(q);
    label_14: while (true) {
      switch ((currentKind == -1) ? peekKind() : currentKind) {
      case 29:
        ;
        break;
      default:
        errorPositions[65] = tokenCount;
        break label_14;
      }
      consumeToken(29);
      tempRet = new OrNode(left, orExpression(q));
    }
    if (tempRet == null) {
      return left;
    }
    return tempRet;
  }

  /**
   * Joins 84 images with 96 as "." and 117 as "$", then applies the case rule: tokens A, 96, B,
   * 117, C give "A.B$C", uppercased when case sensitivity is off.
   */
  final public String className() throws ParseException {
    StringBuffer sb = new StringBuffer();
    Token t1;
    t1 = consumeToken(84);
    sb.append(t1.image);
    label_15: while (true) {
      switch ((currentKind == -1) ? peekKind() : currentKind) {
      case 96:
      case 117:
        ;
        break;
      default:
        errorPositions[66] = tokenCount;
        break label_15;
      }
      switch ((currentKind == -1) ? peekKind() : currentKind) {
      case 96:
        consumeToken(96);
        sb.append(".");
        break;
      case 117:
        consumeToken(117);
        sb.append("$");
        break;
      default:
        errorPositions[67] = tokenCount;
        consumeToken(-1);
        throw new ParseException();
      }
      t1 = consumeToken(84);
      sb.append(t1.image);
    }
    return QPConstants.PARSER_CASE_SENSETIVITY?sb.toString():sb.toString().toUpperCase();
  }

  /**
   * Maps a column type to the Java class name stored by createTable: 65 and 77 give Integer; 66,
   * 67, 68, 79 and 83 give String; 69 and 82 Long; 70 Clob; 71 Blob; 58 and 78 Timestamp; 80 Byte;
   * 81 Short; 64 Boolean; 63 BigDecimal; 57 Date; 59 Time; 60 Float; 61 Double; 62 depends on
   * precision and scale.
   */
  final public String sqlType() throws ParseException {
    Token tokTmp = null;
    Token precision = null;
    try {
      switch ((currentKind == -1) ? peekKind() : currentKind) {
      case 65:
      case 77:
        switch ((currentKind == -1) ? peekKind() : currentKind) {
        case 77:
          consumeToken(77);
          break;
        case 65:
          consumeToken(65);
          break;
        default:
          errorPositions[73] = tokenCount;
          consumeToken(-1);
          throw new ParseException();
        }
        return Integer.class.getName();
      case 66:
      case 67:
        switch ((currentKind == -1) ? peekKind() : currentKind) {
        case 67:
          consumeToken(67);
          break;
        case 66:
          consumeToken(66);
          break;
        default:
          errorPositions[68] = tokenCount;
          consumeToken(-1);
          throw new ParseException();
        }
        // A bracketed length (107, 87, 108) may follow and is consumed without being stored.
        switch ((currentKind == -1) ? peekKind() : currentKind) {
        case 107:
          consumeToken(107);
          consumeToken(87);
          consumeToken(108);
          break;
        default:
          errorPositions[69] = tokenCount;
          break;
        }
        return String.class.getName();
      case 68:
        consumeToken(68);
        switch ((currentKind == -1) ? peekKind() : currentKind) {
        case 107:
          consumeToken(107);
          consumeToken(87);
          consumeToken(108);
          break;
        default:
          errorPositions[70] = tokenCount;
          break;
        }
        return String.class.getName();
      case 69:
        consumeToken(69);
        return Long.class.getName();
      case 70:
        consumeToken(70);
        return Clob.class.getName();
      case 71:
        consumeToken(71);
        return Blob.class.getName();
      case 78:
        consumeToken(78);
        return Timestamp.class.getName();
      case 79:
        consumeToken(79);
        return String.class.getName();
      case 80:
        consumeToken(80);
        return Byte.class.getName();
      case 81:
        consumeToken(81);
        return Short.class.getName();
      case 82:
        consumeToken(82);
        return Long.class.getName();
      case 83:
        consumeToken(83);
        switch ((currentKind == -1) ? peekKind() : currentKind) {
        case 107:
          consumeToken(107);
          consumeToken(87);
          consumeToken(108);
          break;
        default:
          errorPositions[74] = tokenCount;
          break;
        }
        return String.class.getName();
      case 64:
        consumeToken(64);
        return Boolean.class.getName();
      case 63:
        consumeToken(63);
        return BigDecimal.class.getName();
      case 57:
        consumeToken(57);
        return Date.class.getName();
      case 59:
        consumeToken(59);
        return Time.class.getName();
      case 58:
        consumeToken(58);
        return Timestamp.class.getName();
      case 60:
        consumeToken(60);
        switch ((currentKind == -1) ? peekKind() : currentKind) {
        case 107:
          consumeToken(107);
          consumeToken(87);
          consumeToken(108);
          break;
        default:
          errorPositions[72] = tokenCount;
          break;
        }
        return Float.class.getName();
      case 61:
        consumeToken(61);
        return Double.class.getName();
      case 62:
        consumeToken(62);
        consumeToken(107);
        precision = consumeToken(87);
        switch ((currentKind == -1) ? peekKind() : currentKind) {
        case 116:
          consumeToken(116);
          tokTmp = consumeToken(87);
          break;
        default:
          errorPositions[71] = tokenCount;
          break;
        }
        consumeToken(108);
        // a non-zero scale maps to Double, otherwise the precision picks Integer or Long
        if(tokTmp != null && !tokTmp.image.equals("0"))
        {
          return Double.class.getName();
        }
        // Example: precision and scale (12, 2) give Double, (9) gives Integer, and (12, 0) or (10)
        // give Long.
        if(Integer.parseInt(precision.image) < 10)
        {
          return Integer.class.getName();
        }
        return Long.class.getName();
      default:
        errorPositions[75] = tokenCount;
        consumeToken(-1);
        throw new ParseException();
      }
    } catch (ParseException e) {
      throw new ParseException("unknown sql data type");
    }
  }

  /**
   * Parses one term: a row-number limit led by 40, or a column (84) followed by an IsNullNode
   * test, a comparison whose right side is a literal, prepared marker, date or second column, or
   * an InNode or NotInNode test. Comparison nodes get the column as left child and the value or
   * column as right child.
   */
  final public ExpNode condition(AbstractDMLQuery q) throws ParseException {
    ColumnNode leftNode = null;
    ColumnNode right = null;
    LiteralNode rightLit = null;
    ExpNode com;
    Token tmp = null, sig = null;
    String val = "";
    switch ((currentKind == -1) ? peekKind() : currentKind) {
    case 40:
      RowNumNode rn;
      consumeToken(40);
      switch ((currentKind == -1) ? peekKind() : currentKind) {
      case 99:
        consumeToken(99);
        tmp = consumeToken(87);
        // Kind 99 with n gives RowNumNode(1, n-1), 100 gives (1, n), 101 gives (n+1, 0), 102 gives
        // (n, 0) and 103 gives (n, n); for n = 10 these are (1, 9), (1, 10), (11, 0), (10, 0) and
        // (10, 10).
        rn = new RowNumNode(1,(new Integer(tmp.image)).intValue()-1);
        break;
      case 100:
        consumeToken(100);
        tmp = consumeToken(87);
        rn = new RowNumNode(1,(new Integer(tmp.image)).intValue());
        break;
      case 101:
        consumeToken(101);
        tmp = consumeToken(87);
        rn = new RowNumNode((new Integer(tmp.image)).intValue()+1,0);
        break;
      case 102:
        consumeToken(102);
        tmp = consumeToken(87);
        rn = new RowNumNode((new Integer(tmp.image)).intValue(),0);
        break;
      case 103:
        consumeToken(103);
        tmp = consumeToken(87);
        rn = new RowNumNode((new Integer(tmp.image)).intValue(), (new Integer(tmp.image)).intValue());
        break;
      default:
        errorPositions[76] = tokenCount;
        consumeToken(-1);
        throw new ParseException();
      }
      // Row-number limits are stored on the query and produce no expression node, hence the null
      // result.
      q.setRownum(rn);
      return null;
    case 84:
      leftNode = createColumnNode(q,null);
      switch ((currentKind == -1) ? peekKind() : currentKind) {
      case 23:
        // The first lookahead checks 23 then 28 and builds a plain IsNullNode; the second checks
        // 23 then 27 and sets setNot(true) after reading 23, 27, 28.
        if (isIsNullAhead(2)) {
          consumeToken(23);
          consumeToken(28);
          return new IsNullNode(leftNode, new LiteralNode(null));
        } else if (isIsNotNullAhead(2)) {
          consumeToken(23);
          consumeToken(27);
          consumeToken(28);
          IsNullNode notNull = new IsNullNode(leftNode, new LiteralNode(null));
          notNull.setNot(true);
          return notNull;
        } else {
          consumeToken(-1);
          throw new ParseException();
        }
      default:
        errorPositions[89] = tokenCount;
        // isComparisonAhead(2) checks an operator and the first token of a right side before
        // anything is consumed; otherwise the term must be an InNode or NotInNode test.
        if (isComparisonAhead(2)) {
          switch ((currentKind == -1) ? peekKind() : currentKind) {
          case 24:
            consumeToken(24);
            com = new LikeNode();
            break;
          case 27:
            consumeToken(27);
            consumeToken(24);
            com = new NotLikeNode();
            break;
          case 99:
            consumeToken(99);
            com = new LTNode();
            break;
          case 100:
            consumeToken(100);
            com = new LTENode();
            break;
          case 101:
            consumeToken(101);
            com = new GTNode();
            break;
          case 102:
            consumeToken(102);
            com = new GTENode();
            break;
          case 103:
            consumeToken(103);
            com = new EqualNode();
            break;
          case 104:
            consumeToken(104);
            com = new NotEqualNode();
            break;
          // Kinds 104 and 105 both build NotEqualNode.
          case 105:
            consumeToken(105);
            com = new NotEqualNode();
            break;
          default:
            errorPositions[77] = tokenCount;
            consumeToken(-1);
            throw new ParseException();
          }
          // The right side parsed here goes into rightLit, except kind 84, which becomes the
          // column node right.
          switch ((currentKind == -1) ? peekKind() : currentKind) {
          case 75:
            consumeToken(75);
            rightLit = new LiteralNode(Boolean.TRUE);
            break;
          case 76:
            consumeToken(76);
            rightLit = new LiteralNode(Boolean.FALSE);
            break;
          case 91:
            tmp = consumeToken(91);
            rightLit = new LiteralNode(new String(tmp.image.substring(1,tmp.image.length()-1)));
            break;
          case 113:
            consumeToken(113);
            // Each marker gets the next number from paramCount, starting at 1: with paramCount at
            // 0, three markers in one condition list get 1, 2 and 3, while markers counted
            // earlier, such as in an update's value list or a previous statement, shift these
            // numbers up.
            q.setPrepared(true);rightLit = new PreparedNode(null, ++paramCount);
            break;
          default:
            errorPositions[83] = tokenCount;
            // Kind 112 can start any of the three numeric literals, so the lookahead picks
            // Integer, Long or Float before the sign is consumed.
            if(isIntComparisonAhead(2))
            {
              switch ((currentKind == -1) ? peekKind() : currentKind) {
              case 112:
                consumeToken(112);
                val = "-";
                break;
              default:
                errorPositions[78] = tokenCount;
                break;
              }
              tmp = consumeToken(87);
              rightLit = new LiteralNode(new Integer(val + tmp.image));
            }
            else if(isLongComparisonAhead(2))
            {
              switch ((currentKind == -1) ? peekKind() : currentKind) {
              case 112:
                consumeToken(112);
                val = "-";
                break;
              default:
                errorPositions[79] = tokenCount;
                break;
              }
              tmp = consumeToken(88);
              rightLit = new LiteralNode(new Long(val + tmp.image.substring(0,tmp.image.length()-1)));
            }
            else if(isFloatComparisonAhead(2))
            {
              switch ((currentKind == -1) ? peekKind() : currentKind) {
              case 112:
                consumeToken(112);
                val = "-";
                break;
              default:
                errorPositions[80] = tokenCount;
                break;
              }
              tmp = consumeToken(89);
              rightLit = new LiteralNode(new Float(val + tmp.image));
            }
            else
            {
              switch ((currentKind == -1) ? peekKind() : currentKind) {
              case 34:
                // Kind 34 may be followed by a sign token (111 or 112) and an 87 day count;
                // without them tmp stays null and the current day is used as it is.
                consumeToken(34);
                switch ((currentKind == -1) ? peekKind() : currentKind) {
                case 111:
                case 112:
                  switch ((currentKind == -1) ? peekKind() : currentKind) {
                  case 111:
                    sig = consumeToken(111);
                    break;
                  case 112:
                    sig = consumeToken(112);
                    break;
                  default:
                    errorPositions[81] = tokenCount;
                    consumeToken(-1);
                    throw new ParseException();
                  }
                  tmp = consumeToken(87);
                  break;
                default:
                  errorPositions[82] = tokenCount;
                  break;
                }
                // current date shifted by the optional day offset, time part cleared
                Calendar cal = Calendar.getInstance();
                // sig is set whenever tmp is, since both come from the same optional group; a sign
                // image other than "+" or "-" leaves the date unshifted.
                if(tmp!=null)
                {
                  if(sig.image.equals("+"))
                    cal.add(Calendar.DATE,new Integer(tmp.image).intValue());
                  else if(sig.image.equals("-"))
                    cal.add(Calendar.DATE,-(new Integer(tmp.image).intValue()));
                }
                // clear() zeroes every field of cal1 before the date fields are copied. Example:
                // sign "+" with count 3 yields midnight, in the default time zone, three days
                // after the current date.
                Calendar cal1 = Calendar.getInstance();
                cal1.clear();
                cal1.set(Calendar.DAY_OF_MONTH,cal.get(Calendar.DAY_OF_MONTH));
                cal1.set(Calendar.MONTH,cal.get(Calendar.MONTH));
                cal1.set(Calendar.YEAR,cal.get(Calendar.YEAR));
                rightLit = new LiteralNode(new Timestamp(cal1.getTime().getTime()));
                break;
              case 84:
                right = createColumnNode(q,null);
                break;
              case 92:
                tmp = consumeToken(92);
                // Kind 92's image is parsed from its first character with the day/month/year
                // pattern into a Timestamp at the start of that day.
                SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
                rightLit = new LiteralNode(new Timestamp(format.parse(tmp.image, new ParsePosition(0)).getTime()));
                break;
              default:
                errorPositions[84] = tokenCount;
                consumeToken(-1);
                throw new ParseException();
              }
            }
          }
        } else {
          switch ((currentKind == -1) ? peekKind() : currentKind) {
          // Kind 22 builds an InNode and 27 followed by 22 builds a NotInNode.
          case 22:
            consumeToken(22);
            switch ((currentKind == -1) ? peekKind() : currentKind) {
            case 107:
              consumeToken(107);
              break;
            default:
              errorPositions[85] = tokenCount;
              break;
            }
            // The 107 and 108 around the list are each optional; inExprOrList reads either a
            // nested select or a value set.
            com = inExprOrList(q, false);
            switch ((currentKind == -1) ? peekKind() : currentKind) {
            case 108:
              consumeToken(108);
              break;
            default:
              errorPositions[86] = tokenCount;
              break;
            }
            break;
          case 27:
            consumeToken(27);
            consumeToken(22);
            switch ((currentKind == -1) ? peekKind() : currentKind) {
            case 107:
              consumeToken(107);
              break;
            default:
              errorPositions[87] = tokenCount;
              break;
            }
            com = inExprOrList(q, true);
            switch ((currentKind == -1) ? peekKind() : currentKind) {
            case 108:
              consumeToken(108);
              break;
            default:
              errorPositions[88] = tokenCount;
              break;
            }
            break;
          default:
            errorPositions[90] = tokenCount;
            consumeToken(-1);
            throw new ParseException();
          }
        }

        // The comparison node always gets the column as its left child; for InNode and NotInNode
        // the right child is still set, to null when no literal was read.
        com.setLeftChild(leftNode);
        if(right == null)com.setRightChild(rightLit);
        else
        {
          // Comparing a column with one of the same name needs a table on both sides: a = a and
          // t.a = a are rejected, while t.a = s.a passes when both sides carry a table name.
          if(right.getName().equals(leftNode.getName()) && (leftNode.getTableName() == null ||
                                                            right.getTableName() == null))
            throw new ParseException("ambiguous column name");
          com.setRightChild(right);
        }
        return com;
      }
    default:
      errorPositions[91] = tokenCount;
      consumeToken(-1);
      throw new ParseException();
    }
  }

  /**
   * Kind 31 starts a nested select stored on the node; any value kind, including a leading 112,
   * starts a value set from inValueList. notToken picks NotInNode over InNode.
   */
  final public ExpNode inExprOrList(AbstractDMLQuery q,boolean notToken) throws ParseException {
    HashSet values = null;
    Query query = null;
    ExpNode com;
    switch ((currentKind == -1) ? peekKind() : currentKind) {
    case 31:
      query = selectSql();
      if(notToken){
        com = new NotInNode();
        ((NotInNode)com).setQuery((SelectQuery)query);
      }else{
        com = new InNode();
        ((InNode)com).setQuery((SelectQuery)query);
      }
      return com;
    case 28:
    case 72:
    case 73:
    case 75:
    case 76:
    case 87:
    case 88:
    case 89:
    case 91:
    case 112:
    case 113:
      values = inValueList(q);
      if(notToken){
        com = new NotInNode();
        ((NotInNode)com).setValuesList(values);
      }else{
        com = new InNode();
        ((InNode)com).setValuesList(values);
      }
      return com;
    default:
      errorPositions[92] = tokenCount;
      consumeToken(-1);
      throw new ParseException();
    }
  }

  /**
   * Collects the values into a HashSet, so duplicates collapse: 1, 1, 2 gives two entries, while
   * Integer 1 and Long 1 stay separate because they are not equal. Kind 28 adds null as one entry.
   */
  final public HashSet inValueList(AbstractDMLQuery q) throws ParseException {
    Token tmp = null;
    String val = "";
    HashSet list = new HashSet();
    switch ((currentKind == -1) ? peekKind() : currentKind) {
    case 28:
      consumeToken(28);
      list.add(null);
      break;
    case 75:
      consumeToken(75);
      list.add(Boolean.TRUE);
      break;
    case 76:
      consumeToken(76);
      list.add(Boolean.FALSE);
      break;
    case 91:
      tmp = consumeToken(91);
      list.add(new String(tmp.image.substring(1,tmp.image.length()-1)));
      break;
    case 113:
      consumeToken(113);
      // Prepared markers become numbered PreparedNodes, continuing the count shared with
      // condition.
      q.setPrepared(true);list.add(new PreparedNode(null, ++paramCount));
      break;
    case 72:
      consumeToken(72);
      list.add(new Clob(""));
      break;
    case 73:
      consumeToken(73);
      list.add(new Blob(new byte[0]));
      break;
    default:
      errorPositions[96] = tokenCount;
      // As in condition, a two-token lookahead decides the numeric type before an optional 112 is
      // consumed.
      if(isIntInValueAhead(2))
      {
        switch ((currentKind == -1) ? peekKind() : currentKind) {
        case 112:
          consumeToken(112);
          val = "-";
          break;
        default:
          errorPositions[93] = tokenCount;
          break;
        }
        tmp = consumeToken(87);
        list.add(new Integer(val + tmp.image));
      }
      else if(isLongInValueAhead(2))
      {
        switch ((currentKind == -1) ? peekKind() : currentKind) {
        case 112:
          consumeToken(112);
          val = "-";
          break;
        default:
          errorPositions[94] = tokenCount;
          break;
        }
        tmp = consumeToken(88);
        list.add(new Long(val + tmp.image.substring(0,tmp.image.length()-1)));
      }
      else if(isFloatInValueAhead(2))
      {
        switch ((currentKind == -1) ? peekKind() : currentKind) {
        case 112:
          consumeToken(112);
          val = "-";
          break;
        default:
          errorPositions[95] = tokenCount;
          break;
        }
        tmp = consumeToken(89);
        list.add(new Float(val + tmp.image));
      }
      else
      {
        consumeToken(-1);
        throw new ParseException();
      }
    }
    val = "";
    label_16: while (true) {
      switch ((currentKind == -1) ? peekKind() : currentKind) {
      case 116:
        ;
        break;
      default:
        errorPositions[97] = tokenCount;
        break label_16;
      }
      consumeToken(116);
      switch ((currentKind == -1) ? peekKind() : currentKind) {
      case 28:
        consumeToken(28);
        list.add(null);
        break;
      case 75:
        consumeToken(75);
        list.add(Boolean.TRUE);
        break;
      case 76:
        consumeToken(76);
        list.add(Boolean.FALSE);
        break;
      case 91:
        tmp = consumeToken(91);
        list.add(new String(tmp.image.substring(1,tmp.image.length()-1)));
        break;
      case 113:
        consumeToken(113);
        q.setPrepared(true);list.add(new PreparedNode(null, ++paramCount));
        break;
      case 72:
        consumeToken(72);
        list.add(new Clob(""));
        break;
      case 73:
        consumeToken(73);
        list.add(new Blob(new byte[0]));
        break;
      default:
        errorPositions[101] = tokenCount;
        if(isIntInListAhead(2))
        {
          switch ((currentKind == -1) ? peekKind() : currentKind) {
          case 112:
            consumeToken(112);
            val = "-";
            break;
          default:
            errorPositions[98] = tokenCount;
            break;
          }
          tmp = consumeToken(87);
          list.add(new Integer(val + tmp.image));
        }
        else if(isLongInListAhead(2))
        {
          switch ((currentKind == -1) ? peekKind() : currentKind) {
          case 112:
            consumeToken(112);
            val = "-";
            break;
          default:
            errorPositions[99] = tokenCount;
            break;
          }
          tmp = consumeToken(88);
          list.add(new Long(val + tmp.image.substring(0,tmp.image.length()-1)));
        }
        else if(isFloatInListAhead(2))
        {
          switch ((currentKind == -1) ? peekKind() : currentKind) {
          case 112:
            consumeToken(112);
            val = "-";
            break;
          default:
            errorPositions[100] = tokenCount;
            break;
          }
          tmp = consumeToken(89);
          list.add(new Float(val + tmp.image));
        }
        else
        {
          consumeToken(-1);
          throw new ParseException();
        }
      }
      val = "";
    }
    return list;
  }

  /**
   * Each is...Ahead method sets a budget of amount tokens and starts the scan after the last
   * consumed token; it returns true when its match method either uses the whole budget with every
   * token matching (LookaheadSuccess) or finishes its pattern without a mismatch.
   * saveLookaheadCall then records the attempt under a fixed index for error reporting. This one
   * tests 107 followed by 84 (index 0).
   */
  private final boolean isColumnListAhead(int amount) {
    lookaheadLimit = amount; lookaheadNext = lookaheadToken = token;
    try { return !matchColumnListHead(); }
    catch (LookaheadSuccess ls) { return true; }
    finally { saveLookaheadCall(0, amount); }
  }

  /**
   * Tests 84 followed by 96 (index 1).
   */
  private final boolean isQualifiedColumnAhead(int amount) {
    lookaheadLimit = amount; lookaheadNext = lookaheadToken = token;
    try { return !matchQualifiedNameHead(); }
    catch (LookaheadSuccess ls) { return true; }
    finally { saveLookaheadCall(1, amount); }
  }

  /**
   * Tests one of 33, 37, 25, 26 or 10 followed by 107 (index 2).
   */
  private final boolean isFunctionCallAhead(int amount) {
    lookaheadLimit = amount; lookaheadNext = lookaheadToken = token;
    try { return !matchAggregateAlt(); }
    catch (LookaheadSuccess ls) { return true; }
    finally { saveLookaheadCall(2, amount); }
  }

  /**
   * Tests 84 followed by 96 (index 3).
   */
  private final boolean isTableQualifierAhead(int amount) {
    lookaheadLimit = amount; lookaheadNext = lookaheadToken = token;
    try { return !matchNameOrDotAlt(); }
    catch (LookaheadSuccess ls) { return true; }
    finally { saveLookaheadCall(3, amount); }
  }

  /**
   * Same pattern as isFunctionCallAhead, recorded under index 4.
   */
  private final boolean isAggregateAhead(int amount) {
    lookaheadLimit = amount; lookaheadNext = lookaheadToken = token;
    try { return !matchAggregateOrFunction(); }
    catch (LookaheadSuccess ls) { return true; }
    finally { saveLookaheadCall(4, amount); }
  }

  /**
   * Tests an optional 112 followed by 87 (index 5).
   */
  private final boolean isIntegerLiteralAhead(int amount) {
    lookaheadLimit = amount; lookaheadNext = lookaheadToken = token;
    try { return !matchIntTailAlt4(); }
    catch (LookaheadSuccess ls) { return true; }
    finally { saveLookaheadCall(5, amount); }
  }

  /**
   * Tests an optional 112 followed by 88 (index 6).
   */
  private final boolean isLongLiteralAhead(int amount) {
    lookaheadLimit = amount; lookaheadNext = lookaheadToken = token;
    try { return !matchLongTailAlt3(); }
    catch (LookaheadSuccess ls) { return true; }
    finally { saveLookaheadCall(6, amount); }
  }

  /**
   * Tests an optional 112 followed by 89 (index 7).
   */
  private final boolean isFloatLiteralAhead(int amount) {
    lookaheadLimit = amount; lookaheadNext = lookaheadToken = token;
    try { return !matchFloatTailAlt2(); }
    catch (LookaheadSuccess ls) { return true; }
    finally { saveLookaheadCall(7, amount); }
  }

  /**
   * Indices 8 to 10 repeat the 87, 88 and 89 tests for later insert values.
   */
  private final boolean isSignedIntAhead(int amount) {
    lookaheadLimit = amount; lookaheadNext = lookaheadToken = token;
    try { return !matchIntTailAlt3(); }
    catch (LookaheadSuccess ls) { return true; }
    finally { saveLookaheadCall(8, amount); }
  }

  private final boolean isSignedLongAhead(int amount) {
    lookaheadLimit = amount; lookaheadNext = lookaheadToken = token;
    try { return !matchLongTailAlt2(); }
    catch (LookaheadSuccess ls) { return true; }
    finally { saveLookaheadCall(9, amount); }
  }

  private final boolean isSignedFloatAhead(int amount) {
    lookaheadLimit = amount; lookaheadNext = lookaheadToken = token;
    try { return !matchFloatTailAlt(); }
    catch (LookaheadSuccess ls) { return true; }
    finally { saveLookaheadCall(10, amount); }
  }

  /**
   * Indices 11 to 13 and 15 all test 84 followed by 96, for groupBy and orderBy prefixes.
   */
  private final boolean isGroupQualifierAhead(int amount) {
    lookaheadLimit = amount; lookaheadNext = lookaheadToken = token;
    try { return !matchQualifiedNameTail(); }
    catch (LookaheadSuccess ls) { return true; }
    finally { saveLookaheadCall(11, amount); }
  }

  private final boolean isGroupColumnAhead(int amount) {
    lookaheadLimit = amount; lookaheadNext = lookaheadToken = token;
    try { return !matchQualifiedNameAlt(); }
    catch (LookaheadSuccess ls) { return true; }
    finally { saveLookaheadCall(12, amount); }
  }

  private final boolean isOrderQualifierAhead(int amount) {
    lookaheadLimit = amount; lookaheadNext = lookaheadToken = token;
    try { return !matchQualifiedName(); }
    catch (LookaheadSuccess ls) { return true; }
    finally { saveLookaheadCall(13, amount); }
  }

  /**
   * Tests 9 or 17 as the next token (index 14).
   */
  private final boolean isOrderDirectionAhead(int amount) {
    lookaheadLimit = amount; lookaheadNext = lookaheadToken = token;
    try { return !matchOrderDirectionPrefix(); }
    catch (LookaheadSuccess ls) { return true; }
    finally { saveLookaheadCall(14, amount); }
  }

  private final boolean isOrderColumnAhead(int amount) {
    lookaheadLimit = amount; lookaheadNext = lookaheadToken = token;
    try { return !matchNameOrDot(); }
    catch (LookaheadSuccess ls) { return true; }
    finally { saveLookaheadCall(15, amount); }
  }

  /**
   * Tests 9 or 17 for later orderBy columns (index 16).
   */
  private final boolean isOrderDirectionTailAhead(int amount) {
    lookaheadLimit = amount; lookaheadNext = lookaheadToken = token;
    try { return !matchOrderDirectionPrefixAlt(); }
    catch (LookaheadSuccess ls) { return true; }
    finally { saveLookaheadCall(16, amount); }
  }

  /**
   * Tests 30, 21 or 48 as the next token (index 17); conditionList passes Integer.MAX_VALUE as the
   * budget.
   */
  private final boolean isConditionListAhead(int amount) {
    lookaheadLimit = amount; lookaheadNext = lookaheadToken = token;
    try { return !matchSelectClauseKeyword(); }
    catch (LookaheadSuccess ls) { return true; }
    finally { saveLookaheadCall(17, amount); }
  }

  /**
   * Tests 108 as the next token (index 18).
   */
  private final boolean isBinaryOperandAhead(int amount) {
    lookaheadLimit = amount; lookaheadNext = lookaheadToken = token;
    try { return !matchRightParen(); }
    catch (LookaheadSuccess ls) { return true; }
    finally { saveLookaheadCall(18, amount); }
  }

  /**
   * Tests 23 followed by 28 (index 19).
   */
  private final boolean isIsNullAhead(int amount) {
    lookaheadLimit = amount; lookaheadNext = lookaheadToken = token;
    try { return !matchIsNotNullTail(); }
    catch (LookaheadSuccess ls) { return true; }
    finally { saveLookaheadCall(19, amount); }
  }

  /**
   * Tests 23 followed by 27 (index 20).
   */
  private final boolean isIsNotNullAhead(int amount) {
    lookaheadLimit = amount; lookaheadNext = lookaheadToken = token;
    try { return !matchIsNullTail(); }
    catch (LookaheadSuccess ls) { return true; }
    finally { saveLookaheadCall(20, amount); }
  }

  /**
   * Indices 21 to 23 test an optional 112 followed by 87, 88 or 89 on the right of a comparison.
   */
  private final boolean isIntComparisonAhead(int amount) {
    lookaheadLimit = amount; lookaheadNext = lookaheadToken = token;
    try { return !matchIntSignedTail(); }
    catch (LookaheadSuccess ls) { return true; }
    finally { saveLookaheadCall(21, amount); }
  }

  private final boolean isLongComparisonAhead(int amount) {
    lookaheadLimit = amount; lookaheadNext = lookaheadToken = token;
    try { return !matchLongSignedTail(); }
    catch (LookaheadSuccess ls) { return true; }
    finally { saveLookaheadCall(22, amount); }
  }

  private final boolean isFloatComparisonAhead(int amount) {
    lookaheadLimit = amount; lookaheadNext = lookaheadToken = token;
    try { return !matchFloatSignedTail(); }
    catch (LookaheadSuccess ls) { return true; }
    finally { saveLookaheadCall(23, amount); }
  }

  /**
   * Tests an operator plus the start of a right side (index 24), see matchComparisonOperator.
   */
  private final boolean isComparisonAhead(int amount) {
    lookaheadLimit = amount; lookaheadNext = lookaheadToken = token;
    try { return !matchComparisonOperator(); }
    catch (LookaheadSuccess ls) { return true; }
    finally { saveLookaheadCall(24, amount); }
  }

  /**
   * Indices 25 to 27 test an optional 112 followed by 87, 88 or 89 for the first IN value.
   */
  private final boolean isIntInValueAhead(int amount) {
    lookaheadLimit = amount; lookaheadNext = lookaheadToken = token;
    try { return !matchIntTailAlt2(); }
    catch (LookaheadSuccess ls) { return true; }
    finally { saveLookaheadCall(25, amount); }
  }

  private final boolean isLongInValueAhead(int amount) {
    lookaheadLimit = amount; lookaheadNext = lookaheadToken = token;
    try { return !matchLongTailAlt(); }
    catch (LookaheadSuccess ls) { return true; }
    finally { saveLookaheadCall(26, amount); }
  }

  private final boolean isFloatInValueAhead(int amount) {
    lookaheadLimit = amount; lookaheadNext = lookaheadToken = token;
    try { return !matchIntTailAlt(); }
    catch (LookaheadSuccess ls) { return true; }
    finally { saveLookaheadCall(27, amount); }
  }

  /**
   * Indices 28 to 30 test the same for later IN values.
   */
  private final boolean isIntInListAhead(int amount) {
    lookaheadLimit = amount; lookaheadNext = lookaheadToken = token;
    try { return !matchIntTail(); }
    catch (LookaheadSuccess ls) { return true; }
    finally { saveLookaheadCall(28, amount); }
  }

  private final boolean isLongInListAhead(int amount) {
    lookaheadLimit = amount; lookaheadNext = lookaheadToken = token;
    try { return !matchLongTail(); }
    catch (LookaheadSuccess ls) { return true; }
    finally { saveLookaheadCall(29, amount); }
  }

  private final boolean isFloatInListAhead(int amount) {
    lookaheadLimit = amount; lookaheadNext = lookaheadToken = token;
    try { return !matchFloatTail(); }
    catch (LookaheadSuccess ls) { return true; }
    finally { saveLookaheadCall(30, amount); }
  }

  // The match* methods return true when the expected tokens do NOT follow.

  private final boolean matchIsNullTail(){
    if (matchToken(23))
    return true;
    if (matchToken(27))
    return true;
    return false;
  }

  private final boolean matchIsNotNullTail(){
    if (matchToken(23))
    return true;
    if (matchToken(28))
    return true;
    return false;
  }

  private final boolean matchNameOrDot(){
    if (matchToken(84))
    return true;
    if (matchToken(96))
    return true;
    return false;
  }

  /**
   * Alternatives are tried in turn: when one fails, lookaheadToken is rewound to tok before the
   * next, and false comes back as soon as one matches. Here the alternatives are 9 and 17.
   */
  private final boolean matchOrderDirectionPrefix(){
    Token tok=lookaheadToken;
    if (matchDescOnly()) {
      lookaheadToken=tok;
      if (matchAscKeyword())
      return true;
    }
    return false;
  }

  private final boolean matchAggregateOrFunction(){
    if (matchAggregateFunction())
    return true;
    return false;
  }

  private final boolean matchQualifiedName(){
    if (matchToken(84))
    return true;
    if (matchToken(96))
    return true;
    return false;
  }

  private final boolean matchQualifiedNameAlt(){
    if (matchToken(84))
    return true;
    if (matchToken(96))
    return true;
    return false;
  }

  /**
   * Matches a single 112; the optional-sign patterns call it and rewind when it fails.
   */
  private final boolean matchMinusTail(){
    if (matchToken(112))
    return true;
    return false;
  }

  private final boolean matchMinusTailAlt(){
    if (matchToken(112))
    return true;
    return false;
  }

  private final boolean matchMinusTailAlt2(){
    if (matchToken(112))
    return true;
    return false;
  }

  private final boolean matchNameOrDotAlt(){
    if (matchToken(84))
    return true;
    if (matchToken(96))
    return true;
    return false;
  }

  private final boolean matchAggregateAlt(){
    if (matchAggregateFunction())
    return true;
    return false;
  }

  private final boolean matchMinusOptional(){
    if (matchToken(112))
    return true;
    return false;
  }

  private final boolean matchMinusOptionalAlt(){
    if (matchToken(112))
    return true;
    return false;
  }

  private final boolean matchMinusOptionalAlt2(){
    if (matchToken(112))
    return true;
    return false;
  }

  /**
   * Optional-sign pattern: if 112 is absent the position is rewound so the same token is tested as
   * 89. With budget 2 a leading 112 already uses the budget at the second token, so the 89 is only
   * checked when no sign is present.
   */
  private final boolean matchFloatTail(){
    Token tok=lookaheadToken;
    if (matchMinusTail())
    lookaheadToken=tok;
    if (matchToken(89))
    return true;
    return false;
  }

  private final boolean matchMinusOptionalAlt3(){
    if (matchToken(112))
    return true;
    return false;
  }

  private final boolean matchMinusOptionalAlt4(){
    if (matchToken(112))
    return true;
    return false;
  }

  private final boolean matchLongTail(){
    Token tok=lookaheadToken;
    if (matchMinusTailAlt())
    lookaheadToken=tok;
    if (matchToken(88))
    return true;
    return false;
  }

  private final boolean matchMinusOptionalAlt5(){
    if (matchToken(112))
    return true;
    return false;
  }

  private final boolean matchIntTail(){
    Token tok=lookaheadToken;
    if (matchMinusTailAlt2())
    lookaheadToken=tok;
    if (matchToken(87))
    return true;
    return false;
  }

  private final boolean matchQualifiedNameTail(){
    if (matchToken(84))
    return true;
    if (matchToken(96))
    return true;
    return false;
  }

  private final boolean matchMinusOptionalAlt6(){
    if (matchToken(112))
    return true;
    return false;
  }

  private final boolean matchMinusOptionalAlt7(){
    if (matchToken(112))
    return true;
    return false;
  }

  private final boolean matchIntTailAlt(){
    Token tok=lookaheadToken;
    if (matchMinusOptional())
    lookaheadToken=tok;
    if (matchToken(89))
    return true;
    return false;
  }

  /**
   * 107 then 84; the second step fails for 107 followed by 31, which keeps insertSql from reading
   * a nested select as a column list.
   */
  private final boolean matchColumnListHead(){
    if (matchToken(107))
    return true;
    if (matchIdentifier())
    return true;
    return false;
  }

  private final boolean matchMinusOptionalAlt8(){
    if (matchToken(112))
    return true;
    return false;
  }

  private final boolean matchLongTailAlt(){
    Token tok=lookaheadToken;
    if (matchMinusOptionalAlt())
    lookaheadToken=tok;
    if (matchToken(88))
    return true;
    return false;
  }

  private final boolean matchFloatTailAlt(){
    Token tok=lookaheadToken;
    if (matchMinusOptionalAlt2())
    lookaheadToken=tok;
    if (matchToken(89))
    return true;
    return false;
  }

  private final boolean matchIntTailAlt2(){
    Token tok=lookaheadToken;
    if (matchMinusOptionalAlt3())
    lookaheadToken=tok;
    if (matchToken(87))
    return true;
    return false;
  }

  private final boolean matchLongTailAlt2(){
    Token tok=lookaheadToken;
    if (matchMinusOptionalAlt4())
    lookaheadToken=tok;
    if (matchToken(88))
    return true;
    return false;
  }

  private final boolean matchIntTailAlt3(){
    Token tok=lookaheadToken;
    if (matchMinusOptionalAlt5())
    lookaheadToken=tok;
    if (matchToken(87))
    return true;
    return false;
  }

  private final boolean matchFloatTailAlt2(){
    Token tok=lookaheadToken;
    if (matchMinusOptionalAlt6())
    lookaheadToken=tok;
    if (matchToken(89))
    return true;
    return false;
  }

  private final boolean matchLongTailAlt3(){
    Token tok=lookaheadToken;
    if (matchMinusOptionalAlt7())
    lookaheadToken=tok;
    if (matchToken(88))
    return true;
    return false;
  }

  private final boolean matchIntTailAlt4(){
    Token tok=lookaheadToken;
    if (matchMinusOptionalAlt8())
    lookaheadToken=tok;
    if (matchToken(87))
    return true;
    return false;
  }

  private final boolean matchQualifiedNameHead(){
    if (matchToken(84))
    return true;
    if (matchToken(96))
    return true;
    return false;
  }

  private final boolean matchIdentifier(){
    if (matchToken(84))
    return true;
    return false;
  }

  private final boolean matchIdentifierAlt(){
    if (matchIdentifierAlt2())
    return true;
    return false;
  }

  private final boolean matchDescKeyword(){
    if (matchToken(17))
    return true;
    return false;
  }

  private final boolean matchIdentifierAlt2(){
    if (matchToken(84))
    return true;
    return false;
  }

  private final boolean matchAscKeyword(){
    if (matchToken(17))
    return true;
    return false;
  }

  private final boolean matchMinusOptionalAlt9(){
    if (matchToken(112))
    return true;
    return false;
  }

  private final boolean matchMinusOptionalAlt10(){
    if (matchToken(112))
    return true;
    return false;
  }

  private final boolean matchMinusOptionalAlt11(){
    if (matchToken(112))
    return true;
    return false;
  }

  private final boolean matchStringLiteral(){
    if (matchToken(34))
    return true;
    return false;
  }

  private final boolean matchDateLiteral(){
    if (matchToken(92))
    return true;
    return false;
  }

  private final boolean matchIntegerToken(){
    if (matchToken(10))
    return true;
    return false;
  }

  private final boolean matchRightParen(){
    if (matchToken(108))
    return true;
    return false;
  }

  private final boolean matchFloatSignedTail(){
    Token tok=lookaheadToken;
    if (matchMinusOptionalAlt9())
    lookaheadToken=tok;
    if (matchToken(89))
    return true;
    return false;
  }

  private final boolean matchCountKeyword(){
    if (matchToken(26))
    return true;
    return false;
  }

  private final boolean matchLongSignedTail(){
    Token tok=lookaheadToken;
    if (matchMinusOptionalAlt10())
    lookaheadToken=tok;
    if (matchToken(88))
    return true;
    return false;
  }

  private final boolean matchMaxKeyword(){
    if (matchToken(25))
    return true;
    return false;
  }

  private final boolean matchIntSignedTail(){
    Token tok=lookaheadToken;
    if (matchMinusOptionalAlt11())
    lookaheadToken=tok;
    if (matchToken(87))
    return true;
    return false;
  }

  private final boolean matchCountKeywordAlt(){
    if (matchToken(37))
    return true;
    return false;
  }

  private final boolean matchFalseKeyword(){
    if (matchToken(76))
    return true;
    return false;
  }

  private final boolean matchSumKeyword(){
    if (matchToken(33))
    return true;
    return false;
  }

  private final boolean matchTrueKeyword(){
    if (matchToken(75))
    return true;
    return false;
  }

  /**
   * One of 33, 37, 25, 26 or 10, tried in that order with a rewind after each failure, and then
   * 107. With a budget of 2, LookaheadSuccess is thrown only when both tokens match.
   */
  private final boolean matchAggregateFunction(){
    Token tok=lookaheadToken;
    if (matchSumKeyword()) {
      lookaheadToken=tok;
      if (matchCountKeywordAlt()) {
        lookaheadToken=tok;
        if (matchMaxKeyword()) {
          lookaheadToken=tok;
          if (matchCountKeyword()) {
            lookaheadToken=tok;
            if (matchIntegerToken())
            return true;
          }
        }
      }
    }
    if (matchToken(107))
    return true;
    return false;
  }

  /**
   * One of 30, 21 or 48; a single token decides, so the unbounded budget is never used up and the
   * caller sees true by the normal return.
   */
  private final boolean matchSelectClauseKeyword(){
    Token tok=lookaheadToken;
    if (matchToken(30)) {
      lookaheadToken=tok;
      if (matchToken(21)) {
        lookaheadToken=tok;
        if (matchToken(48))
        return true;
      }
    }
    return false;
  }

  private final boolean matchPreparedMarker(){
    if (matchToken(91))
    return true;
    return false;
  }

  private final boolean matchPlaceholder(){
    if (matchToken(113))
    return true;
    return false;
  }

  private final boolean matchAscOrDesc(){
    if (matchToken(9))
    return true;
    return false;
  }

  private final boolean matchComparisonTail(){
    if (matchToken(27))
    return true;
    if (matchToken(24))
    return true;
    return false;
  }

  private final boolean matchLikeKeyword(){
    if (matchToken(24))
    return true;
    return false;
  }

  private final boolean matchNotEqualOp(){
    if (matchToken(105))
    return true;
    return false;
  }

  private final boolean matchNotEqualOpAlt(){
    if (matchToken(104))
    return true;
    return false;
  }

  private final boolean matchGreaterEqualOp(){
    if (matchToken(102))
    return true;
    return false;
  }

  private final boolean matchGreaterOp(){
    if (matchToken(101))
    return true;
    return false;
  }

  private final boolean matchLessEqualOp(){
    if (matchToken(100))
    return true;
    return false;
  }

  private final boolean matchLessOp(){
    if (matchToken(99))
    return true;
    return false;
  }

  private final boolean matchEqualOp(){
    if (matchToken(103))
    return true;
    return false;
  }

  private final boolean matchOrderDirectionPrefixAlt(){
    Token tok=lookaheadToken;
    if (matchAscOrDesc()) {
      lookaheadToken=tok;
      if (matchDescKeyword())
      return true;
    }
    return false;
  }

  private final boolean matchDescOnly(){
    if (matchToken(9))
    return true;
    return false;
  }

  /**
   * Checks two steps: an operator (103, 99, 100, 101, 102, 104, 105, 24, or 27 followed by 24),
   * then the start of a right side. With budget 2, the two-token operator 27 24 uses the whole
   * budget and succeeds before any right side is checked.
   */
  private final boolean matchComparisonOperator(){
    Token tok=lookaheadToken;
    if (matchEqualOp()) {
      lookaheadToken=tok;
      if (matchLessOp()) {
        lookaheadToken=tok;
        if (matchLessEqualOp()) {
          lookaheadToken=tok;
          if (matchGreaterOp()) {
            lookaheadToken=tok;
            if (matchGreaterEqualOp()) {
              lookaheadToken=tok;
              if (matchNotEqualOpAlt()) {
                lookaheadToken=tok;
                if (matchNotEqualOp()) {
                  lookaheadToken=tok;
                  if (matchLikeKeyword()) {
                    lookaheadToken=tok;
                    if (matchComparisonTail())
                    return true;
                  }
                }
              }
            }
          }
        }
      }
    }
    // Right-side starts: 113, 91, 75, 76, an optionally signed 87, 88 or 89, 92, 34 or 84; a
    // leading 112 uses the last unit of budget and succeeds at once.
    tok=lookaheadToken;
    if (matchPlaceholder()) {
      lookaheadToken=tok;
      if (matchPreparedMarker()) {
        lookaheadToken=tok;
        if (matchTrueKeyword()) {
          lookaheadToken=tok;
          if (matchFalseKeyword()) {
            lookaheadToken=tok;
            if (matchIntSignedTail()) {
              lookaheadToken=tok;
              if (matchLongSignedTail()) {
                lookaheadToken=tok;
                if (matchFloatSignedTail()) {
                  lookaheadToken=tok;
                  if (matchDateLiteral()) {
                    lookaheadToken=tok;
                    if (matchStringLiteral()) {
                      lookaheadToken=tok;
                      if (matchIdentifierAlt())
                      return true;
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
    return false;
  }

  /**
   * Supplies tokens on demand; every fetch in this class goes through getNextToken on it.
   */
  public SqlParserTokenManager token_source;
  public SimpleCharStream charStream;
  /**
   * token is the last consumed token and the head of the linked chain that peeks and lookaheads
   * extend through next; jj_nt holds the token peekKind last read.
   */
  public Token token, jj_nt;
  /**
   * Kind of the next token as cached by peekKind, or -1 when it must be read again.
   */
  private int currentKind;
  /**
   * lookaheadToken is the scan position; lookaheadNext is the furthest token reached, the frontier
   * where the budget is spent.
   */
  private Token lookaheadToken, lookaheadNext;
  /**
   * Tokens the current lookahead may still read; reaching 0 at the frontier after a match ends the
   * scan with LookaheadSuccess.
   */
  private int lookaheadLimit;
  public boolean lookingAhead = false;
  private boolean semanticLookahead;
  /**
   * Number of tokens consumed since the last constructor or ReInit call; it stamps errorPositions
   * and sets lookahead expiry.
   */
  private int tokenCount;
  /**
   * One slot per decision point 0 to 101, holding the tokenCount at which that point last fell
   * into its default branch; generateParseException reads only the slots equal to the current
   * tokenCount.
   */
  private final int[] errorPositions = new int[102];
  /**
   * For decision point i, the four mask words at index i are bit sets of the kinds that point
   * accepts, covering kinds 0-31, 32-63, 64-95 and 96-127; they are filled once by the static
   * initializer.
   */
  static private int[] expectedMask0;
  static private int[] expectedMask1;
  static private int[] expectedMask2;
  static private int[] expectedMask3;

  private static void initExpectedMask0() {
    expectedMask0 = new int[]{-2147426272, 262272, 0, 0, 0, 2097152, 1073741824, 0, 0, 4096, 0, 0, 0, Integer.MIN_VALUE,
        134217728, 0, 0, 65536, 0, 0, 134217728, 0, 0, 65536, 0, 0, 0, 0, 0, 0, 0, 262272, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 100664320, 0, 0, 0, 0, 0, 0, 0, 268435456, 0, 0, 0, 0, 268435456, 0, 131584, 0, 131584,
        1, 536871168, 256, 536870912, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 150994944, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 8388608, 138412032, 0, -1879048192, 0, 0, 0, 268435456, 0, 0, 0, 0, 268435456};
  }

  private static void initExpectedMask1() {
    expectedMask1 = new int[]{3277888, 0, 0, 0, 16, 0, 0, 65536, 16, 0, 16, 0, 0, 524288, 0, 4194816, 4194816, 0, 0, 0, 0,
        4194816, 4194816, 0, 4194304, 0, 3145728, 0, 0, 0, 0, 0, 0, 8388608, 8388608, 0, 8388608, 8388608, 0, 0,
        0, 0, 0, 0, 34, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, -33554432, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 0, 0, 0, 0, 0, 256, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
  }

  private static void initExpectedMask2() {
    expectedMask2 = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 1048576, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1048576, 0, 0,
        193986560, 0, 193986560, 193986560, 0, 0, 135266304, 135266304, 0, 135266304, 135266304, 1049600, 0,
        192944896, 0, 0, 192944896, 0, 1048576, 1048576, 0, 1048576, 0, 0, 0, 134224640, 0, 0, 0, 0, 134224640,
        0, 0, 0, 0, Integer.MIN_VALUE, 0, 0, 0, 0, 0, 12, 0, 0, 0, 0, 8194, 0, 1040639, 0, 0, 0, 0, 0, 0, 0,
        134223872, 269484032, 0, 0, 0, 0, 0, 0, 1048576, 192944896, 0, 0, 0, 134224640, 0, 0, 0, 0, 134224640};
  }

  private static void initExpectedMask3() {
    expectedMask3 = new int[]{0, 0, 2048, 4096, 0, 0, 0, 0, 0, 0, 0, 2048, 4096, 2048, 0, 0, 0, 0, 1048576, 1048576, 0, 0, 0, 0,
        0, 1048576, 0, 131072, 1048576, 0, 131072, 0, 1048576, 8192, 8192, 1048576, 8192, 8192, 0, 65536,
        131072, 1048576, 65536, 131072, 0, 8192, 0, 1048576, 0, 65536, 65536, 65536, 131072, 1048576, 65536,
        65536, 65536, 131072, 1048576, 0, 1048576, 0, 2048, 0, 0, 0, 2097153, 2097153, 0, 2048, 2048, 1048576,
        2048, 0, 2048, 0, 248, 1016, 65536, 65536, 65536, 98304, 98304, 131072, 0, 2048, 4096, 2048, 4096, 0, 0,
        0, 196608, 65536, 65536, 65536, 131072, 1048576, 65536, 65536, 65536, 131072};
  }

  /**
   * One chain of records per lookahead index 0 to 30, the indices used by saveLookaheadCall and
   * processLookaheadCalls.
   */
  private final JJCalls[] lookaheadCalls = new JJCalls[31];
  private boolean inLookahead = false;
  /**
   * Successful consumes since the last sweep of expired lookahead records in consumeToken.
   */
  private int lookaheadCallCount = 0;

  /**
   * Starts with an empty Token whose next link receives the first real token; every decision slot
   * starts at -1 so none equals the starting tokenCount of 0.
   */
  public SqlParser(InputStream stream){
    charStream = new SimpleCharStream(stream, 1, 1);
    token_source = new SqlParserTokenManager(charStream);
    token = new Token();
    currentKind = -1;
    tokenCount = 0;
    for (int i = 0; i < 102; i++) {
      errorPositions[i] = -1;
    }
    for (int i = 0; i < lookaheadCalls.length; i++) {
      lookaheadCalls[i] = new JJCalls();
    }
  }

  /**
   * Resets the stream, the token chain and the error bookkeeping for a new input; paramCount,
   * expStack and lookaheadCallCount keep their values.
   */
  public void ReInit(InputStream stream){
    charStream.ReInit(stream, 1, 1);
    token_source.ReInit(charStream);
    token = new Token();
    currentKind = -1;
    tokenCount = 0;
    for (int i = 0; i < 102; i++) {
      errorPositions[i] = -1;
    }
    for (int i = 0; i < lookaheadCalls.length; i++) {
      lookaheadCalls[i] = new JJCalls();
    }
  }

  public SqlParser(Reader stream){
    charStream = new SimpleCharStream(stream, 1, 1);
    token_source = new SqlParserTokenManager(charStream);
    token = new Token();
    currentKind = -1;
    tokenCount = 0;
    for (int i = 0; i < 102; i++) {
      errorPositions[i] = -1;
    }
    for (int i = 0; i < lookaheadCalls.length; i++) {
      lookaheadCalls[i] = new JJCalls();
    }
  }

  public void ReInit(Reader stream){
    charStream.ReInit(stream, 1, 1);
    token_source.ReInit(charStream);
    token = new Token();
    currentKind = -1;
    tokenCount = 0;
    for (int i = 0; i < 102; i++) {
      errorPositions[i] = -1;
    }
    for (int i = 0; i < lookaheadCalls.length; i++) {
      lookaheadCalls[i] = new JJCalls();
    }
  }

  /**
   * Uses an existing token manager; charStream is left unset by this constructor.
   */
  public SqlParser(SqlParserTokenManager tm){
    token_source = tm;
    token = new Token();
    currentKind = -1;
    tokenCount = 0;
    for (int i = 0; i < 102; i++) {
      errorPositions[i] = -1;
    }
    for (int i = 0; i < lookaheadCalls.length; i++) {
      lookaheadCalls[i] = new JJCalls();
    }
  }

  public void ReInit(SqlParserTokenManager tm){
    token_source = tm;
    token = new Token();
    currentKind = -1;
    tokenCount = 0;
    for (int i = 0; i < 102; i++) {
      errorPositions[i] = -1;
    }
    for (int i = 0; i < lookaheadCalls.length; i++) {
      lookaheadCalls[i] = new JJCalls();
    }
  }

  /**
   * Moves to the next token, reusing one already fetched by a peek or lookahead, and returns it
   * when its kind matches; currentKind is reset so the next peek reads the following token.
   */
  private final Token consumeToken(int kind) throws ParseException {
    Token oldToken;
    if ((oldToken = token).next != null) token = token.next;
    else token = token.next = token_source.getNextToken();
    currentKind = -1;
    if (token.kind == kind) {
      tokenCount++;
      // every 100 tokens drop the cached lookahead starts that have expired
      if (++lookaheadCallCount > 100) {
        // Clearing firstToken on expired records releases the chain's start token while the
        // JJCalls objects remain for reuse.
        lookaheadCallCount = 0;
        for (int i = 0; i < lookaheadCalls.length; i++) {
          for (JJCalls c = lookaheadCalls[i]; c != null; c = c.nextCall) {
            if (c.expiry < tokenCount) c.firstToken = null;
          }
        }
      }
      return token;
    }
    // On a mismatch the parser stays on the previous token, and expectedKind lets
    // generateParseException list the kind that was wanted.
    token = oldToken;
    expectedKind = kind;
    throw generateParseException();
  }

  /**
   * Extends Error so one preallocated instance can unwind nested match calls without being caught
   * by handlers for Exception.
   */
  static private final class LookaheadSuccess extends java.lang.Error { }
  final private LookaheadSuccess lookaheadSuccess = new LookaheadSuccess();

  /**
   * Advances the lookahead one token and reports whether it has the wrong kind.
   */
  private final boolean matchToken(int kind) {
    // At the frontier the scan reaches a new token: the budget drops by one and the token is
    // fetched and linked if the chain ends there. Behind the frontier, after an alternative
    // rewound, it just steps along the chain without spending budget.
    if (this.lookaheadToken == lookaheadNext) {
      lookaheadLimit--;
      Token tok = this.lookaheadToken;
      if (tok.next == null) {
        Token t = token_source.getNextToken();
        tok.next = t;
        lookaheadNext = tok = t;
      } else
        lookaheadNext = tok = tok.next;
      this.lookaheadToken = tok;
    } else
      this.lookaheadToken = this.lookaheadToken.next;
    // While error reports replay saved lookaheads, the distance from the current token to this
    // position is measured and the kind is recorded as a step of an expected sequence.
    if (inLookahead) {
      int e=0;
      Token tok=token;
      while (tok != null && tok != this.lookaheadToken) {
        tok = tok.next;
        e++;
      }
      if (tok != null) recordExpansion(kind, e);
    }
    // Example with budget 2 for 107 then 84: the first call spends one unit and returns false, the
    // second spends the last unit at the frontier and throws, so isColumnListAhead returns true.
    if (this.lookaheadToken.kind != kind) return true;
    if (lookaheadLimit == 0 && this.lookaheadToken == lookaheadNext) throw lookaheadSuccess;
    return false;
  }

  /**
   * Advances without checking the kind; conditionList uses it to consume the 108 already confirmed
   * by lookahead.
   */
  final public Token getNextToken() {
    if (token.next != null) token = token.next;
    else token = token.next = token_source.getNextToken();
    currentKind = -1;
    tokenCount++;
    return token;
  }

  /**
   * Returns the token index steps after the current one, with index 0 giving the current token,
   * fetching missing tokens as needed; while lookingAhead is set the walk starts from
   * lookaheadToken instead.
   */
  final public Token getToken(int index) {
    Token t = lookingAhead ? lookaheadToken : token;
    for (int i = 0; i < index; i++) {
      if (t.next != null) t = t.next;
      else t = t.next = token_source.getNextToken();
    }
    return t;
  }

  /**
   * Reads the kind of the token after token, fetching and linking it if needed, and caches it;
   * nothing is consumed, so repeated peeks cost one fetch.
   */
  final private int peekKind() {
    if ((jj_nt = token.next) == null)
      return (currentKind = (token.next=token_source.getNextToken()).kind);
    else
      return (currentKind = jj_nt.kind);
  }

  /**
   * Expected sequences collected for the current error; each entry is an int array of token kinds.
   */
  private Vector expectedSequences = new Vector();
  private int[] currentSequence;
  private int expectedKind = -1;
  /**
   * Path of kinds being recorded during a lookahead replay; its 100 entries bound
   * recordExpansion's positions.
   */
  private int[] sequencePath = new int[100];
  private int pathLength;

  static {
    initExpectedMask0();
    initExpectedMask1();
    initExpectedMask2();
    initExpectedMask3();
  }

  /**
   * Extends or flushes the recorded path with a kind seen pos tokens past the current token.
   */
  private void recordExpansion(int symbol, int pos){
    int[] temp;
    // Positions beyond the 100-entry path are ignored.
    if (pos >= 100) return;
    // A step exactly one past the current path extends it.
    if (pos == pathLength + 1) sequencePath[pathLength++] = symbol;
    else if (pathLength != 0) {
      currentSequence = new int[pathLength];
      for (int i = 0; i < pathLength; i++) currentSequence[i] = sequencePath[i];
      boolean temp1 = false;
      for (Enumeration e = expectedSequences.elements(); e.hasMoreElements();) {
        temp = (int[]) e.nextElement();
        if (temp.length == currentSequence.length) {
          boolean temp2 = true;
          for (int i = 0; i < currentSequence.length; i++) if (temp[i] != currentSequence[i]) {
              temp2 = false;
              break;
          }
          if (temp2) { temp1 = true; break; }
        }
      }
      if (!temp1) expectedSequences.addElement(currentSequence);
      if (pos != 0) { int[] local = sequencePath;
        pathLength=pos;
        local[pos - 1] = symbol;
      }
    }
  }

  /**
   * Builds a ParseException listing every kind or token sequence that would have been accepted at
   * the current token.
   */
  public ParseException generateParseException() {
    expectedSequences.removeAllElements();
    boolean[] expectedModes = new boolean[118];
    for (int i = 0; i < 118; i++) expectedModes[i] = false;
    // The kind that consumeToken last wanted is listed once and then cleared.
    if (expectedKind >= 0) { expectedModes[expectedKind] = true; expectedKind = -1; }
    // Decision points stamped at the current tokenCount add every kind set in their four mask
    // words; bit j of word w stands for kind 32 * w + j.
    for (int i = 0; i < 102; i++) {
      if (errorPositions[i] != tokenCount) continue;
      for (int j = 0; j < 32; j++) { int currentInt = 1 << j;
        if ((expectedMask0[i] & currentInt) != 0) expectedModes[j] = true;
        if ((expectedMask1[i] & currentInt) != 0) expectedModes[32 + j] = true;
        if ((expectedMask2[i] & currentInt) != 0) expectedModes[64 + j] = true;
        if ((expectedMask3[i] & currentInt) != 0) expectedModes[96 + j] = true;
      }
    }
    // Each expected kind becomes a one-element sequence.
    for (int i = 0; i < 118; i++) {
      if (expectedModes[i]) { currentSequence = new int[1];
        currentSequence[0] = i;
        expectedSequences.addElement(currentSequence);
      }
    }
    // Replaying live lookaheads adds multi-token sequences, and recordExpansion(0, 0) flushes the
    // last recorded path.
    pathLength = 0;processLookaheadCalls();recordExpansion(0, 0);
    int[][] exceptionTokenSequences = new int[expectedSequences.size()][];
    for (int i = 0; i < expectedSequences.size(); i++) exceptionTokenSequences[i] = (int[]) expectedSequences.elementAt(i);
    return new ParseException(token, exceptionTokenSequences, tokenImage);
  }

  /**
   * Tracing hooks that do nothing.
   */
  final public void enable_tracing() {}
  final public void disable_tracing() {}

  /**
   * Replays every saved lookahead that scanned past the current token, with inLookahead set so
   * matchToken records the kinds it tests into expectedSequences.
   */
  private final void processLookaheadCalls() {
    int cnt = 31;
    JJCalls p;
    inLookahead = true;
    for (int i = 0; i < cnt; i++) {
      p = lookaheadCalls[i];
      do {
        // Only records whose expiry is above tokenCount are replayed; a fresh JJCalls has expiry
        // 0, never above a count that starts at 0, and the sweep in consumeToken only clears
        // records already expired.
        if (p.expiry > tokenCount) {
          lookaheadLimit = p.lookaheadAmount;
          lookaheadNext = lookaheadToken = p.firstToken;
          try {
          switch (i) {
            case 0: matchColumnListHead();break;
            case 1: matchQualifiedNameHead();break;
            case 2: matchAggregateAlt();break;
            case 3: matchNameOrDotAlt();break;
            case 4: matchAggregateOrFunction();break;
            case 5: matchIntTailAlt4();break;
            case 6: matchLongTailAlt3();break;
            case 7: matchFloatTailAlt2();break;
            case 8: matchIntTailAlt3();break;
            case 9: matchLongTailAlt2();break;
            case 10: matchFloatTailAlt();break;
            case 11: matchQualifiedNameTail();break;
            case 12: matchQualifiedNameAlt();break;
            case 13: matchQualifiedName();break;
            case 14: matchOrderDirectionPrefix();break;
            case 15: matchNameOrDot();break;
            case 16: matchOrderDirectionPrefixAlt();break;
            case 17: matchSelectClauseKeyword();break;
            case 18: matchRightParen();break;
            case 19: matchIsNotNullTail();break;
            case 20: matchIsNullTail();break;
            case 21: matchIntSignedTail();break;
            case 22: matchLongSignedTail();break;
            case 23: matchFloatSignedTail();break;
            case 24: matchComparisonOperator();break;
            case 25: matchIntTailAlt2();break;
            case 26: matchLongTailAlt();break;
            case 27: matchIntTailAlt();break;
            case 28: matchIntTail();break;
            case 29: matchLongTail();break;
            case 30: matchFloatTail();break;
          }
          } catch (LookaheadSuccess ls) { }
        }
        p = p.nextCall;
      } while (p != null);
    }
    inLookahead = false;
  }

  /**
   * Records where a lookahead started and how far it scanned, so an error at that point can replay
   * it.
   */
  private final void saveLookaheadCall(int index, int amount) {
    JJCalls p;
    // Walks the chain for this index past records still live, appending a new record when all are
    // live; otherwise the first expired record is reused.
    for (p = lookaheadCalls[index]; p.expiry > tokenCount; p = p.nextCall) {
      if (p.nextCall == null) {
        p = p.nextCall = new JJCalls();
        break;
      }
    }
    // Expiry is tokenCount plus the tokens actually scanned. Example: tokenCount 5 with budget
    // Integer.MAX_VALUE and one token read leaves lookaheadLimit at MAX_VALUE - 1; the sum wraps
    // negative and the subtraction wraps back, giving 6.
    p.expiry = tokenCount + amount - lookaheadLimit;
    p.firstToken = token;
    p.lookaheadAmount = amount;
  }

  /**
   * One saved lookahead attempt: where it started, its budget, the tokenCount up to which it stays
   * replayable, and the next record for the same index.
   */
  static final class JJCalls {
    public int expiry;
    public Token firstToken;
    public int lookaheadAmount;
    public JJCalls nextCall;
    public JJCalls() {}
  }
}
