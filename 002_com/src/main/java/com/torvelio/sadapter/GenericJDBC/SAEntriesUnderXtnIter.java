package com.torvelio.sadapter.GenericJDBC;

import com.torvelio.core.EntryHolder;
import com.torvelio.core.JSpaceEngine;
import com.torvelio.core.XtnEntry;
import com.torvelio.core.sadapter.SAException;
import com.torvelio.core.sadapter.StorageAdapterContext;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs each query in m_vectorOfResults in turn with the transaction id bound and returns every row
 * as an entry, with no template matching. Each query gets a fresh statement, closed once its rows
 * run out.
 */
public class SAEntriesUnderXtnIter implements IJDBCStorageAdapterIterator {
	public JSpaceEngine m_Engine; //a reference for the engine
	public String m_xtn;
	public Map<String,XtnEntry> m_XtnIdHashTable; //HashTable of the current transactions that are in the
	// space.
	public Hashtable m_serialClassNumber; //HashTable that contains as key the String className and the Long
	// classNumber of that class name
	public Hashtable m_DirectoryHash;


	private StorageAdapterContext m_Context;

	private ResultSet m_rs;
	private Vector m_vectorOfResults;
	private Vector m_vectorOfClassNumbers;
	private int m_currentString = 0;
	private boolean m_closed;
	
	/** Identifies the kind of select this iterator was created for. */
	public int m_selectType;
	
	private JDBCStorageAdapter m_Sa;


	private static Logger _logger = Logger.getLogger("com.mileren.persistent");


	/**
	 * This Iterator contains of 2 different vectors, In order to retrieve elements, it works in the
	 * following way: topVector => [ Q0 , Q1 , Q2 ] lowerVector0 => [ CN00 , CN01 , ... ] (CN
	 * short for Class Number) lowerVector1 => [ CN10 , CN11 , ... ] lowerVector2 => [ CN20 , CN21 ,
	 * ... ] the order of retrieving would be: execute Q0 for every class number in lowerVector0
	 * execute Q1 for every class number in lowerVector1 execute Q2 for every class number in
	 * lowerVector2 ...
	 *
	 * @param engine
	 * @param sa
	 * @param vectorOfResults
	 * @param vectorOfClassNumbers
	 */
	public SAEntriesUnderXtnIter(StorageAdapterContext context, String xtn, JSpaceEngine engine,
			JDBCStorageAdapter sa, Vector vectorOfResults, Vector vectorOfClassNumbers, int selectType, Map<String,XtnEntry> xtnIdHashTable,
			Hashtable serialClassNumber,
			Hashtable DirectoryHash) throws SAException {
		this.m_Engine = engine;
		this.m_xtn = xtn;
		this.m_Context = context;
		this.m_XtnIdHashTable = xtnIdHashTable;
		this.m_serialClassNumber = serialClassNumber;
		this.m_DirectoryHash = DirectoryHash;	    
		this.m_vectorOfResults = vectorOfResults;
		this.m_vectorOfClassNumbers = vectorOfClassNumbers;
		this.m_selectType = selectType;
		m_closed = false;
		this.m_Sa = sa;
		JDBCStorageAdapterInternalContext internalContext = (JDBCStorageAdapterInternalContext) this.m_Context
		.m_StorageAdapterInternalObject;
	}

	/**
	 * Returns the next entry under the transaction.
	 *
	 * @return EntryHolder a space entry holder, or null if there are no more entries
	 * @see com.torvelio.core.sadapter.SAException
	 */
	public Object next() throws SAException {
		EntryHolder entry = null;

		try {
			// After close, next returns null instead of failing.
			if (
					m_closed) {
				return null;
			}

			if (!checkIfNext()) {
				return null;
			}

			// Class numbers are indexed in step with the queries: element i gives the class of
			// rows from query i, so this vector needs at least as many elements.
			Integer classNumber = (Integer) m_vectorOfClassNumbers.get(m_currentString);
			String className = (String) m_serialClassNumber.get(classNumber);

			entry = SAUtilities.getEntry(
					m_Sa, m_rs,
					className,
					m_Engine,
					m_DirectoryHash, 
					m_XtnIdHashTable);

			return entry;

		} catch (ClassNotFoundException e) {
			throw new SAException(e);
		} catch (SQLException e) {
			throw new SAException(e);
		}
	}

	/**
	 * Closes this iterator.
	 *
	 * @exception SAException
	 */
	public void close() throws SAException {
		try {
			if (!m_closed) {
				if (m_rs != null) {
					// Every statement here belongs to this iterator only; closing it also closes
					// its result set.
					m_rs.getStatement().close();
					m_rs = null;
				}

				// closing iterator from the vector list
				((JDBCStorageAdapterInternalContext)m_Context.m_StorageAdapterInternalObject)
							.m_IteratorsVector.remove(this);

				synchronized (this) {
					m_closed = true;
					notifyAll();
				}

				if (_logger.isLoggable(Level.FINE))
					_logger.fine("Iterator closed ");
			}
		} catch (SQLException e) {
			throw new SAException(e);
		}
	}

	/**
	 * @return false if there is no more elements and true otherwise
	 * @see comment on the constructor
	 */
	private boolean checkIfNext () throws SQLException {
		// Queries with no rows are skipped; returns false once every query is consumed.
		if (m_currentString >= m_vectorOfResults.size())
			return false;

		if (m_rs == null)
			m_rs = getRs();

		boolean hasNext = m_rs.next();
		if (hasNext){
			return true;
		}else {
			// close resultSet and its statement
			m_rs.getStatement().close();
			m_rs = null;

			m_currentString++;

			while (m_currentString < m_vectorOfResults.size()) {
				m_rs = getRs();

				hasNext = m_rs.next(); 
				if (hasNext){
					return true;
				}else {
					m_rs.getStatement().close();
					m_rs = null;

					m_currentString++;
				}
			}
			return false;
		}
	}

	private ResultSet getRs() throws SQLException{
		// A fresh statement per query, closed when its rows run out or on close().
		PreparedStatement p = 	((JDBCStorageAdapterInternalContext)m_Context.m_StorageAdapterInternalObject).
			m_ConnectionToStorageAdapter.prepareStatement((String)m_vectorOfResults.get(m_currentString)); 

		// every query has a single parameter: the transaction id
		p.setString(1,m_xtn);
		ResultSet rs = p.executeQuery();
		return rs;
	}

	
	/**
	 * Waits for iterator to close at SA implementation level
	 */
	public void waitForIterToClose() {
		// Blocks until close() runs; interrupts are swallowed and the wait goes on.
		synchronized (this) {
			while (! m_closed) {
				try {wait();}catch (InterruptedException ex) {} }
		}
	}

	
}
