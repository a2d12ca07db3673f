/*
 * Runs a list of SQL queries one after another on the holder's connection, binding the space name
 * as the only parameter, and turns each row into an entry with JdbcRowMapper. next returns null
 * once every query is exhausted or after close. close closes the current statement, removes this
 * iterator from the holder's open iterators and wakes threads blocked in waitForIterToClose.
 */
package com.torvelio.support;

import com.torvelio.core.sadapter.SAException;
import com.torvelio.sadapter.GenericJDBC.IJDBCStorageAdapterIterator;
import com.torvelio.sadapter.GenericJDBC.JDBCStorageAdapter;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class JDBCIterator implements IJDBCStorageAdapterIterator {

    public SpaceEngine __storage;
    public Hashtable __classNames;
    public Hashtable __fieldNames;
    public Hashtable __fieldIndex;
    public String __spaceName;
    public Hashtable __typeMap;
    public int __batchSize;

    /**
     * __queries and __keys are parallel: the key at the current query index selects, through
     * __fieldIndex, the field list used to read that query's rows.
     */
    private Vector __queries;
    private Vector __keys;
    /**
     * Index of the query whose result set is open; it only increases.
     */
    private int __queryIndex = 0;
    private ResultSet __resultSet;
    private ValueHolder __connectionHolder;
    private boolean __closed;
    private JDBCStorageAdapter __adapter;
    private static Logger __logger = Logger.getLogger("com.mileren.persistent");

    public JDBCIterator(ValueHolder _connectionHolder,
                        String _spaceName,
                        SpaceEngine _storage,
                        JDBCStorageAdapter _adapter,
                        Vector _queries,
                        Vector _keys,
                        int _batchSize,
                        Hashtable _classNames,
                        Hashtable _fieldNames,
                        Hashtable _fieldIndex,
                        Hashtable _typeMap) throws SAException {

        __storage = _storage;

        __spaceName = _spaceName;
        __connectionHolder = _connectionHolder;
        __classNames = _classNames;
        __fieldNames = _fieldNames;
        __fieldIndex = _fieldIndex;
        __typeMap = _typeMap;
        __queries = _queries;
        __keys = _keys;
        __batchSize = _batchSize;
        __closed = false;
        __adapter = _adapter;
        // only the cast is performed, the value is not used
        ConnectionHolder holder = (ConnectionHolder)__connectionHolder.extra;

    }

    public Object next()
        throws SAException {

        Object result = null;

        try {
            if (__closed) {
                return null;
            }
            // When this returns true, __resultSet sits on a fresh row and __queryIndex names its
            // query, so the key lookup below matches the row.
            if (!advanceResultSet()) {
                return null;
            }
            Integer key = (Integer)__keys.get(__queryIndex);
            String fields = (String)__fieldIndex.get(key);
            result = JdbcRowMapper.readEntry(__adapter, __resultSet,
                                             fields, __storage,
                                             __typeMap, __fieldNames);
        } catch (IOException ex) {
            // IO, class-loading and SQL failures all reach the caller as SAException wrapping the
            // original exception.
            throw new SAException(ex);
        } catch (ClassNotFoundException cnfex) {
            throw new SAException(cnfex);
        } catch (SQLException e) {
            throw new SAException(e);
        }

        return result;
    }

    public void close() throws SAException {
        try {
            if (!__closed) {
                if (__resultSet != null) {
                    // Under JDBC, closing the statement also closes its result set; the connection
                    // itself is not closed here.
                    __resultSet.getStatement().close();
                    __resultSet = null;
                }
                ConnectionHolder holder = (ConnectionHolder)__connectionHolder.extra;
                holder.openIterators.remove(this);

                // __closed is set and waiters are notified under the monitor that
                // waitForIterToClose waits on, so a waiter cannot miss the wakeup.
                synchronized (this)
                {
                    __closed = true;
                    this.notifyAll();
                }

                if (__logger.isLoggable(Level.FINE))
                    __logger.fine("Iterator closed ");
            }
        } catch (SQLException ex) {
            throw new SAException(ex);
        }
    }

    /**
     * Example with three queries: if query 0 is exhausted, its statement is closed and query 1
     * runs; if query 1 is empty too, query 2 runs, and if that is also empty, false is returned
     * with __queryIndex at 3 and __resultSet null.
     */
    private boolean advanceResultSet()
        throws SQLException {
        if (__resultSet == null)
            __resultSet = executeCurrentQuery();
        if (__resultSet.next()) {
            return true;
        } else {
            __resultSet.getStatement().close();
            __resultSet = null;
            __queryIndex++;
            while (__queryIndex < __queries.size()) {
                __resultSet = executeCurrentQuery();
                if (__resultSet.next()) {
                    return true;
                } else {
                    __resultSet.getStatement().close();
                    __resultSet = null;
                    __queryIndex++;
                }
            }
            return false;
        }
    }

    private ResultSet executeCurrentQuery()
        throws SQLException {
        // JDBC parameter indexes start at 1; each query must have the space name as its first
        // placeholder.
        int i = 1;
        ConnectionHolder holder = (ConnectionHolder)__connectionHolder.extra;
        PreparedStatement statement =
            holder.connection.prepareStatement((String)__queries.get(__queryIndex));
        statement.setString(i++, __spaceName);
        return statement.executeQuery();
    }

    /**
     * Interrupts are swallowed and the wait resumed, so this returns only once close has set
     * __closed.
     */
    public void waitForIterToClose()
    {
        synchronized (this)
        {
            while (!__closed)
            {
                try
                {
                    this.wait();
                }
                catch (InterruptedException e){}
            }
        }
    }
}
