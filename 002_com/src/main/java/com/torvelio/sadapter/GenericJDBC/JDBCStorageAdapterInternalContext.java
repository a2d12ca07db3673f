/*
 * Holds one adapter context's JDBC state: a connection, the iterators that are open, a cache of
 * prepared statements keyed by class name and object type, and further shared statement fields.
 * The connection stays null until connectToStorageAdapter takes one from the adapter and switches
 * it to auto-commit.
 */
package com.torvelio.sadapter.GenericJDBC;

import com.torvelio.core.sadapter.ISAdapterIterator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class JDBCStorageAdapterInternalContext {
	
	public Connection m_ConnectionToStorageAdapter;
	
	/**
	 * Each iterator's close() removes that iterator from this vector.
	 */
	public Vector<ISAdapterIterator> m_IteratorsVector = new Vector<ISAdapterIterator>();
	/**
	 * Final, so the cache object is never swapped. SAEntriesIter looks up key type 1 and adds an
	 * empty value the first time a class is seen.
	 */
	public final Hashtable<PreparedStatementsKey,PreparedStatementsValue> m_PreparedStatementsHash = new Hashtable<PreparedStatementsKey,PreparedStatementsValue>();
	public PreparedStatement m_classesUnderXtnInsertPstmt;
	public PreparedStatement m_classesUnderXtnDeletePstmt;
	public PreparedStatement m_classesUnderXtnDeleteByXtnPstmt;
	public PreparedStatement m_insertToNotifyNullTemplatesPstmt;
	public PreparedStatement m_deleteNotifyNullTemplatePstmt;
	public PreparedStatement m_handleXtnTableInsertPstmt;
	public PreparedStatement m_handleXtnTableDeletePstmt;
	public PreparedStatement m_handleXtnTableDeleteAllPstmt;
	public PreparedStatement m_handleXtnTableUpdatePstmt;
	public PreparedStatement m_insertToRedoLogPstmt;
	public PreparedStatement m_selectFromRedoLogPstmt;
	public PreparedStatement m_deleteSentRedoRecordsPstmt;
	public PreparedStatement m_updLastKProcessedPstmt;
	public PreparedStatement m_updLastKConfirmedPstmt;
	public PreparedStatement m_updLastReadLogPosPstmt;
	
	private static Logger _logger = Logger.getLogger("com.mileren.persistent");
	
	public void connectToStorageAdapter (JDBCStorageAdapter sa) 
		throws SQLException
	{
		// SAEntriesIter reads this connection's mode when it is built, turns auto-commit off, and
		// restores the saved mode on close.
		m_ConnectionToStorageAdapter = sa.getConnection();
		
		// The context connection works in auto-commit mode by default
		m_ConnectionToStorageAdapter.setAutoCommit(true);
		
		if (_logger.isLoggable(Level.FINE))
			_logger.fine("----------  Connection in Context initialized successfully ----------- ");
	}
}
