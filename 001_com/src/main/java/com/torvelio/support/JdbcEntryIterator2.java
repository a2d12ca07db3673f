/*
 * Walks stored entries of several class names through JDBC, one query per class name in the order
 * of keys, and returns each row that JdbcRowMapper turns into an entry matching the template. next
 * calls fetchNextMatch, which pulls rows through advanceResultSet; that method runs
 * executeCurrentQuery for the class at position and moves on once its result set is exhausted.
 * Prepared statements are shared per class through the session's statementCaches and marked busy
 * while in use, so an iterator finding the slot busy prepares a private statement instead. The
 * constructor turns auto-commit off and close restores it.
 */
package com.torvelio.support;

import com.torvelio.core.EntryHolder;
import com.torvelio.core.TemplateHolder;
import com.torvelio.core.TypeTableEntry;
import com.torvelio.core.sadapter.ISAdapterIterator;
import com.torvelio.core.sadapter.SAException;
import com.torvelio.sadapter.GenericJDBC.JDBCStorageAdapter;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class JdbcEntryIterator2
    implements ISAdapterIterator
{
  public SpaceEngine engine;

  public Hashtable xtnTable;
  public Hashtable xtnIdTable;
  public Hashtable serialClassNumber;
  public Hashtable directoryTable;

  public ValueHolder context;
  public TemplateHolder template;

  private ResultSet resultSet;
  private Vector keys;
  private int position;
  private boolean reading;
  private EntryHolder currentEntry;

  private boolean closed;
  private boolean statementActive; // true if a cached sql statement is in use
  private String currentKey; // class name of the cached statement in use
  private long leaseFilter;
  private long scnFilter;
  private boolean previousAutoCommit;
  private JDBCStorageAdapter storageAdapter;

  private static Logger logger = Logger.getLogger("com.mileren.persistent");


  public JdbcEntryIterator2(ValueHolder context, SpaceEngine engine,
                            JDBCStorageAdapter storageAdapter, Vector keys, TemplateHolder template,
                            Hashtable xtnTable, Hashtable xtnIdTable, Hashtable serialClassNumber,
                            Hashtable directoryTable, long leaseFilter, long scnFilter)
      throws SAException {
    this.engine = engine;
    this.context = context;
    this.template = template;
    this.xtnTable = xtnTable;
    this.xtnIdTable = xtnIdTable;
    this.serialClassNumber = serialClassNumber;
    this.directoryTable = directoryTable;
    this.keys = keys;

    this.closed = false;
    this.currentKey = null;

    this.leaseFilter = leaseFilter;
    this.scnFilter = scnFilter;
    this.storageAdapter = storageAdapter;

    // The connection comes from the context's extra field, which this class treats as a
    // ConnectionHolder here and again in close and each query step.
    ConnectionHolder session = (ConnectionHolder) this.context.extra;


    /**
     * disable auto-commit
     */
    try {
      // The prior auto-commit setting is saved so close can put it back; a failure here is wrapped
      // in SAException and the constructor does not complete.
      this.previousAutoCommit = session.connection.getAutoCommit();
      session.connection.setAutoCommit(false);
    }
    catch (SQLException ex) {
      throw new SAException(ex);
    }

  }

  public Object next()
      throws SAException {
    try {
      // A null return means every class name in keys has been exhausted with no further match; any
      // failure is logged at SEVERE and rethrown as SAException.
      if (!fetchNextMatch()) {
        return null;
      }
      return currentEntry;
    }
    catch (Exception ex) {
      String msg =
          "Catch exception during traveling with Iterator of StorageAdaptorEntries.";
      if (logger.isLoggable(Level.SEVERE))
        logger.log(Level.SEVERE, msg, ex);

      throw new SAException(msg, ex);
    }
  }

  public void close()
      throws SAException {
    try {
      // The closed flag turns a second close into a no-op, so the statement release and
      // auto-commit restore run once.
      if ( !closed) {

        if (resultSet != null) {
          closeCurrentResultSet();
        }

        ConnectionHolder session = (ConnectionHolder) context.extra;
        session.openIterators.remove(this); // remove this Iterator from session's iterators list.
        // Setting closed under the monitor and notifying wakes any thread blocked in awaitClosed.
        synchronized (this) {
          closed = true;
          notifyAll();
        }

        if (logger.isLoggable(Level.FINE))
          logger.fine(" Entries Iterator Closed  ");

        /**
         * restore auto-commit
         */
        session.connection.setAutoCommit(this.previousAutoCommit);
      }
    }
    catch (SQLException ex) {
      throw new SAException(ex);
    }
  }

  private boolean fetchNextMatch()
      throws SQLException, IOException, ClassNotFoundException {

    HashMap m_FullTable = null;
    // The type table is optional; without it each entry keeps the class numeration readEntry gave
    // it.
    if (engine.typeTable != null) {
      m_FullTable = engine.typeTable.getTypeTable();
    }

    boolean found = advanceResultSet();
    while (found) {
      // position indexes keys at the class whose result set is open, so key names the class of the
      // current row.
      String key = (String) keys.get(position);
      currentEntry = JdbcRowMapper.readEntry(storageAdapter, resultSet,
                                              key, engine, directoryTable,
                                              xtnIdTable);
      // A row that readEntry maps to null is skipped, as is an entry failing
      // matchFieldsExceptIndex; the loop stops at the first match, leaving it in currentEntry.
      if (currentEntry != null) {

        if (m_FullTable != null) {
          TypeTableEntry one = (TypeTableEntry) m_FullTable.get(key);
          if (one != null) {
            currentEntry.m_ClassNumeration = one.m_ClassNumeration;
          }
        }

        if (engine.matchFieldsExceptIndex(currentEntry, template, -1, false)) {
          break;
        }
      }
      found = advanceResultSet();
    }
    return found;
  }

  private boolean advanceResultSet()
      throws SQLException {
    // Once position passes the last class name no query is opened again, so calls after exhaustion
    // keep returning false.
    if (position >= keys.size()) {
      return false;
    }

    // A null resultSet means the current class has no query open yet, as on the first call, since
    // position starts at zero.
    if (resultSet == null) {
      resultSet = executeCurrentQuery();
    }

    boolean hasMore = resultSet.next();
    if (hasMore) {
      return true;
    }

    // An exhausted set is released before moving on, and classes whose query returns no rows are
    // passed over: with keys A, B, C and B empty, finishing A runs B, finds nothing, closes it and
    // returns the first row of C.
    closeCurrentResultSet();
    position++;
    while (position < keys.size()) {
      resultSet = executeCurrentQuery();
      hasMore = resultSet.next();
      if (hasMore) {
        return true;
      }
      closeCurrentResultSet();
      position++;
    }
    return false;
  }

  private ResultSet executeCurrentQuery()
      throws SQLException {
    boolean needNewStatement = false;
    PreparedStatement stmt = null;
    ConnectionHolder session = (ConnectionHolder) context.extra;

    String className = (String) keys.get(position);

    // Statements are cached per class name under a NameIndexKey with index 1, the same key
    // closeCurrentResultSet rebuilds from currentKey.
    NameIndexKey statementKey = new NameIndexKey(className, 1);
    Object queryKey = null;
    ClassStatements statementCache = null;
    if (session.statementCaches.containsKey(statementKey) == false) {
      // add a new entry to the statement cache table
      statementCache = new ClassStatements();
      session.statementCaches.put(statementKey, statementCache);
    }
    else {
      statementCache = (ClassStatements)session.statementCaches.get(statementKey);
    }


    // These attributes capture the template and the SCN and lease filters a query was built for; a
    // cached statement is reused only when they equal the stored ones, with FIFO and plain
    // templates in separate slots.
    ClassStatements.SelectEntriesAttributes selectAttributes = new ClassStatements.SelectEntriesAttributes(template, scnFilter, leaseFilter );

    // check if we need to create a new statement
    if (template.m_FifoTemplate == false) {
      // A new statement is needed when the slot is busy with another iterator, empty, or prepared
      // for different attributes.
      needNewStatement = statementCache.busy ||
          statementCache.selectStatement == null ||
          (statementCache.selectAttributes != null && ! statementCache.selectAttributes.equals(selectAttributes));
    } else {
      needNewStatement = statementCache.busy ||
          statementCache.fifoSelectStatement == null ||
          (statementCache.fifoSelectAttributes != null && ! statementCache.fifoSelectAttributes.equals(selectAttributes));
    }

    if (needNewStatement) {
      String query = null;

      ColumnInfo td = (ColumnInfo) storageAdapter.m_DirectoryHash.get(new NameIndexKey(
              className, 1));

      query = storageAdapter.searchEntry(this.context, template,
                                         className, scnFilter, leaseFilter, td);
      stmt = ((ConnectionHolder) context.extra).connection.prepareStatement(query,
          storageAdapter.resultSetType,
          ResultSet.CONCUR_READ_ONLY);

      // The new statement is cached only if the slot is free; otherwise it stays private,
      // statementActive stays false, and closeCurrentResultSet closes it outright.
      if ( ! statementCache.busy ) {
        statementActive = true; // set busy flag
        statementCache.busy = true;

        // place statement into the statement cache
        if (template.m_FifoTemplate == false) {
            // The statement being replaced is closed before the slot takes the new one.
            if ( statementCache.selectStatement != null )
                statementCache.selectStatement.close();
          statementCache.selectStatement = stmt;
          statementCache.selectAttributes = selectAttributes;
        } else {
            if ( statementCache.fifoSelectStatement != null )
                statementCache.fifoSelectStatement.close();
          statementCache.fifoSelectStatement = stmt;
          statementCache.fifoSelectAttributes = selectAttributes;
        }
        currentKey = className;
      }

    }
    else {
      // Reusing the cached statement marks the slot busy so no other iterator binds over it until
      // this result set is closed.
      statementCache.busy = true; // set busy flag
      statementActive = true;
      stmt = (template.m_FifoTemplate) ? statementCache.fifoSelectStatement :
          statementCache.selectStatement;
      currentKey = className;
    }

    bindTemplateParams(stmt);
    return stmt.executeQuery();
  }

  private void closeCurrentResultSet()
      throws SQLException {
    // A private statement is closed together with its result set; a cached one stays open and only
    // its slot's busy flag is cleared.
    if (!statementActive) {
      resultSet.getStatement().close();
    }
    else {
      ConnectionHolder session = (ConnectionHolder) context.extra;
      NameIndexKey statementKey = new NameIndexKey(currentKey, 1);
      ClassStatements statementCache = (ClassStatements)session.statementCaches.get(statementKey);
      statementCache.busy = false;
      resultSet.close();
      statementActive = false;
    }

    // Clearing resultSet keeps close from closing the same set again.
    resultSet = null;
  }


  /**
   * Binds each template parameter to the appropriate designated parameter in the
   * Statement Object.
   *
   * @param ps
   * @throws SQLException
   */
  private void bindTemplateParams(PreparedStatement ps)
    throws SQLException {
      Object[] templateFieldsValues = template.m_FieldsValues;
      String className = (String) keys.get(position);
      // Field types come from the engine's type entry for the current class and are indexed like
      // the template's field values.
      String[] m_FieldsTypes = engine.getTypeEntry(className).m_FieldsTypes;

      // used for parameter index.
      int n = 1;
      int curCode = 0;
      // A null template binds no field values, only the filters below. Null field values are
      // wildcards and take no placeholder, so n counts bound parameters only: with values [x,
      // null, y] and no match codes, x binds to 1 and y to 2.
      if (!template.m_IsNull) {
        for (int i = 0; i < templateFieldsValues.length; i++) {
          if (templateFieldsValues[i] == null) {
            continue; // "don't care" value
          }

          if (template.m_ExtendedMatchCodes == null) {
              JdbcRowMapper.bindParameter(ps, templateFieldsValues[i], n,
                                           m_FieldsTypes[i]);
              n++;
              continue; // next field
          }

          // match codes 6, 7 and 8 are not bound as parameters
          if (template.m_ExtendedMatchCodes[i] == 6 ||
              template.m_ExtendedMatchCodes[i] == 7 ||
              template.m_ExtendedMatchCodes[i] == 8) {
            continue; // next field
          }

          curCode = template.m_ExtendedMatchCodes[i];

          // With match codes present, a field is bound when its code is zero or its type is in
          // sqlTypes or is an enum; any other field consumes no placeholder.
          if (curCode == 0 ||
              JdbcRowMapper.sqlTypes.containsKey(m_FieldsTypes[i]) ||
              JdbcRowMapper.isEnumType(m_FieldsTypes[i]))
          {
              JdbcRowMapper.bindParameter(ps, templateFieldsValues[i], n,
                      m_FieldsTypes[i]);
              n++;
          }

        }
      }


      // The SCN and lease filters follow the fields, SCN first, and each only when non-zero, in the
      // order of the WHERE clause that searchEntry builds.
      if (scnFilter != 0L) {
          ps.setLong(n, scnFilter);
          n++;
      }

      if (leaseFilter != 0L) {
          ps.setLong(n, leaseFilter);
          n++;
      }
    }



    public void awaitClosed() {
      synchronized (this) {
        // Waits in a loop until close sets closed; an interrupt is caught and the wait resumes, so
        // this returns only after close.
        while (! closed) {
          try {
            wait();
          }
          catch (InterruptedException ex1) {
          }
        }
      }
    }




}
