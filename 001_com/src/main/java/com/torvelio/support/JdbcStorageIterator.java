/*
 * Walks a JDBC result set whose first column holds serialized entries, returning each row's bytes
 * wrapped in a MarshObject and null once the rows run out. close releases the statement and
 * removes the iterator from the ConnectionHolder stored in the ValueHolder's extra field. It also
 * wakes any threads blocked in waitForIterToClose.
 */
package com.torvelio.support;

import com.torvelio.core.sadapter.SAException;
import com.torvelio.kernel.lrmi.MarshObject;
import com.torvelio.sadapter.GenericJDBC.IJDBCStorageAdapterIterator;
import com.torvelio.sadapter.GenericJDBC.JDBCStorageAdapter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class JdbcStorageIterator implements IJDBCStorageAdapterIterator {

    public ValueHolder adapter;
    private ResultSet resultSet;
    private boolean closed;

    private JDBCStorageAdapter jdbcAdapter;

    private static Logger logger = Logger.getLogger("com.mileren.persistent");


    public JdbcStorageIterator(ValueHolder adapter, JDBCStorageAdapter jdbcAdapter, ResultSet resultSet)
            throws SAException {

        this.adapter = adapter;
        this.resultSet = resultSet;
        this.closed = false;
        this.jdbcAdapter = jdbcAdapter;
    }

    /**
     * The cursor is moved first, so each call uses up one row, and every call after the last row
     * returns null. Column 1 is read as a BLOB through the adapter's LOB handler.
     */
    public Object next() throws SAException {
        try {
            boolean hasNext = resultSet.next();
            if (!hasNext)
                return null;

            //convert object from BLOB
            byte[] bytes = jdbcAdapter.getLobHandler().getBlobAsBytes(resultSet, 1);
            //build Entry out of it and return value
            MarshObject mo = new MarshObject();
            mo.setBytes(bytes);
            return mo;
        } catch (SQLException ex) {
            throw new SAException(ex);
        }
    }

    /**
     * Only the first call does any work, and later calls return at once. Under JDBC rules, closing
     * the statement also closes its result set.
     */
    public void close()
            throws SAException {
        try {
            if (!closed) {

                // close the ResultSet and the Statement linked to ResultSet.
                this.resultSet.getStatement().close();
                this.resultSet = null;

                // remove the Iterator from its connection holder
                ConnectionHolder connectionHolder = (ConnectionHolder) adapter.extra;
                connectionHolder.openIterators.remove(this);

                // make sure to signal all the waiters that the Iterator is closed.
                synchronized (this) {
                    // closed is set and the waiters notified under the same monitor that
                    // waitForIterToClose waits on, so a waiter cannot miss the change between its
                    // check and its wait.
                    closed = true;
                    this.notifyAll();
                }
                if (logger.isLoggable(Level.FINE))
                    logger.fine("Iterator closed ");
            }
        } catch (SQLException ex) {
            throw new SAException(ex);
        }

    }

    /**
     * Blocks the caller until close has run. An interrupt is swallowed and the wait resumes, so
     * only close ends it.
     */
    public void waitForIterToClose() {
        synchronized (this) {
            while (!closed) {
                try {
                    wait();
                } catch (InterruptedException ie) {

                }
            }
        }
    }
}
