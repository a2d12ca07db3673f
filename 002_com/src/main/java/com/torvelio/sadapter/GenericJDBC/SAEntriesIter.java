package com.torvelio.sadapter.GenericJDBC;

import com.torvelio.core.EntryHolder;
import com.torvelio.core.JSpaceEngine;
import com.torvelio.core.TemplateHolder;
import com.torvelio.core.TypeTableEntry;
import com.torvelio.core.XtnEntry;
import com.torvelio.core.sadapter.ISAdapterIterator;
import com.torvelio.core.sadapter.SAException;
import com.torvelio.core.sadapter.StorageAdapterContext;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Walks several classes in turn, running one select per class name and returning only rows the
 * engine's raw match accepts. Must be closed to restore auto-commit and release the shared cached
 * statement.
 */
public class SAEntriesIter implements ISAdapterIterator <EntryHolder> {
	public JSpaceEngine m_Engine; //a reference for the engine
	
	public Map<String,XtnEntry> m_XtnIdHashTable; //HashTable of the current transactions that are in the
														//space.
	public Hashtable m_serialClassNumber; //HashTable that contains as key the String className and the Long
											// classNumber of that class name
	public Hashtable m_DirectoryHash; 

	public StorageAdapterContext m_Context;
	public TemplateHolder m_Template;
	
	private ResultSet m_rs;
	
	private Vector m_vectorOfClassName;
	private int m_currentString;
	
	private boolean m_hasNext;
	
	private EntryHolder m_currentEntry;
	
	private boolean m_closed;
	
	private boolean m_usingPreparedStatement;
	private String m_currentClassName;
	
	private long m_leaseFilter;
	private long m_SCNFilter;

	/** Auto-commit mode of the connection before this iterator was opened */
	private boolean m_OriginalAutoCommitMode;
	
	
	private JDBCStorageAdapter m_Sa;
	
	private static Logger _logger = Logger.getLogger("com.mileren.persistent");
	
	public SAEntriesIter(StorageAdapterContext context, JSpaceEngine engine, JDBCStorageAdapter sa, Vector vectorOfClassName
						,TemplateHolder templateHolder, Map<String,XtnEntry> xtnIdHashTable, Hashtable serialClassNumber,
						Hashtable DirectoryHash, long leaseFilter, long SCNFilter) 
		throws com.torvelio.core.sadapter.SAException
	{
		this.m_Engine=engine;
		this.m_Context=context;
		this.m_Template=templateHolder;
		this.m_XtnIdHashTable = xtnIdHashTable;
		this.m_serialClassNumber = serialClassNumber;
		this.m_DirectoryHash=DirectoryHash;
		this.m_vectorOfClassName = vectorOfClassName;
		m_closed = false;
		m_currentClassName = null;
		m_leaseFilter = leaseFilter;
		m_SCNFilter = SCNFilter;

		this.m_Sa = sa;
		
		JDBCStorageAdapterInternalContext internalContext = (JDBCStorageAdapterInternalContext)this.m_Context.m_StorageAdapterInternalObject;
		
		try {
			
			// This iterator works without auto-commit; the original mode is restored on close.
			this.m_OriginalAutoCommitMode = internalContext.m_ConnectionToStorageAdapter.getAutoCommit();
			internalContext.m_ConnectionToStorageAdapter.setAutoCommit(false);
			
		} catch (SQLException ex) {
			throw new SAException(ex);
		}
	}

  /**
   * Returns the next matching entry in the space.
   *
   * @return EntryHolder a space entry holder containing the match, or null if there is none
   * @see com.torvelio.core.sadapter.SAException
   */
  public EntryHolder next() throws SAException {
    try {
      if (! nextMatchEntry())
        return null;
      
      return m_currentEntry;
        
    } catch(Exception e) {
      String msg = "Catch exception during traveling with Iterator of StorageAdaptorEntries.";
      if ( _logger.isLoggable( Level.SEVERE)){
      	_logger.log(Level.SEVERE, msg, e);
      }
      throw new SAException( msg, e);
    }
  }
  
  /**
   * Closes this iterator.
   *
   * @throws SAException
   */
  public void close() throws SAException {
  	try {
	  	// A second close does nothing, auto-commit included.
	  	if (! m_closed) {
	  		if (m_rs != null)
	  			closeResultSet();
	  		
	  		// closing iterator from the vector list
	  		((JDBCStorageAdapterInternalContext)m_Context.m_StorageAdapterInternalObject).m_IteratorsVector.remove(this);
	  		
	  		// m_closed is set under the monitor so threads in waitForIterToClose see it when
	  		// woken.
	  		synchronized (this) {
	  			m_closed = true;
	  			notifyAll();
	  		}
	  		
	  		if (_logger.isLoggable(Level.FINE))
	  			_logger.fine(" Entries Iterator Closed  ");
	  		
				// Return original mode of auto-commit.
				JDBCStorageAdapterInternalContext internalContext = 
					(JDBCStorageAdapterInternalContext)m_Context.m_StorageAdapterInternalObject;
				internalContext.m_ConnectionToStorageAdapter.setAutoCommit(m_OriginalAutoCommitMode);
  		}
  	} catch (SQLException e) {
  		throw new SAException(e);
  		}
  	}
	
	private boolean nextMatchEntry() throws SQLException, ClassNotFoundException, IOException {
		// for TypeTable
		HashMap typeTable = null;
		// Without a type table, entries keep the class numeration they were built with.
		if (m_Engine.m_Directory != null)
			typeTable = m_Engine.m_Directory.getSafeTypeTable();
		
		// Skips rows that build no entry or fail the match, so one call may read many rows.
		while (checkIfNext()) {
			// This is the name of the class we are retrieving from.
			String className = (String) m_vectorOfClassName.get(m_currentString);
			
			m_currentEntry = SAUtilities.getEntry(m_Sa, m_rs, className, m_Engine, m_DirectoryHash, m_XtnIdHashTable);
			
			if (m_currentEntry != null) {
				
				if (typeTable != null) {
					TypeTableEntry tte = ((TypeTableEntry) typeTable.get(className));
	
					if (tte != null)
						m_currentEntry.m_ClassNumeration = tte.m_ClassNumeration;
				}
				if (m_Engine.rawMatch(m_currentEntry, m_Template, -1, false))
					return true;
			}
		}
		return false;
	}
	
	/**
	 * Moves to the next row across classes, closing each exhausted result set and skipping classes
	 * with no rows. Returns false once the last class name is passed, and keeps returning false.
	 */
	private boolean checkIfNext () throws SQLException {
		if (m_currentString >= m_vectorOfClassName.size())
			return false;
		
		if (m_rs == null)
			m_rs = getRs();
		
		boolean hasNext = m_rs.next(); 
		
		if (hasNext)
			return true;
		else {
			closeResultSet();
			m_currentString ++;
			
			while (m_currentString < m_vectorOfClassName.size()) {
				m_rs=getRs();
				hasNext = m_rs.next(); 
				if (hasNext)
					return true;
				else {
					closeResultSet();
					m_currentString++;
				}
			}
			return false;
		}
	}
	
	/** This method set the parameters of the proper query in the PreparedStatemnt and executes it. */
	private ResultSet getRs() throws SQLException{
		boolean doPrepare = false;
		PreparedStatement p = null;
		JDBCStorageAdapterInternalContext internalContext =
			(JDBCStorageAdapterInternalContext)m_Context.m_StorageAdapterInternalObject;
		
		String className = (String)m_vectorOfClassName.get(m_currentString);
		
		// Object type 1 is the entries table, both here and in the directory key below.
		PreparedStatementsKey pStmtKey = new PreparedStatementsKey(className,1);
		PreparedStatementsValue pStmtValue = null;
		
		// Check if we already have a pstmt for this class (maybe even for this iterator).
		if (! internalContext.m_PreparedStatementsHash.containsKey(pStmtKey)) {
			pStmtValue = new PreparedStatementsValue();
			internalContext.m_PreparedStatementsHash.put(pStmtKey,pStmtValue);
		}
		else {
			pStmtValue = internalContext.m_PreparedStatementsHash.get(pStmtKey);
		}

		
		// Get filters for this iterator.
		PreparedStatementsValue.SelectEntriesAttributes sea = new PreparedStatementsValue.SelectEntriesAttributes
				(m_Template,m_SCNFilter,m_leaseFilter);
		
		if (m_Template.m_FifoTemplate == false) {
			// check if the PreparedStatemnt is in use and if it is prepared with template that 
			// has the same JDBC statement as this one
			if (pStmtValue.m_selectEntriesUsed || pStmtValue.m_selectEntries == null || 
				pStmtValue.m_selectEntriesAttributes != null && ! pStmtValue.m_selectEntriesAttributes.equals(sea)) 
			{
				// we will have to prepare the PreparedStatement with the new query
				doPrepare = true;
			}
		}
		else { // Fifo.
			// check if the PreparedStatemnt is in use and if it is prepared with template that 
			// has the same JDBC statement as this one
			if (pStmtValue.m_selectEntriesUsed || pStmtValue.m_selectEntries_fifo == null || 
				pStmtValue.m_selectEntriesAttributes_fifo != null && ! pStmtValue.m_selectEntriesAttributes_fifo.equals(sea)) 
			{
				// we will have to prepare the PreparedStatement with the new query
				doPrepare = true;
			}
		}
		
		if (doPrepare) {
			// get the directory information of the entries table of this class
			ValueOfSADirectory value = m_Sa.getFromDirectory
				(new KeyOfSADirectory(className,1));
			
			// build the select query for this template
			String queryString = m_Sa.searchEntry(
					m_Context, m_Template, className, 
					m_SCNFilter, m_leaseFilter, value); 
			
			p = ((JDBCStorageAdapterInternalContext)m_Context.m_StorageAdapterInternalObject).m_ConnectionToStorageAdapter.
				prepareStatement(queryString, m_Sa.getRSTYpe(), ResultSet.CONCUR_READ_ONLY);

			// If another iterator holds the cached statement, the new one stays private and
			// uncached; m_usingPreparedStatement stays false so closeResultSet closes it outright.
			if (! pStmtValue.m_selectEntriesUsed) {
				// the iterator should use this prepared Statement
				m_usingPreparedStatement = true;
				// mark this PreparedStatemnt as used
				pStmtValue.m_selectEntriesUsed = true;
				
				// close the old pstmt.
				if (! m_Template.m_FifoTemplate) {
					// Safe to close the replaced statement here: its in-use flag was false, so no
					// result set is open on it.
					if (pStmtValue.m_selectEntries != null)
						pStmtValue.m_selectEntries.close();
					pStmtValue.m_selectEntries = p;
					pStmtValue.m_selectEntriesAttributes = sea;
				}
				else {
					if (pStmtValue.m_selectEntries_fifo != null)
						pStmtValue.m_selectEntries_fifo.close();
					pStmtValue.m_selectEntries_fifo = p;
					pStmtValue.m_selectEntriesAttributes_fifo = sea;
				}
				// remember it for later usage
				m_currentClassName = className;
			}
		}
		else {
			// Marked busy so no other iterator rebinds this statement while its result set is
			// open.
			pStmtValue.m_selectEntriesUsed = true;
			// the iterator should use this Prepared Statement also
			m_usingPreparedStatement = true;
			//get the PreparedStatement from the hash
			p = m_Template.m_FifoTemplate ? 
					pStmtValue.m_selectEntries_fifo : pStmtValue.m_selectEntries;
			m_currentClassName = className;
		}
		
		// Parameters are bound on every execution because a cached statement keeps the values of
		// its previous user.
		setParameters(p);
		ResultSet rs = p.executeQuery();
		
		return rs;
	}
	
	private void closeResultSet () throws SQLException {
		// the iterator was using a non preparedStatement object
		if (! m_usingPreparedStatement) {
			// Private statement; closing it also closes m_rs.
			m_rs.getStatement().close();
			m_rs = null;
			return;
		}
		
		// the iterator was using a preparedStatement object
		JDBCStorageAdapterInternalContext internalContext =(JDBCStorageAdapterInternalContext)m_Context.m_StorageAdapterInternalObject;
		PreparedStatementsKey pStmtKey = new PreparedStatementsKey(m_currentClassName,1);
		PreparedStatementsValue pStmtValue = internalContext.m_PreparedStatementsHash.get(pStmtKey);
		// tag this PreparedStatement object as not used
		pStmtValue.m_selectEntriesUsed = false;
		// Only the result set is closed; the cached statement stays open for the next iterator.
		m_rs.close();
		
		m_rs = null;
		m_usingPreparedStatement = false;
	}
	
	
	/**
	 * Binds 1-based positions in this order: non-null template field values, then the SCN filter,
	 * then the lease filter. Example: fields [a, null, b] with a nonzero SCN filter bind a to 1, b
	 * to 2 and SCN to 3. The query from searchEntry must expect the same order.
	 */
	private void setParameters (PreparedStatement pstmt) throws SQLException{
		Object[] values = m_Template.m_FieldsValues;
		String className = (String) m_vectorOfClassName.get(m_currentString);
		String[] dataTypes = m_Engine.getTypeTableEntry(className).m_FieldsTypes;
		int j=1;
		
		// A null template binds only the filters.
		if (!m_Template.m_IsNull) {
			for (int i = 0; i < values.length; i++) {
				if (values[i] != null) {
					if (m_Template.m_ExtendedMatchCodes == null) {
						SAUtilities.setDynamicParamToSelect(pstmt, values[i],j, dataTypes[i]);
						j++;
					} 
					else if(m_Template.m_ExtendedMatchCodes[i] != 6 &&
							m_Template.m_ExtendedMatchCodes[i] != 7 &&
							m_Template.m_ExtendedMatchCodes[i] != 8) {
						// match codes 6, 7 and 8 are not bound as query parameters
						if (m_Template.m_ExtendedMatchCodes[i] == 0
								|| SAUtilities.m_JavaToJDBC.containsKey(dataTypes[i])
								|| SAUtilities.isEnum(dataTypes[i])) 
						{
							SAUtilities.setDynamicParamToSelect(pstmt, values[i], j, dataTypes[i]);
							j++;
						}
					}
				}
			}
		}
		
		// Zero means the filter is off, the same convention SelectEntriesAttributes uses.
		if (m_SCNFilter != 0) {
			pstmt.setLong(j,m_SCNFilter);
			j++;
		}
		
		if (m_leaseFilter != 0) {
			pstmt.setLong(j,m_leaseFilter);
			j++;
		}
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
