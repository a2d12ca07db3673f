/*
 * Groups everything the JDBC storage adapter keeps for one context: one connection opened by init,
 * the iterators currently reading from it, the per-class statement caches, and the statements used
 * for every class (transaction tables, notify templates, redo log). init must run first, because
 * connection stays null until then.
 */
package com.torvelio.support;

import com.torvelio.sadapter.GenericJDBC.JDBCStorageAdapter;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Per-context state of the JDBC storage adapter, kept in ValueHolder.extra: the context's own
 * connection, the iterators open on it, the per-class statement caches (NameIndexKey ->
 * ClassStatements) and the statements shared by all classes. closeContext closes them all.
 */
public class ConnectionHolder
{
    /**
     * Null until init assigns it.
     */
    public Connection connection;

    /** Iterators open on this connection; each removes itself when closed. */
    public Vector openIterators = new Vector();

    /** Per-class statements, keyed by NameIndexKey(class name, object type). */
    public Hashtable statementCaches = new Hashtable();

    // CLASSES_UNDER_XTN
    public PreparedStatement insertClassesUnderXtnStatement;
    public PreparedStatement deleteClassesUnderXtnStatement;
    public PreparedStatement deleteClassesUnderXtnStmt;

    // notify null templates
    public PreparedStatement insertNotifyStatement;
    public PreparedStatement deleteNotifyStatement;

    // XTN_TABLE
    public PreparedStatement insertXtnStmt;
    public PreparedStatement deleteXtnStmt;
    public PreparedStatement deleteAllXtnStmt;
    public PreparedStatement updateXtnStmt;

    // redo log, confirmations and log position
    public PreparedStatement redoLogStatement;
    public PreparedStatement selectRedoLogStatement;
    public PreparedStatement deleteRedoRecordsStatement;
    public PreparedStatement updateLastKeyProcessedStatement;
    public PreparedStatement updateLastKeyConfirmedStatement;
    public PreparedStatement updateLogPositionStatement;

    /**
     * Opens the context's connection. It works in auto-commit mode until an operation turns it off.
     */
    public void init(JDBCStorageAdapter adapter) throws SQLException
    {
        connection = adapter.getConnection();
        // Set explicitly, so every context starts in auto-commit mode whatever mode the connection
        // came in.
        connection.setAutoCommit(true);
    }
}
