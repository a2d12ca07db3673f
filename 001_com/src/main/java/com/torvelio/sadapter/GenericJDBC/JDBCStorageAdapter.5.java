package com.torvelio.sadapter.GenericJDBC;

import com.torvelio.core.EntryHolder;
import com.torvelio.core.TemplateHolder;
import com.torvelio.core.XtnEntry;
import com.torvelio.core.cluster.RedoConfirmation;
import com.torvelio.core.sadapter.ISAdapterIterator;
import com.torvelio.core.sadapter.IStorageAdapter;
import com.torvelio.core.sadapter.SAException;
import com.torvelio.kernel.lrmi.MarshObject;
import com.torvelio.kernel.time.SystemTime;
import com.torvelio.support.ClassStatements;
import com.torvelio.support.ValueHolder;
import com.torvelio.support.JdbcTemplateIterator;
import com.torvelio.support.JdbcStorageIterator;
import com.torvelio.support.JDBCIterator;
import com.torvelio.support.JdbcBlobIterator;
import com.torvelio.support.ColumnInfo;
import com.torvelio.support.StatementKey;
import com.torvelio.support.JdbcEntryIterator;
import com.torvelio.support.TypeTable;
import com.torvelio.support.DirectoryKey;
import com.torvelio.support.TemplateInfo;
import com.torvelio.support.ConnectionHolder;
import com.torvelio.support.JdbcEntryIterator2;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.transaction.server.ServerTransaction;
import net.sf.retrotranslator.runtime.java.lang._Integer;

/**
 * A storage adapter that keeps entries, templates, class types and transactions in JDBC tables
 * named with m_Prefix.
 */
public class JDBCStorageAdapter implements IStorageAdapter { 
	private String userName;
	private String password;
	private String databaseUrl;
	private String catalogName;
	private String driverName;

	/**
	 * Maps DirectoryKey (class name, type) to ColumnInfo. Type 1 keys are data tables with
	 * write-lock columns, and types 3 and 5 hold templates.
	 */
	public Hashtable m_DirectoryHash;
	
	//transaction contained entries classes table (relevant for write lock entries)
	public Hashtable m_ClassesUnderXtnHash; 
	
	//XtnEntry per server transaction
	public Hashtable m_XtnHashTable;
	
	public Hashtable m_XtnIdHashTable;
	
	//class_name / serial_number for classes num table
	public Hashtable m_serialClassNumber;
	public Hashtable m_serialClassName;

	public TypeTable m_Engine;
	
	public String m_Prefix;
	
	public int batchSize; 

	private Object lock = new Object();

	public ConstantStatements m_constantStatements;

	private int classID = 0;	

	private long lastCleanupTime;

	private Object cleanupLock = new Object();

	//class specific statements per class name
	private Hashtable classStatements = new Hashtable();
	
	/**
	 * A Log object to log messages to.
	 */
	private static Logger logger = Logger.getLogger("com.mileren.persistent");

	/**
	 * updates the write-lock info
	 */
	private void updateWriteLock(ValueHolder h, EntryHolder entryHolder,
			ServerTransaction xtn, int lockOp) throws SAException {
		// Transient entries have no table row, so there is no lock state to persist.
		if (entryHolder.m_Transient)
			return;
		
		String uidStr = entryHolder.m_UID;
		Connection con = ((ConnectionHolder)h.value).connection;
		PreparedStatement stmt = null;
		
		XtnEntry xtnEntry = (XtnEntry) m_XtnHashTable.get(xtn);
		String xtnUid = xtnEntry.m_UIDStr;
		
		try {
			ConnectionHolder ch = (ConnectionHolder)h.value;
			StatementKey sk = new StatementKey(entryHolder.m_ClassName, 1);
			//init if necessary the class specific statements
			ensureStatementCache(h,sk);
			ClassStatements cs = (ClassStatements)ch.statementCache.get(sk);
			
			// get column info
			DirectoryKey key = new DirectoryKey(entryHolder.m_ClassName, 1);
			ColumnInfo columnsInfo = (ColumnInfo) m_DirectoryHash.get(key);
			String tableName = columnsInfo.typeName;
			registerXtnClass(h, xtn, key);
			
			// check for default update operation
			Vector classesUnder = (Vector)m_ClassesUnderXtnHash.get(xtnUid);		
			// Double-checked registration. The unlocked contains() keeps the common path
			// lock-free, and the re-check under the vector's lock lets only one thread register a
			// given key for this transaction. classesUnder has no null check, so a vector must
			// already exist for xtnUid here.
			if (!classesUnder.contains(key))
			{
				synchronized (classesUnder)
				{
					if (!classesUnder.contains(key))
					{
						registerClassUnderXtn(h,xtnUid, key, 1);
						classesUnder.add(key);
					}
				}
			}
							
				
			// Only lock operations 4, 5, 7 and 1 write the lock columns. Any other value still
			// registers the class under the transaction but leaves the row untouched.
			if (lockOp == 4 || 
				lockOp == 5 || 
				lockOp == 7 ||
				lockOp == 1)
					
			{

				// The UPDATE is prepared once per connection and class, then reused through the
				// class statement cache.
				if (cs.updateWriteLockStmt != null)  {
					stmt = cs.updateWriteLockStmt;
				}
				else {
				stmt = con
						.prepareStatement(" UPDATE " + tableName
								+ " SET WRITE_XTN_ID = ? , "
								+ "TYPE_OF_WRITE_LOCK = ? WHERE UID_STR = ? ");
				cs.updateWriteLockStmt = stmt;
				}
				
				stmt.setString(1, xtnUid);
				stmt.setInt(2, lockOp);
				stmt.setString(3, uidStr);
				
				stmt.executeUpdate();
				// The holder is marked only after the UPDATE succeeded, so a failed statement
				// leaves the in-memory lock state as it was.
				entryHolder.m_WriteLockOperation = lockOp;
				entryHolder.m_WriteLockOwner = xtn;
				entryHolder.m_MaybeUnderXtn=true;
			}
			
			
		} catch (SQLException ex) {
			// If the rollback itself fails, the original SQLException is still the one reported.
			try {
				rollback2(h);
			} catch (SQLException e) {
				throw new SAException(ex);
			}
			throw new SAException(ex);
		}
	}

	/**
	 * Removes a template from the SA given a template holder
	 */
	public void removeTemplate(ValueHolder h, TemplateHolder template,
			boolean redoLog, RedoConfirmation redoFinalConfirmation,
			String updateLogPosition) throws SAException {
		String uidStr = template.m_UID;

		PreparedStatement stmt = null;
		Object rs = null;
		String checkNotifyTemplate = "";
		try {		
		// Auto-commit stays on only when nothing else must land with the delete. Otherwise the
		// delete, the redo record, the last-key mark and the log position are committed together
		// further down.
		if(!redoLog && redoFinalConfirmation==null && updateLogPosition==null)
			applyAutoCommit(h,true);
		else
		  applyAutoCommit(h,false);

		DirectoryKey key= new DirectoryKey();
		key.className = template.m_ClassName;

			// A null notify template is removed through deleteNotifyTemplate. Its redo record is
			// written only when a row was actually deleted.
			if (template.m_IsNull
					&& template.m_TemplateOperation == 6) {
				int rows=deleteNotifyTemplate(h,template);
				if (redoLog && rows>0)
					writeRedoLogRecord(h, (byte) 5, 
							   5, template.m_UID, null, -1L);
				if (redoFinalConfirmation!=null)
				      setLastKeyProcessed(h,redoFinalConfirmation.m_SpaceMemberName,
					    redoFinalConfirmation.m_LastKeyProcessed,false);
				
			} else if (template.m_TemplateOperation == 6) {

				// Non-null notify templates live in the type 3 table of their class.
				key.type=3;
			}
		
			ConnectionHolder ch = (ConnectionHolder)h.value;
			int rows=0;
			if (!template.m_Transient) {				
				if (!template.m_IsNull) {
					StatementKey sk = new StatementKey(key.className, key.type);
					//init if necessary the class specific statements
					ensureStatementCache(h,sk);
					ClassStatements cs = (ClassStatements)ch.statementCache.get(sk);
					DirectoryKey dkey = key;
					
					// remove entry from class table
					
					ColumnInfo columnInfo = (ColumnInfo) m_DirectoryHash
							.get(dkey);
					String tableName = columnInfo.typeName;
					// The delete-by-UID statement is prepared once per connection and class, then
					// cached.
					if (cs.deleteStmt != null) {
						stmt = cs.deleteStmt;
					}
					else {
					String deleteUid = " DELETE FROM " + tableName
							+ " WHERE UID_STR = ? ";
					stmt = ((ConnectionHolder)h.value).connection
							.prepareStatement(deleteUid);
					cs.deleteStmt = stmt;
					}
					
					stmt.setString(1, uidStr);				
					rows = stmt.executeUpdate();
				}
				
				if (redoLog && (rows>0 || template.m_Transient))
					writeRedoLogRecord(h, (byte) 5, 
							   3, template.m_UID, template.m_ClassName, -1L);
				
				if (redoFinalConfirmation!=null)
				      setLastKeyProcessed(h,redoFinalConfirmation.m_SpaceMemberName,
					    redoFinalConfirmation.m_LastKeyProcessed,false);
			
			}
			if (updateLogPosition!=null)
				updateLogPosition(h,updateLogPosition,false);
			// This single commit covers every write made above when auto-commit was turned off.
			if(redoLog || redoFinalConfirmation!=null ||updateLogPosition!=null )
				((ConnectionHolder)h.value).connection.commit();		

				
		} catch (SQLException e) {
			throw new SAException(e);
		}

	}		

	/**
	 * Adds, updates or removes a class type record in the class type table
	 */
	public void handleTypeTable(ValueHolder h, String className,
			MarshObject marshObj, int operation) throws SAException {
		String sql = "";
		PreparedStatement stmt = null;
		try {
			applyAutoCommit(h,true);
			// Operation 1 inserts, 2 updates, 3 deletes one class, and 4 deletes all rows. Unlike
			// the transaction table, these statements are not cached and are closed after each
			// call.
			if (operation == 1)
			{
				sql = new StringBuffer().append("INSERT INTO ")
						.append(m_Prefix)
						.append(m_constantStatements.insertToTypeTable)
						.toString();
				stmt = ((ConnectionHolder)h.value).connection.prepareStatement(sql);
				stmt.setString(1, className);
				stmt.setBytes(2, marshObj.getBytes());
			}
			else if (operation == 3)
			{
				sql = new StringBuffer().append("DELETE FROM ").append(m_Prefix)
						.append("CLASS_TYPE_TABLE WHERE CLASS_NAME  = ? ")
						.toString();
				stmt = ((ConnectionHolder)h.value).connection.prepareStatement(sql);
				stmt.setString(1, className);
			}
			else if (operation == 2)
			{
				sql = new StringBuffer().append("UPDATE ").append(m_Prefix)
						.append(m_constantStatements.updateTypeTable)
						.toString();
				stmt = ((ConnectionHolder)h.value).connection.prepareStatement(sql);
				stmt.setBytes(1, marshObj.getBytes());
				stmt.setString(2, className);
			}
			else if (operation == 4)
			{
				sql = new StringBuffer().append(" DELETE ").append(m_Prefix)
						.append("CLASS_TYPE_TABLE")
						.toString();
				stmt = ((ConnectionHolder)h.value).connection.prepareStatement(sql);
			}
			stmt.executeUpdate();
		} catch (SQLException ex) {
			throw new SAException(ex);
		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (SQLException e) {
				throw new SAException(e);
			}
		}
	}

	/**
	 * Turns fifo support of a registered class on or off
	 */
	public void handleEnabledFifoClass(ValueHolder h, String className,
			boolean fifoEnabled) throws SAException {
		DirectoryKey key = new DirectoryKey(className, 1);
		ColumnInfo columnInfo = (ColumnInfo) m_DirectoryHash.get(key);
		PreparedStatement stmt = null;
		// class is not registered
		if (columnInfo == null)
			return;
		// fifo state is unchanged
		if (columnInfo.fifoSupported == fifoEnabled)
			return;
		try {
			applyAutoCommit(h,true);
			// When disabling, the index routine runs before the flag is cleared. When enabling, it
			// runs after the flag is set. Either way createFifoIndex sees fifoSupported as true.
			if (!fifoEnabled)
				createFifoIndex(h, columnInfo);
			// The in-memory flag changes before the directory row is updated. With auto-commit on,
			// the UPDATE commits on its own.
			columnInfo.fifoSupported = fifoEnabled;
			stmt = ((ConnectionHolder)h.value).connection
					.prepareStatement(new StringBuffer().append("UPDATE ").append(m_Prefix)
							.append("SA_DIRECTORY SET SUPPORT_FIFO = ? WHERE CLASS_NAME = ? ")
							.append(" AND OBJECT_TYPE = ? ").toString());
			stmt.setInt(1, fifoEnabled ? 1 : 0);
			stmt.setString(2, columnInfo.className);
			stmt.setInt(3, columnInfo.objectType);
			stmt.executeUpdate();
			if (fifoEnabled)
				createFifoIndex(h, columnInfo);
		} catch (SQLException ex) {
			throw new SAException(ex);
		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
				throw new SAException(e);
			}
		}
	}

	/**
	 * Writes to the transaction table, committing when a log position is given
	 */
	public void handleXtnTable(ValueHolder h,
			ServerTransaction serverTransaction, MarshObject marshObj,
			int operation, String updateLogPosition) throws SAException {
		try {
			// With a log position, the transaction-table write and the position update are
			// committed as one unit. Without one, each statement commits by itself.
			if (updateLogPosition != null)
				applyAutoCommit(h,false);
			else
				applyAutoCommit(h,true);
			writeXtnTable(h, serverTransaction, marshObj, operation);
			if (updateLogPosition != null)
				updateLogPosition(h,updateLogPosition,false);
			if (updateLogPosition != null)
				((ConnectionHolder)h.value).connection.commit();
		} catch (SQLException ex) {
			throw new SAException(ex);
		}
	}

	/**
	 * Operation 1 inserts, 2 updates, 3 deletes this transaction's row, and 4 deletes all rows.
	 * Statements are cached on the connection holder and reused across calls. The caller sets the
	 * auto-commit mode.
	 */
	private void writeXtnTable(ValueHolder h,
			ServerTransaction serverTransaction, MarshObject marshObj, int operation) throws SAException 
			{
		String sql = "";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			 
			String xtnUid = ((XtnEntry)m_XtnHashTable.get(serverTransaction)).m_UIDStr;
		
			ConnectionHolder ch = (ConnectionHolder)h.value;
			// add entry to xtn table
			if (operation == 1) 
			{
				if (ch.insertXtnStmt != null) {
					stmt = ch.insertXtnStmt;
				}
				else {
				sql = new StringBuffer().append("INSERT INTO ")
						.append(m_Prefix)
						.append(m_constantStatements.insertToTransactionTable)
						.toString();

				stmt = ch.connection.prepareStatement(sql);
				ch.insertXtnStmt = stmt;
				}
				stmt.setString(1, xtnUid);
				stmt.setBytes(2, marshObj.getBytes());
			} 
			// remove entry from xtn table
			else if (operation == 3) 
			{
				if (ch.deleteXtnStmt != null) {
					stmt = ch.deleteXtnStmt;
				}
				else {
				sql = new StringBuffer().append("DELETE FROM ").append(
						m_Prefix).append(
						"XTN_TABLE WHERE STR_XTN = ? ").toString();
 
				stmt = ch.connection.prepareStatement(sql);
				ch.deleteXtnStmt = stmt;
				}
				stmt.setString(1, xtnUid);				
				
			} 
			// update xtn table
			else if (operation == 2)
			{
				if (ch.updateXtnStmt != null) {
					stmt = ch.updateXtnStmt;
				}
				else {
				sql = new StringBuffer().append("UPDATE ").append(m_Prefix)
						.append(m_constantStatements.updateTransactionTable)
						.toString();

				stmt = ch.connection.prepareStatement(sql);
				ch.updateXtnStmt = stmt;
				}
				stmt.setBytes(1, marshObj.getBytes());
				stmt.setString(2, xtnUid);
				
			}
			else if (operation == 4)
			{
				if (ch.deleteAllXtnStmt != null) {
					stmt = ch.deleteAllXtnStmt;
				}
				else {
				sql = new StringBuffer().append("DELETE ").append(m_Prefix)
						.append("XTN_TABLE ")
						.toString();
				stmt = ch.connection.prepareStatement(sql);
				ch.deleteAllXtnStmt = stmt;
				}
			}
			stmt.executeUpdate();			
		} catch (SQLException ex) {
			throw new SAException(ex);
		}
			}
	

	public void removeXtnRelatedInfo(ValueHolder h,
			ServerTransaction serverTransaction, String updateLogPosition)
			throws SAException {
		Object rs = null;
		try {
			
			ConnectionHolder ch = (ConnectionHolder)h.value;
			String xtnUid = ((XtnEntry)m_XtnHashTable.get(serverTransaction)).m_UIDStr;
			
			Vector classesUnder = (Vector) m_ClassesUnderXtnHash.get(xtnUid);

			// if there're are no classes under this transaction just return
			if (classesUnder == null) {
				if(updateLogPosition!=null)
					updateLogPosition(h,updateLogPosition,true);
				return;
			}
			
			// The CLASSES_UNDER_XTN delete and the log position update form one transaction.
			applyAutoCommit(h,false);
			
			
			// removes the ClassesUnderXtnHash
			PreparedStatement stmt;
			String sql = "";
			if (ch.deleteClassesUnderXtnStmt != null) {
				stmt = ch.deleteClassesUnderXtnStmt;
			}
			else {
			sql = " DELETE FROM " + m_Prefix
					+ "CLASSES_UNDER_XTN WHERE XTN_STR = ? ";
			stmt = ch.connection.prepareStatement(sql);
				ch.deleteClassesUnderXtnStmt = stmt;
			}
			stmt.setString(1, xtnUid);
			stmt.executeUpdate();
			
			if (updateLogPosition!=null)
			      updateLogPosition(h,updateLogPosition,false);
			
			ch.connection.commit();
			
			// remove entry from xtnhashtable
			m_ClassesUnderXtnHash.remove(xtnUid);

			
		} catch (SQLException ex) {
		
			try {
				rollback2(h);
			} catch (SQLException e) {
				throw new SAException(ex);
			}
				
			throw new SAException(ex);
		}
	}

	
	public void dropClass(ValueHolder h, String className) throws SAException {
		Integer serialNumber = (Integer) m_serialClassName.get(className);
		
		// if wasn't found on the classTable it was not registered
		if (serialNumber == null ) 
			return;
				
		int serialInt = serialNumber.intValue();
		
		Object rs = null;
		PreparedStatement stmt = null;
		Object rs2 = null;		
		String sql = "";
		try {
			// The metadata deletes run with auto-commit off and are committed together at the end.
			applyAutoCommit(h,false);
			sql = new StringBuffer().append(" DELETE FROM ").append(
					m_Prefix).append(m_constantStatements.deleteFromClassNumberTable).toString();
			stmt = ((ConnectionHolder)h.value).connection.prepareStatement(sql); 
			stmt.setString(1,className);
			stmt.executeUpdate();			
			stmt.close();
			stmt = null;
			
			sql = new StringBuffer().append(" DELETE FROM ").append(
					m_Prefix).append(m_constantStatements.deleteFromFieldsNamesTable).toString();			
			stmt = ((ConnectionHolder)h.value).connection.prepareStatement(sql); 
			// class serial_number replaces class name
			stmt.setInt(1,serialInt);
			stmt.executeUpdate();
			stmt.close();
			stmt = null;
			
			sql = new StringBuffer().append(" DELETE FROM ").append(
					m_Prefix).append(m_constantStatements.deleteFromSADirectory).toString();			
			stmt = ((ConnectionHolder)h.value).connection.prepareStatement(sql); 
			stmt.setString(1,className);
			stmt.executeUpdate();	
			stmt.close();
			stmt = null;
						
			sql = new StringBuffer().append(" DELETE FROM ").append(
					m_Prefix).append(m_constantStatements.deleteFromClassesUndexXtnByClass).toString();			
			stmt = ((ConnectionHolder)h.value).connection.prepareStatement(sql); 
			stmt.setString(1,className);
			stmt.executeUpdate();	
			stmt.close();
			stmt = null;
						
			
			DirectoryKey dataKey = new DirectoryKey(className,1);
			ColumnInfo dataColumnInfo = (ColumnInfo)m_DirectoryHash.get(dataKey); 
		
			// Cached statements of the class are closed before its tables are dropped.
			Vector css = (Vector)classStatements.get(className);
			
			if (css != null)
				for (int ind=0 ; ind < css.size() ; ind ++)
					closeCacheStatements((ClassStatements)css.get(ind));
				
			
			if (dataColumnInfo != null)				
			{
				Statement st = ((ConnectionHolder)h.value).connection.createStatement(); 			
				sql = "DROP TABLE " + dataColumnInfo.typeName;
				st.executeUpdate(sql);
				st.close();
				st= null;
			}
			DirectoryKey notifyKey = new DirectoryKey(className,3);
			ColumnInfo notifyColumnInfo = (ColumnInfo)m_DirectoryHash.get(notifyKey); 
			
			if (notifyColumnInfo != null)
			{
				Statement st = ((ConnectionHolder)h.value).connection.createStatement(); 			
				sql = "DROP TABLE " + notifyColumnInfo.typeName;
				st.executeUpdate(sql);
				st.close();
				st= null;
			}			
			
			
			// The in-memory maps are cleared only after every SQL step above has succeeded.
			if (dataColumnInfo != null){

			m_DirectoryHash.remove(dataKey);
			}
			if (notifyColumnInfo != null){
			
			m_DirectoryHash.remove(notifyKey);
			}
			// The name-to-serial and serial-to-name maps are kept in step. Both lose the class
			// together.
			m_serialClassName.remove(className);
			m_serialClassNumber.remove(serialNumber);
			((ConnectionHolder)h.value).connection.commit();
		} catch (SQLException ex) {
			try {
				rollback2(h);
			} catch (SQLException e) {
				throw new SAException(ex);
			}
		
			throw new SAException(ex.toString());
		}

	}	
	
	
	public ISAdapterIterator makeClassTableIter(ValueHolder h) throws SAException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
				
		try {
			
			// create the select command
			String sql = new StringBuffer().append("SELECT TYPE_TABLE_OBJECT FROM ")
					.append(m_Prefix).append("CLASS_TYPE_TABLE").toString();
			// create the inner statement
			stmt = ((ConnectionHolder)h.value).connection.prepareStatement(sql);
					
			rs = stmt.executeQuery();
			
			
			
			// The statement and result set stay open. The iterator owns them and is registered in
			// openIterators on the connection holder.
			JdbcStorageIterator jsi= new JdbcStorageIterator(h,this,rs);
			((ConnectionHolder)h.value).openIterators.add(jsi);
			return jsi;
		} catch (SQLException ex) {
			if (logger.isLoggable(Level.FINE)) {logger.log(Level.FINE, ex.toString(), ex);}
			throw new SAException(ex);
		}
	}

	public ISAdapterIterator makeXtnTableIter(ValueHolder h) throws SAException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
					
			String prefix = m_Prefix;
			
			// creates the select command
			String sql = new StringBuffer().append("SELECT XTN_OBJECT FROM ")
					.append(prefix).append("XTN_TABLE").toString();
		
			stmt = ((ConnectionHolder)h.value).connection.prepareStatement(sql);
			// create the inner statement
			rs = stmt.executeQuery();
			
			JdbcBlobIterator xtnSet= new JdbcBlobIterator(h,this,rs);
			((ConnectionHolder)h.value).openIterators.add(xtnSet);
			return xtnSet;
		} catch (SQLException ex) {
			if (logger.isLoggable(Level.FINE)) {logger.log(Level.FINE, ex.toString(), ex);}
			throw new SAException(ex);
		}
	}
	
	public ISAdapterIterator makeEntriesIter(ValueHolder h,
			TemplateHolder firstTemplate, long SCN, long leaseFrom,
			String[] subClassNames, boolean isMemoryOnly) throws SAException {

		Vector classesNamesNew =new Vector();
		
		ColumnInfo columnInfo = null;
		// Names without a data-table entry are dropped silently.
		for (int ind= 0 ; ind < subClassNames.length ; ind ++)
		{
			columnInfo = (ColumnInfo) m_DirectoryHash.get(
					new DirectoryKey(subClassNames[ind], 1 ));
			// just verfify that the class exists.
			if (columnInfo != null)
				classesNamesNew.add(subClassNames[ind]);
		}
		
		// Returns null, not an empty iterator, when no requested class is registered. The other
		// make...Iter methods do the same.
		if (classesNamesNew.size() ==0)
			return null;
		
		// create the iterator
		JdbcEntryIterator2 jei = new JdbcEntryIterator2(h,m_Engine, this,
				classesNamesNew, firstTemplate,m_XtnHashTable,m_XtnIdHashTable,m_serialClassNumber,m_DirectoryHash,leaseFrom,SCN);
		((ConnectionHolder)h.value).openIterators.add(jei);
		return jei;
	}

	/**
	 * Iterates over the templates of all registered template tables
	 */
	public ISAdapterIterator makeTemplatesIter(ValueHolder h) throws SAException {
		String sql = "";
		Vector selectCommands = new Vector();
		Vector templateInfos = new Vector();

		DirectoryKey key = null;
		ColumnInfo columnInfo = null;

		TemplateInfo templateInfo = null;
		sql = "";
		
		Object rs = null;

		for (Iterator iter = m_DirectoryHash.keySet().iterator(); iter.hasNext();) {
			key = (DirectoryKey) iter.next();
			
			// Ignore column info of data type 
			if ((key.type != 5) &&
				(key.type != 3))
				continue;

			columnInfo = (ColumnInfo) m_DirectoryHash.get(key);
		
			templateInfo = new TemplateInfo(columnInfo.length,key.type);

			sql = (key.type == 5) ? 
					buildSelectAllSql(h):
					buildSelectSql(h, columnInfo);
			
			// Hashtable order is unspecified, but selectCommands and templateInfos are filled
			// together, so they stay index-aligned.
			selectCommands.add(sql);
			templateInfos.add(templateInfo);			
		}// for

		if (selectCommands.size() == 0)
			return null;
		
		JdbcTemplateIterator jpsti = new JdbcTemplateIterator(h,m_Engine, this,
				selectCommands, templateInfos,m_XtnHashTable,m_XtnIdHashTable,m_serialClassNumber,m_DirectoryHash);
		((ConnectionHolder)h.value).openIterators.add(jpsti);
		return jpsti;
	}

	/**
	 * Iterates over the expired entries of the given classes.
	 */
	public ISAdapterIterator makeExprEntriesIter(ValueHolder h,List classes) throws SAException {
		Iterator iter = classes.iterator();
		Vector vcolumnInfo = new Vector();
		Vector selects = new Vector();
		String className;
		while (iter.hasNext()) {
			className = (String) iter.next();
			String sql = "";

			sql  = buildExpiredEntriesQuery(className);
			if (sql == null)
				continue; //class not in directory
				
			// selects and vcolumnInfo grow together. An unregistered class is skipped in both,
			// keeping them index-aligned.
			selects.add(sql);
			vcolumnInfo.add(m_DirectoryHash.get(new DirectoryKey(className,1)));
		}
		
		if (selects.size() == 0)
			return null;
		
		JdbcEntryIterator jpsti = new JdbcEntryIterator(h, m_Engine, this,
				selects, vcolumnInfo,m_DirectoryHash,m_XtnIdHashTable);
		((ConnectionHolder)h.value).openIterators.add(jpsti);
		return jpsti;
	}
	
	public ISAdapterIterator makeUnderXtnEntriesIter(ValueHolder h,
			ServerTransaction st, int opType) throws SAException {
		ISAdapterIterator iter = null;
				
		Vector tables = new Vector();
		Vector dims = new Vector();
		String tableName = "";
		int length = 0;
	
		DirectoryKey key = null;
		String xtnUid = ((XtnEntry)m_XtnHashTable.get(st)).m_UIDStr;
		Vector classesUnder = (Vector)m_ClassesUnderXtnHash.get(xtnUid);		
		if (classesUnder == null) 
			return null;
		
		Enumeration enumer = classesUnder.elements();
		
		// opType 1 selects only rows with lock type 1. Any other opType selects every row whose
		// WRITE_XTN_ID matches. The ? is left for the iterator, which receives xtnUid.
		if (opType == 1) 
		{
			// only data tables, selecting the entries whose write lock type is 1
			while (enumer.hasMoreElements()) 
			{
				key = (DirectoryKey)enumer.nextElement();
				// Only data-table keys (type 1) carry write-lock columns. Template keys under the
				// transaction are skipped.
				if (key.type != 1)
					continue;

				tableName = ((ColumnInfo)m_DirectoryHash.get(key)).typeName;
				//since this is a table that holds the write lock entries
				//its a must the columnInfo!=null
				length = ((ColumnInfo)m_DirectoryHash.get(key)).length;				
				
				tables.add(new StringBuffer().append("SELECT * FROM ").
										append(tableName).
										append(" WHERE WRITE_XTN_ID = ? AND TYPE_OF_WRITE_LOCK = 1")
										.toString());	
				
				// tables and dims are index-aligned: the nth length belongs to the nth query.
				dims.add(_Integer.valueOf(length));
			}

		} 
		else 
		{
			// go over all data tables under the transaction
			while (enumer.hasMoreElements()) 
			{
				key = (DirectoryKey)enumer.nextElement();
				if (key.type != 1)
					continue;
				
				tableName = ((ColumnInfo)m_DirectoryHash.get(key)).typeName;
				length = ((ColumnInfo)m_DirectoryHash.get(key)).length;
				
				tables.add(new StringBuffer().append("SELECT * FROM ").
										append(tableName).
										append(" WHERE WRITE_XTN_ID = ? ").
										toString());	
				
				dims.add(_Integer.valueOf(length));
			}
		}
		
		if (tables.size() == 0)
			return null;

		iter =   (ISAdapterIterator)new JDBCIterator(h,xtnUid,m_Engine,this,tables,dims,opType,
                    m_XtnHashTable,m_XtnIdHashTable,m_serialClassNumber,m_DirectoryHash);
		((ConnectionHolder)h.value).openIterators.add(iter);
		
		return iter;
	}

	/**
	 * Builds the query selecting the expired entries of a class
	 * 
	 * @param className
	 *            The class whose data table is queried
	 * @return the query, or null if the class is not registered
	 */
	private String buildExpiredEntriesQuery(String className)
	{
		DirectoryKey dkey = new DirectoryKey(className, 1);
		ColumnInfo columnInfo = (ColumnInfo) m_DirectoryHash.get(dkey);

		// check it is a registered class, if not continue
		if (columnInfo == null)
			return null;
		
		// The current time is embedded as a literal, not a bind parameter, so the cutoff is fixed
		// when the query is built. For example, at time 1700000000000 it reads "WHERE
		// EXPIRATION_TIME <= 1700000000000". Entries expiring exactly at that millisecond count as
		// expired.
		return new StringBuffer(" SELECT * FROM ")
				.append(columnInfo.typeName)
				.append(" WHERE EXPIRATION_TIME <= ")
				.append(SystemTime.timeMillis()) 
				.toString();
	}
}
