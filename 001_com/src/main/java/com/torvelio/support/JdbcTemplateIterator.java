/*
 * Iterates over templates stored in JDBC tables. It runs a list of SQL queries one after another
 * and maps each row through JdbcRowMapper.readTemplate. queries and tableRefs are parallel lists:
 * index selects both the SQL and the TemplateInfo, whose tableId names the table and whose spaceId
 * goes to the mapper. Prepared statements are cached per table and space in the connection's
 * statementCaches, and a cached statement's stale flag marks it as in use by an iteration.
 * Autocommit is turned off for the iterator's lifetime and restored by close, which also wakes
 * threads blocked in waitForIterToClose.
 */
package com.torvelio.support;

import com.torvelio.core.TemplateHolder;
import com.torvelio.core.sadapter.SAException;
import com.torvelio.sadapter.GenericJDBC.IJDBCStorageAdapterIterator;
import com.torvelio.sadapter.GenericJDBC.JDBCStorageAdapter;

public class JdbcTemplateIterator implements IJDBCStorageAdapterIterator
{

    public SpaceEngine engine;

    public java.util.Hashtable tableNames;

    public java.util.Hashtable typeIndexes;

    public java.util.Hashtable columnTypes;

    public java.util.Hashtable fieldMap;

    private java.sql.ResultSet resultSet;

    private ValueHolder storage;

    private TemplateHolder template;

    private java.util.Vector queries;

    private java.util.Vector tableRefs;

    private int index;

    /**
     * Set under this object's monitor in close; waitForIterToClose waits on it.
     */
    private boolean closed;

    private java.lang.String currentTable;

    private int currentSpaceId;

    /**
     * True while resultSet comes from the statement cached under currentTable and currentSpaceId.
     * False means the statement was prepared for this query only and is closed together with its
     * result set.
     */
    private boolean statementCached;

    private boolean autoCommit;

    private JDBCStorageAdapter adapter;

    private static java.util.logging.Logger logger = java.util.logging.Logger.getLogger("com.mileren.persistent");

    public JdbcTemplateIterator( ValueHolder storage,
            SpaceEngine engine,
            JDBCStorageAdapter adapter,
            java.util.Vector queries,
            java.util.Vector tableRefs,
            java.util.Hashtable columnTypes,
            java.util.Hashtable fieldMap,
            java.util.Hashtable tableNames,
            java.util.Hashtable typeIndexes) throws SAException
    {
        this.engine = engine;
        this.storage = storage;
        this.columnTypes = columnTypes;
        this.fieldMap = fieldMap;
        this.tableNames = tableNames;
        this.typeIndexes = typeIndexes;
        this.queries = queries;
        this.tableRefs = tableRefs;
        this.closed = false;
        this.currentTable = null;
        this.currentSpaceId = 0;
        this.adapter = adapter;

        ConnectionHolder connHolder = (ConnectionHolder) this.storage.extra;
        try
        {
            // The previous autocommit setting is saved here so that close can restore it.
            autoCommit = (connHolder.connection).getAutoCommit();
            (connHolder.connection).setAutoCommit(false);
        }
        catch (java.sql.SQLException e)
        {
            throw new SAException(e);
        }
    }

    public java.lang.Object next() throws SAException
    {
        try
        {
            // Returns null once every query is exhausted; otherwise it returns the template field
            // that findNextHolder has just filled.
            boolean b = findNextHolder();
            if (b == false)
                return null;
            return template;
        }
        catch (java.io.IOException e)
        {
            throw new SAException(e);
        }
        catch (java.lang.ClassNotFoundException e)
        {
            throw new SAException(e);
        }
        catch (java.sql.SQLException e)
        {
            throw new SAException(e);
        }

    }

    public void close() throws SAException
    {
        try
        {
            // A second close does nothing, so the connection setting is restored only once.
            if (closed == false)
            {
                if (resultSet != null)
                    closeResultSet();
                ((ConnectionHolder) storage.extra).openIterators.remove(this);
                // closed is set and waiters are notified before autocommit is restored, so a woken
                // waiter can run before setAutoCommit finishes.
                synchronized (this)
                {
                    closed = true;
                    notifyAll();
                }
                if (logger.isLoggable(java.util.logging.Level.FINE))
                    logger.fine("Templates Iterator closed ");
                ((ConnectionHolder) storage.extra).connection.setAutoCommit(autoCommit);
            }
        }
        catch (java.sql.SQLException e)
        {
            throw new SAException(e);
        }
    }

    private void closeResultSet() throws java.sql.SQLException
    {
        // An uncached statement is closed outright; closing a JDBC Statement also closes its
        // current ResultSet.
        if (statementCached == false)
        {
            resultSet.getStatement().close();
            resultSet = null;
            return;
        }
        ConnectionHolder connHolder = (ConnectionHolder) storage.extra;
        // A cached statement stays open for reuse. Clearing stale releases it, so the next
        // iteration on the same table and space can take it.
        NameIndexKey key = new NameIndexKey(currentTable, currentSpaceId);
        ((ClassStatements) connHolder.statementCaches.get(key)).stale = false;
        resultSet.close();
        resultSet = null;
        statementCached = false;
    }

    private boolean findNextHolder() throws java.sql.SQLException, java.io.IOException, java.lang.ClassNotFoundException
    {
        boolean b = hasNextResult();
        while (b == true)
        {
            TemplateInfo info = (TemplateInfo) tableRefs.get(index);
            String tableName = (String) tableNames.get(new Integer(info.tableId));
            // Rows that the mapper turns into null are skipped, so next only ever returns non-null
            // templates.
            template = JdbcRowMapper.readTemplate(adapter, resultSet, tableName, info.spaceId, typeIndexes, fieldMap, engine);

            if (template != null)
                return true;

            b = hasNextResult();
        }
        return false;
    }

    private boolean hasNextResult() throws java.sql.SQLException
    {
        // The first call runs the query at index 0; later calls keep reading the result set that
        // is already open.
        if (resultSet == null)
            resultSet = executeNextQuery();
        if (resultSet.next() == true)
            return true;
        // An exhausted result set is closed before the iterator moves on, and queries that return
        // no rows are passed over without returning anything.
        closeResultSet();
        ++index;

        // With three queries where the second returns nothing, the rows of query 0 are read, then
        // query 1 is opened and closed at once, and reading resumes with query 2.
        while (index < queries.size())
        {
            resultSet = executeNextQuery();

            if (resultSet.next() == true)
                return true;

            closeResultSet();
            ++index;
        }
        return false;
    }

    private java.sql.ResultSet executeNextQuery() throws java.sql.SQLException
    {
        int spaceId = ((TemplateInfo) tableRefs.get(index)).spaceId;
        int tableId = ((TemplateInfo) tableRefs.get(index)).tableId;
        String tableName = (String) tableNames.get(new Integer(tableId));
        boolean bind = false;
        java.sql.PreparedStatement preparedStatement = null;

        ConnectionHolder connHolder = (ConnectionHolder) storage.extra;
        NameIndexKey key = new NameIndexKey(tableName, spaceId);
        // One ClassStatements entry is kept per table name and space id, created on first use.
        if (connHolder.statementCaches.containsKey(key) == false)
            connHolder.statementCaches.put(key, new ClassStatements());
        ClassStatements info = (ClassStatements) connHolder.statementCaches.get(key);

        // A fresh statement is prepared when the cached one is in use, missing, or holds different
        // SQL.
        if (info.stale == true || info.statement == null || (info.sql != null && info.sql.equals((String) queries.get(index)) == false))
        {
            bind = true;
        }
        if (bind == true)
        {
            preparedStatement = connHolder.connection.prepareStatement((String) queries.get(index));
            // If another iteration is using the cached statement, the new statement is not cached:
            // statementCached stays false, so closeResultSet closes the new statement.
            if (info.stale == false)
            {
                statementCached = true;
                info.stale = true;
                // The cached statement being replaced is closed before the new one takes its
                // place.
                if (info.statement != null)
                    info.statement.close();
                info.statement = preparedStatement;
                info.sql = (String) queries.get(index);
                currentTable = tableName;
                currentSpaceId = spaceId;
            }
        }
        else
        {
            // Reusing the cached statement marks it in use until closeResultSet clears the flag.
            info.stale = true;
            statementCached = true;
            preparedStatement = info.statement;
            currentTable = tableName;
            currentSpaceId = spaceId;
        }
        return preparedStatement.executeQuery();
    }

    public void waitForIterToClose()
    {
        synchronized (this)
        {
            while (closed == false)
            {
                try
                {
                    // Interrupts are swallowed and the wait resumes, so this method returns only
                    // after close has run.
                    wait();
                }
                catch (InterruptedException e)
                {
                }
            }
        }
    }

}
