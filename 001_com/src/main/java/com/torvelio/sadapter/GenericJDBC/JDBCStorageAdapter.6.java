package com.torvelio.sadapter.GenericJDBC;

import com.torvelio.core.EntryHolder;
import com.torvelio.core.TemplateHolder;
import com.torvelio.core.XtnEntry;
import com.torvelio.core.cluster.RedoConfirmation;
import com.torvelio.core.sadapter.IStorageAdapter;
import com.torvelio.core.sadapter.SAException;
import com.torvelio.core.sadapter.WarmInitFailedException;
import com.torvelio.support.ClassStatements;
import com.torvelio.support.ColumnInfo;
import com.torvelio.support.ConnectionHolder;
import com.torvelio.support.DirectoryKey;
import com.torvelio.support.JdbcRowMapper;
import com.torvelio.support.NameIndexKey;
import com.torvelio.support.SpaceEngine;
import com.torvelio.support.ValueHolder;
import com.torvelio.sadapter.GenericJDBC.lob.ILobHandler;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.transaction.server.ServerTransaction;

public class JDBCStorageAdapter implements IStorageAdapter
{
    private static Logger logger = Logger.getLogger("com.mileren.persistent");
    

	/** connection properties **/
	private String 		dbUser, userName, password, databaseUrl;

    // directory
	public Hashtable 	m_DirectoryHash;
	
  	// classes stored under transaction
  	public Hashtable 	m_ClassesUnderXtnHash;

	public Hashtable 	m_XtnHashTable;

	public Hashtable 	m_XtnIdHashTable;
				        
	public String 		m_spaceName;
	public String 		m_containerId;

	// engine
	public SpaceEngine 	m_Engine;

	// storage adapter prefix
	public String 		m_Prefix;

	public int			batchSize;
	
	private int 		spaceNumber;
	
	private Object 		configLock = new Object();
	
    private Object 		xtnLock = new Object();

    public ConstantStatements 	m_constantStatements;
    
    private int         pendingCount = 0;

    /**
     * Empty by default, so column names are emitted unquoted.
     */
    private String      identifierQuote = "";
    
    private long        lastCleanupTime;

    private ILobHandler lobHandler;

    /**
     * Extend an entry's lease.
     */
    public void extendLeasePeriod(
        ValueHolder  holder,
        long         time,
        String       uid, 
        String       className,
        int          classId, 
        boolean      logRedo,
        RedoConfirmation redoConfirmation,
        String       spaceMemberName
        ) throws SAException
    {
        PreparedStatement statement = null;

        // Extra connection info
        ConnectionHolder extra = (ConnectionHolder) holder.extra;                                

        try
        {
            // A redo record, a confirmation or a log position must commit together with the expiry
            // update. So autocommit is turned off and one commit at the end covers them all;
            // otherwise each statement commits on its own.
            if( logRedo || redoConfirmation != null
                || spaceMemberName != null )
            {
                applyAutoCommit( holder, false );
            }
            else
            {
                applyAutoCommit( holder, true );
            }
                       
            ColumnInfo ci      = null;

            // notify templates use the null-templates table
            if( classId == 5 )
                ci = (ColumnInfo) m_DirectoryHash.get(new DirectoryKey(m_constantStatements.classNameOfNotifyNullTemplates, classId));
            else
                ci = (ColumnInfo) m_DirectoryHash.get(new DirectoryKey(className, classId));

            // A class absent from the directory has no table, so no row is updated.
            if ( ci == null )
            {
                if( spaceMemberName != null )
                {
                    // class is not stored; only record the log position
                    updateLogPosition( holder, spaceMemberName, true );
                }

                return;
            }

            
            // Retrieve one class statements
            NameIndexKey nik = new NameIndexKey(className, classId);
                        
            // cs is dereferenced below without a null check, so the cache must hold an entry for
            // nik once this returns.
            ensureStatementCache(holder, nik);

            ClassStatements cs = (ClassStatements)extra.classStatements.get(nik);
                        
            // The UPDATE is prepared once per connection and class and kept in the class
            // statements for reuse; closeCacheStatements closes it.
            if ( cs.updateExpiryStatement != null){        
            	statement = cs.updateExpiryStatement;
          }else{
            String sqlStatement =    " UPDATE "  + ci.typeName
                                    + " SET EXPIRATION_TIME"
                                        + " = ? "
                                    + " WHERE"
                                        + " UID_STR = ? " ;

            statement = ((ConnectionHolder)holder.extra).connection.prepareStatement(sqlStatement);
            
            cs.updateExpiryStatement = statement;
            
          }
            
            // Parameter 1 is the new expiration time and parameter 2 is the entry UID.
            statement.setLong(1, time);
            statement.setString(2, uid);
            
            statement.executeUpdate();
            
            // extend-lease redo record
            if( logRedo )
                writeRedoLogRecord( holder, (byte) 2, 
                                    classId, uid, className, -1L );

            if( redoConfirmation != null )
                setLastKeyProcessed( holder, redoConfirmation.m_SpaceMemberName, 
                                     redoConfirmation.m_LastKeyProcessed, false );

            if( spaceMemberName != null )
                updateLogPosition( holder, spaceMemberName, false );

            if( logRedo || redoConfirmation != null
                || spaceMemberName != null )
            {
                ((ConnectionHolder)holder.extra).connection.commit();
            }

        } catch (SQLException e)
        {
            throw new SAException(e);
        }
    }    

	/** Extract the Entry from the DB. */
	public EntryHolder getEntry(ValueHolder c, Object id, String className, EntryHolder template)
		throws SAException{
		try
		{
			// id must be a String UID. Any other type fails this cast with ClassCastException,
			// which is not wrapped in SAException.
			String uid = (String) id;

			EntryHolder eh = readEntry(c, uid, className);

			return eh;

		} catch (SQLException e)
		{
			throw new SAException(e);
		} catch (IOException e)
		{
			throw new SAException(e);
		} catch (ClassNotFoundException e)
		{
			throw new SAException(e);
		}

	}

	/**get the spaceNumber of the adapted space from the NAMES table*/
	private int getSpaceNumber(Connection conn) throws SQLException, WarmInitFailedException{
		PreparedStatement statement = null;
		ResultSet rs = null;
		try{
			statement = conn.prepareStatement(
				"SELECT SPACE_NUMBER FROM JSPACES_1_0_NAMES " +
				" WHERE CONTAINER_ID = ? AND SPACE_NAME = ? "
			);
			statement.setString(1, m_containerId);
			statement.setString(2, m_spaceName);
			rs = statement.executeQuery();
			// If no row matches, SQLException is thrown. On success the number is also kept in
			// spaceNumber.
			if (rs.next()){
				int sn = rs.getInt("SPACE_NUMBER");
				this.spaceNumber = sn;
				return sn;
			}
			throw new SQLException(" Space number does not exist ");
		} finally{
			if (statement != null) statement.close();
			if (rs != null) rs.close();
		}
	}

	/** Initialize a connection for working with SAdapter and open it. */
	public ValueHolder initContext(ValueHolder holder) throws SAException 
    {
		try 
        {
			// create & init cach holder
			holder.extra = new ConnectionHolder();
			((ConnectionHolder)holder.extra).init(this);
			
			return holder;
		} 
        catch (SQLException e) 
		{
			throw new SAException(e);
		}
	}

	/** Close connection.  */
	public void closeContext(ValueHolder context) throws SAException 
    {
		try{
			ConnectionHolder extra = (ConnectionHolder) context.extra;
			
			// close iterators
			Vector iterators = extra.iterators;		
			if (!iterators.isEmpty()){
				// Each iterator is removed from the vector and waited on before the statements and
				// the connection below are closed. An interruption while waiting is rethrown as
				// SAException and leaves the rest open.
				for ( Enumeration enum1 = iterators.elements() ; enum1.hasMoreElements();){
					IJDBCStorageAdapterIterator itr = (IJDBCStorageAdapterIterator)enum1.nextElement();
					iterators.remove(itr);
					itr.waitForIterToClose();
				}
			}
			// Shared statements are closed first, then the per-class statements, and the
			// connection last.
			if (extra.expiryStatement != null)
				extra.expiryStatement.close();
			if (extra.deleteStatement != null)
				extra.deleteStatement.close();
			if (extra.selectStatement != null)
				extra.selectStatement.close();
			if (extra.deleteNotifyStatement != null)
				extra.deleteNotifyStatement.close();
			if (extra.updateExpiryStatement != null)
				extra.updateExpiryStatement.close();
			if (extra.readStatement != null)
				extra.readStatement.close();
			if (extra.writeXtnStatement != null)
				extra.writeXtnStatement.close();
			if (extra.lockStatement != null)
				extra.lockStatement.close();
			if (extra.insertNotifyStatement != null)
				extra.insertNotifyStatement.close();
			if (extra.countStatement != null)
				extra.countStatement.close();
			if (extra.maxStatement != null)
				extra.maxStatement.close();
			if (extra.insertStatement != null)
				extra.insertStatement.close();
			if (extra.nameStatement != null)
				extra.nameStatement.close();
			if (extra.keyStatement != null)
				extra.keyStatement.close();
			if (extra.ownerStatement != null)
				extra.ownerStatement.close();
			// close cached per-class statements
			if (extra.classStatements != null){
				for ( Enumeration enum1 = extra.classStatements.elements() ; enum1.hasMoreElements();)
					closeCacheStatements((ClassStatements)enum1.nextElement());
			}
			if (((ConnectionHolder)context.extra).connection != null)
				((ConnectionHolder)context.extra).connection.close();
			
		} catch (SQLException e){
			throw new SAException(e);
		} catch (InterruptedException e){
			throw new SAException(e);
		}
	}
	
	/**
	 * Each field is set to null after closing so the statement is not reused; a later use must
	 * prepare it again.
	 */
	private void closeCacheStatements(ClassStatements cs) throws SQLException{
		if (cs.selectStatement != null){
			cs.selectStatement.close();
			cs.selectStatement = null;
		}
		if (cs.readStatement != null){
			cs.readStatement.close();
			cs.readStatement = null;
		}		
		if (cs.insertNotifyStatement != null){
			cs.insertNotifyStatement.close();
			cs.insertNotifyStatement = null;
		}	
		if (cs.updateExpiryStatement != null){
			cs.updateExpiryStatement.close();
			cs.updateExpiryStatement = null;
		}
		if (cs.insertStatement != null){
			cs.insertStatement.close();
			cs.insertStatement = null;
		}
		if (cs.updateStatement != null){
			cs.updateStatement.close();
			cs.updateStatement = null;
		}
		if (cs.countStatement != null){
			cs.countStatement.close();
			cs.countStatement = null;
		}
		if (cs.deleteStatement != null){
			cs.deleteStatement.close();
			cs.deleteStatement = null;
		}		
		if (cs.deleteNotifyStatement != null){
			cs.deleteNotifyStatement.close();
			cs.deleteNotifyStatement = null;
		}
		if (cs.scanStatement != null){
			cs.scanStatement.close();
			cs.scanStatement = null;
		}
		if (cs.lockStatement != null){
			cs.lockStatement.close();
			cs.lockStatement = null;
		}
		if (cs.unlockStatement != null){
			cs.unlockStatement.close();
			cs.unlockStatement = null;
		}		
		if (cs.redoStatement != null){
			cs.redoStatement.close();
			cs.redoStatement = null;
		}	
	}

    /**
     * Sets the common entry columns on the statement.
     */
    private void setEntryParameters(
        ValueHolder     holder,
        PreparedStatement statement,
        EntryHolder     e) throws SQLException{            
        
        // Columns 2 and 3 are always written as NULL here; only UID, expiration, SCN, version and
        // order carry values.
        statement.setString(1, e.m_UID);
        statement.setNull(2, Types.VARCHAR);
        statement.setNull(3, Types.INTEGER);
        statement.setLong(4, e.m_ExpirationTime);
        statement.setLong(5, e.m_SCN);
        statement.setInt (6, e.m_VersionID);
        statement.setInt (7, e.m_Order);
    }
    
	/**
	 * Reads an entry from the Database, by its Uid
	 *
	 * @return deserialized Entry
	 *
	 * RETURN CODES:
	 * 1] null if object not found
	 *
	 * PARAMETERS:
	 * 1]String uid
	 **/
	private EntryHolder readEntry(ValueHolder holder, String uid, String className)
		throws ClassNotFoundException, SQLException, IOException {

		PreparedStatement 	statement 	= null;
        ResultSet    		result    	= null;

        try{
        	// The lookup always uses class id 1, so only the regular table of the class is read.
        	// Returns null when the class has no table or no row has the UID; only the first
        	// matching row is mapped.
        	ColumnInfo ci = (ColumnInfo) m_DirectoryHash.get(new DirectoryKey(className, 1));
				
		    if (ci == null)
		    	return null;
			
			String tn = ci.typeName;

            String sqlStatement;
            
            sqlStatement = new StringBuffer("SELECT * FROM ")
            		.append(tn)
            		.append(" WHERE UID_STR = ? ")
            		.toString();
           
    		// Extra info
    		Connection conn = ((ConnectionHolder)holder.extra).connection;

			// Prepared on every call and closed in finally, unlike the cached statements.
			statement = conn.prepareStatement(sqlStatement);
			
            statement.setString(1, uid);
			
			result = statement.executeQuery();

			// if nothing found, return null
			if (!(result.next())) 
				return null;
			
            return JdbcRowMapper.readEntry(this, result, className, m_Engine, m_DirectoryHash, m_XtnIdHashTable);
        }finally{
        	if (result != null)
        		result.close();
        	if (statement != null)
        		statement.close();
        }
	}
	
	/**
	 * register the Xtn-Class in the m_ClassesUnderXtnHash
	 */
	private void registerXtnClass(ValueHolder holder, ServerTransaction txn, DirectoryKey dk) throws SQLException {
		// The transaction must be in m_XtnHashTable, otherwise this throws NullPointerException.
		String xntUID = ((XtnEntry)m_XtnHashTable.get(txn)).m_UIDStr;
		// The unlocked check skips the lock in the common case. It is repeated under xtnLock so
		// that only one thread inserts the row and creates the vector. A transaction already
		// present is left as is, so dk is not added to its vector here.
		if ( !m_ClassesUnderXtnHash.containsKey(xntUID) ){
			synchronized(xtnLock){
				if ( !m_ClassesUnderXtnHash.containsKey(xntUID) ){
					insertClassUnderXtn(holder, xntUID, dk, 1);
					Vector<DirectoryKey> v = new Vector<DirectoryKey>();
					v.add(dk);
					m_ClassesUnderXtnHash.put(xntUID, v);
				}
			}
		}
	}

	private String buildSelectAllSql(ValueHolder aContext){
		// Selects every row of the notify null templates table, named by the prefix plus its class
		// name.
		return new StringBuffer().append("SELECT * FROM ").
						append( m_Prefix).append(m_constantStatements.classNameOfNotifyNullTemplates).toString();
	}
	
	/** Set parameters of a Template */
	private void setTemplateParameters(PreparedStatement statement, 
									   TemplateHolder t) 
		throws SQLException {
			statement.setString(1, t.m_UID);
			statement.setLong(2, t.m_ExpirationTime);
			statement.setLong(3, t.m_SCN);
			statement.setLong(4, t.m_EventId);
			statement.setLong(5, t.m_SequenceNumber);
			statement.setBytes(6, JdbcRowMapper.serialize(t.m_REListener));
			if (t.m_Handback != null)
				statement.setBytes(7, JdbcRowMapper.serialize(t.m_Handback));
			else
				statement.setNull(7, Types.VARBINARY);
			statement.setInt(8, t.m_NotifyType);
	}
		
	/** Builds the SELECT statement for a template search.
	 * 
	 * RETURN CODES:
	 * 1] SELECT statement
	 */
	public String searchEntry(ValueHolder  holder, TemplateHolder template, String className, 
							  long scn, long currTime, ColumnInfo ci) {
		
		// classTypes
		String[] classTypes = (m_Engine.getTypeEntry(className)).m_FieldsTypes;
		// fieldNames
		String[] fieldNames = ci.allowedValues;
		// fieldValues
		Object[] fieldValues = template.m_FieldsValues;
		// Stores the SQL Query
		StringBuffer searchStatement = new StringBuffer("SELECT * FROM ").append(ci.typeName); 	
		StringBuffer whereStatement = new StringBuffer();
		
		if (!template.m_IsNull){
			// k is the column index into fieldNames and can run ahead of the field index i,
			// because each field that is neither SQL-mapped nor an enum takes two columns: the
			// serialized value and its hash code. It advances for every field, null ones included.
			// Example: fields Integer, Object and String map to columns 0, 1–2 and 3, so the
			// String field is read at k = 3 while i = 2.
			int k = 0;		
			// pack WHERE statement
			for(int i = 0; i < fieldValues.length ; i++){
				if(fieldValues[i] != null ){
					if (whereStatement.length() > 0)
						whereStatement.append(" AND ");

				 if ( template.m_ExtendedMatchCodes == null ){
						 // entry does not have extended matchcodes
					 if ( ((JdbcRowMapper.sqlTypes.containsKey(classTypes[i]))) || (JdbcRowMapper.isEnumType(classTypes[i])) )
			        	 whereStatement.append(" ( ").append( new StringBuffer().append(identifierQuote).append(fieldNames[k]).append(identifierQuote).toString()).append( " = ? ) ");
					 else
			        	 whereStatement.append(" ( ").append( new StringBuffer().append(identifierQuote).append(fieldNames[k+1]).append(identifierQuote).toString()).append( " = ? ) ");
				 }else{
					 // Match codes 1 to 7 add a clause only for SQL-mapped or enum fields.
					 switch (template.m_ExtendedMatchCodes[i]){
					 	// EQUALS
					 	case 0:
					 		if ( ((JdbcRowMapper.sqlTypes.containsKey(classTypes[i]))) || (JdbcRowMapper.isEnumType(classTypes[i])) )
					        	 whereStatement.append(" ( ").append( new StringBuffer().append(identifierQuote).append(fieldNames[k]).append(identifierQuote).toString()).append( " = ? ) ");
							 else
					        	 whereStatement.append(" ( ").append( new StringBuffer().append(identifierQuote).append(fieldNames[k+1]).append(identifierQuote).toString()).append( " = ? ) ");
					 		break;

					 	// NOT_EQUALS
					 	case 1:
					 		if ( ((JdbcRowMapper.sqlTypes.containsKey(classTypes[i]))) || (JdbcRowMapper.isEnumType(classTypes[i])) )
						        	 whereStatement.append(" ( NOT ( ").append( new StringBuffer().append(identifierQuote).append(fieldNames[k]).append(identifierQuote).toString()).append( " = ? )) ");
					 		break;

					 	// GREATER_THAN
					 	case 2:
					 		if ( ((JdbcRowMapper.sqlTypes.containsKey(classTypes[i]))) || (JdbcRowMapper.isEnumType(classTypes[i])) )
					        	 whereStatement.append(" ( ").append( new StringBuffer().append(identifierQuote).append(fieldNames[k]).append(identifierQuote).toString()).append( " > ? ) ");
					 		break;

					 	// GREATER_EQUALS
					 	case 3:
					 		if ( ((JdbcRowMapper.sqlTypes.containsKey(classTypes[i]))) || (JdbcRowMapper.isEnumType(classTypes[i])) )
					        	 whereStatement.append(" ( ").append( new StringBuffer().append(identifierQuote).append(fieldNames[k]).append(identifierQuote).toString()).append( " >= ? ) ");
					 		break;

					 	// LESS_THAN
					 	case 4:
					 		if ( ((JdbcRowMapper.sqlTypes.containsKey(classTypes[i]))) || (JdbcRowMapper.isEnumType(classTypes[i])) )
					        	 whereStatement.append(" ( ").append( new StringBuffer().append(identifierQuote).append(fieldNames[k]).append(identifierQuote).toString()).append( " < ? ) ");
					 		break;

					 	// LESS_EQUALS
					 	case 5:
					 		if ( ((JdbcRowMapper.sqlTypes.containsKey(classTypes[i]))) || (JdbcRowMapper.isEnumType(classTypes[i])) )
					        	 whereStatement.append(" ( ").append( new StringBuffer().append(identifierQuote).append(fieldNames[k]).append(identifierQuote).toString()).append( " <= ? ) ");
					 		break;

					 	// IS_EQUALS with NULL
					 	case 6:
					 		if ( ((JdbcRowMapper.sqlTypes.containsKey(classTypes[i]))) || (JdbcRowMapper.isEnumType(classTypes[i])) )
					        	 whereStatement.append(" ( ").append( new StringBuffer().append(identifierQuote).append(fieldNames[k]).append(identifierQuote).toString()).append( " = NULL ) ");
					 		break;

					 	// NOT_EQUALS with NULL
					 	case 7:
					 		if ( ((JdbcRowMapper.sqlTypes.containsKey(classTypes[i]))) || (JdbcRowMapper.isEnumType(classTypes[i])) )
					        	 whereStatement.append("( NOT ( ").append( new StringBuffer().append(identifierQuote).append(fieldNames[k]).append(identifierQuote).toString()).append( " = NULL )) ");
					 		break;

					 		
						default: break;
					 }
				 }
				}
				// object fields take an extra column for the hash code
				if ( !(JdbcRowMapper.sqlTypes.containsKey(classTypes[i])) && !(JdbcRowMapper.isEnumType(classTypes[i])) )
					k++;
				k++;
			}// end for ...
			
		}// IF ( !IS_NULL ) ...
		// is SCN needed
		if (scn != 0l){
			if ( whereStatement.length() > 0 )
				whereStatement.append(" AND ");
			whereStatement.append(" SCN <= ? ");					
		}
			
		// is time relevant
		if (currTime != 0l){
			if ( whereStatement.length() > 0 )
				whereStatement.append(" AND ");
			whereStatement.append(" EXPIRATION_TIME >= ? ");		
		}
		// pack resulting SELECT statement
		searchStatement.append(" WHERE ");
		searchStatement.append(whereStatement.toString());
		// FIFO ordering is added only when the template asks for it and the class table has keys.
		if(template.m_FifoTemplate && ci.keys){
			searchStatement.append(m_constantStatements.orderByFifoString); 
		}
		
		return searchStatement.toString();
	}

	/** Inserts a template into the notify null templates table. */
	private void insertNotifyNullTemplate(ValueHolder holder, TemplateHolder template) throws SQLException{
		// Extra info
		ConnectionHolder extra = (ConnectionHolder) holder.extra;

		PreparedStatement statement;

		// Prepared once per connection and cached in the connection holder; closeContext closes
		// it. The parameter order matches setTemplateParameters.
		if (extra.insertNotifyStatement != null)
			statement = extra.insertNotifyStatement;
		else{
			String insertStatementString =
			" INSERT INTO " + m_Prefix
			+ m_constantStatements.insertNotifyNullTemplate;
			statement = extra.connection.prepareStatement(insertStatementString);
			extra.insertNotifyStatement = statement;
		}

		statement.setString(1, template.m_UID);
		statement.setLong(2, template.m_ExpirationTime);
		statement.setLong(3, template.m_SCN);
		statement.setLong(4, template.m_EventId);
		statement.setLong(5, template.m_SequenceNumber);
		statement.setBytes(6, JdbcRowMapper.serialize(template.m_REListener));
		// The handback is optional and stored as a typed NULL when absent; the listener is always
		// serialized.
		if (template.m_Handback != null)
			statement.setBytes(7, JdbcRowMapper.serialize(template.m_Handback));
		else
			statement.setNull(7, Types.VARBINARY);
		statement.setInt(8, template.m_NotifyType);
		statement.executeUpdate();
	}

	private int deleteNotifyTemplate(ValueHolder holder, TemplateHolder template) throws SQLException{
		PreparedStatement statement = null;
		
		// Extra info
		ConnectionHolder extra = (ConnectionHolder) holder.extra;
		
		if (extra.deleteNotifyStatement != null)
			statement = extra.deleteNotifyStatement;
		else{
			String deleteStatementString =
			"DELETE FROM " + m_Prefix
			+ m_constantStatements.classNameOfNotifyNullTemplates
			+" WHERE UID_STR = ? " ;
			statement = ((ConnectionHolder)holder.extra).connection.prepareStatement(deleteStatementString);
			extra.deleteNotifyStatement = statement;
		}

		statement.setString(1,template.m_UID);
		// Returns the number of rows deleted, 0 when no template has that UID.
		return statement.executeUpdate();				
		
	}
	
	private boolean isConsecutive(int tableIndex, int currentTableIndex)
	{
	    // True only when tableIndex is exactly one past currentTableIndex: 4 and 3 give true,
	    // while 5 and 3 or 3 and 3 give false.
	    if (tableIndex - currentTableIndex == 1)
		return true;
	    return false;
	}
	
	/** Construct SELECT statement without WHERE condition.
	 * 
	 * RETURN CODES:
	 * 1] SELECT statement
	 */
	private String buildSelectSql(ValueHolder  holder, ColumnInfo ci) {
		// Stores the SQL Query
		StringBuffer sql = new StringBuffer("SELECT * FROM ").append(ci.typeName);
		return sql.toString();
	}
    
	/**
	 * Sets value, depending on its class's name; other objects are stored
	 * serialized as a BLOB followed by their hash code.
	 * 
	 * PARAMETERS:
	 * 1] PreparedStatement pS
	 * 2] Object value  - java type
	 * 3] int fieldNo
	 * 4] String className
	 *
	 * @return number of parameters set
	 */
	private int setTypedParameter(PreparedStatement pS, Object value, int fieldNo, String className) 
		throws SQLException {

	    try
	    {
	     if (value == null){
			 if ( className.equals( "java.lang.Boolean" ) )
			 	pS.setNull(fieldNo, Types.BIT);
			 else if ( className.equals( "java.lang.Byte" ) )
			 	pS.setNull(fieldNo, Types.TINYINT);
			 else if ( className.equals( "java.lang.Character" ) )
			 	pS.setNull(fieldNo, Types.CHAR);
			 else if ( className.equals( "java.lang.Integer" ) )
			 	pS.setNull(fieldNo, Types.INTEGER);
			 else if ( className.equals( "java.lang.Long" ) )
			 	pS.setNull(fieldNo, Types.BIGINT);
			 else if ( className.equals( "java.lang.Float" ) )
			 	pS.setNull(fieldNo, Types.REAL);
			 else if ( className.equals( "java.lang.Double" ) )
			 	pS.setNull(fieldNo, Types.DOUBLE);
			 else if ( className.equals( "java.lang.Short" ) )
			 	pS.setNull(fieldNo, Types.SMALLINT);
			 else if ( className.equals( "java.lang.String" ) )
			 	pS.setNull(fieldNo, Types.VARCHAR);
			 else if ( JdbcRowMapper.isEnumType(className ) )
			 	pS.setNull(fieldNo, Types.VARCHAR);
			 else{
			 	// NULL BLOB
			 	pS.setNull(fieldNo, Types.VARBINARY);
			 	// A null object still fills both columns, so an object field always consumes 2
			 	// parameters.
			 	pS.setNull(fieldNo + 1,Types.INTEGER);
			 	return 2;
			 }
		     return 1;
		 }

	     // Character is bound as a one-character string and an enum by toString(); both go into
	     // text columns, matching the VARCHAR used for their nulls.
	     if ( className.equals( "java.lang.Boolean" ) )
	     	pS.setBoolean(fieldNo, (Boolean) value);
	     else if ( className.equals( "java.lang.Byte" ) )
	     	pS.setByte(fieldNo, (Byte) value);
	     else if ( className.equals( "java.lang.Character" ) )
	     	pS.setString(fieldNo, ((Character) value).toString());
	     else if ( className.equals( "java.lang.Integer" ) )
	     	pS.setInt(fieldNo, (Integer) value);
	     else if ( className.equals( "java.lang.Long" ) )
	     	pS.setLong(fieldNo, (Long) value);
	     else if ( className.equals( "java.lang.Float" ) )
	     	pS.setFloat(fieldNo, (Float) value);
	     else if ( className.equals( "java.lang.Double" ) )
	     	pS.setDouble(fieldNo, (Double) value);
	     else if ( className.equals( "java.lang.Short" ) )
	     	pS.setShort(fieldNo, (Short) value);
	     else if ( className.equals( "java.lang.String" ) )
	     	pS.setString(fieldNo, (String) value);
	     else if ( JdbcRowMapper.isEnumType(className ) )
	     	pS.setString(fieldNo, value.toString());
	     else{
            // An object field takes two parameters: the serialized bytes at fieldNo and the hash
            // code at fieldNo + 1, which searchEntry matches against. Callers advance their
            // parameter index by the returned count.
            lobHandler.setBlobAsBytes(pS, fieldNo, JdbcRowMapper.serialize (value));
                pS.setInt(fieldNo + 1, value.hashCode());
            return 2;
	     }
	     return 1;

	    }
	    catch (Exception ex)
	    {
	        if (logger.isLoggable(Level.SEVERE))
				logger.log(Level.SEVERE,"Internal Error",ex);

	        // Any failure is logged and rethrown as SQLException with the original cause. This
	        // includes a ClassCastException when value does not match className, or a
	        // serialization error.
	        SQLException sqlEx = new SQLException(ex.getMessage());
		    sqlEx.initCause(ex);
		    throw sqlEx;
	    }
	}	

    /**
	 * Allocates the next class number for the given class and records it
	 * in the class number table.
	 */
	private int allocateClassNumber(ValueHolder holder, String className)  throws SQLException
	{
	    int classNumber = 1;

	    ResultSet rsSP = null;
	    PreparedStatement pS = null;
	    PreparedStatement pS1 = null;


	    // The lock spans both the read of the maximum and the insert, so two callers on this
	    // adapter cannot take the same number. It covers only this object.
	    synchronized(this)
	    {
    	    try
    		{
    	        pS = ((ConnectionHolder)holder.extra).connection.prepareStatement(
        			    new StringBuffer().append("SELECT MAX(CLASS_NUMBER) FROM ")
        			    .append(m_Prefix)
        			    .append("CLASS_NUMBER")
    			       .toString()
        	    );

    	        rsSP = pS.executeQuery();

    	        // MAX over an empty table yields one row holding SQL NULL, which getInt reads as
    	        // 0, so the first number is 1. With a current maximum of 7, the next number is 8.
    	        if (rsSP.next())
    	        {
    	            classNumber = rsSP.getInt(1);
    		    classNumber++;
    	        }
                
    			rsSP.close();        
    	        rsSP = null;

                pS.close();
                pS = null;

    	        pS1 = ((ConnectionHolder)holder.extra).connection.prepareStatement(
        			    new StringBuffer().append("INSERT INTO ")
        			    .append( m_Prefix)
        			    .append(m_constantStatements.insertToClassNumberTable)
    			       .toString()
        	    );

        	    pS1.setString(1, className);
        	    pS1.setInt(2, classNumber);
            	pS1.executeUpdate();

    		}
    	    catch (SQLException e)
    		{
    	        throw e;
    		}
    	    finally
    		{
    	        if (rsSP != null) rsSP.close();
    	        if (pS != null) pS.close();
    	        if (pS1 != null) pS1.close();

    		}
		}
		
		return classNumber;
	}

	/** Construct SQL INSERT statement for a notify template of the given class.
	 *
	 * RETURN CODES:
	 * 1] String SQL INSERT statement
	 *
	 * PARAMETERS:
	 * 1] DirectoryKey directoryKey
	 */
	private String buildInsertNotifyTemplateSql(DirectoryKey dk, TemplateHolder t)
	{
	    StringBuffer insertStatement = new StringBuffer();

		// dk must be in m_DirectoryHash, otherwise tempci is null and this throws
		// NullPointerException.
		ColumnInfo tempci = (ColumnInfo) m_DirectoryHash.get(dk);

		String[] allowedValues = tempci.allowedValues;

		// Stores the columns to insert
		String namesValues = "";

		StringBuffer columnNames = new StringBuffer();

		int tn = m_constantStatements.getNotifyTemplateArgumentsNum;
		
		// Each column name gets a leading comma because it follows the fixed column list from
		// insertToNotifyTemplateTable. With no allowed values nothing is added.
		if ( allowedValues.length != 0 ){
		    for (int i=0; i<allowedValues.length; i++)
		    {
			columnNames.append(",").append( new StringBuffer().append(identifierQuote).append(allowedValues[i]).append(identifierQuote).toString()) ;
		    }
		    namesValues = columnNames.toString();
		}
		
		// The value list is sized for the fixed arguments plus one per class column; for example,
		// 8 fixed arguments and 3 columns give 11.
		String valuesString = isConsecutiveCount(tn + allowedValues.length);
		// compose INSERT INTO statement	    
		insertStatement
		    .append("INSERT INTO ")
		    .append(getTableName(dk))
		    .append( m_constantStatements.insertToNotifyTemplateTable)
		    .append(namesValues)
		    .append(" ) VALUES ( ")
		    .append(valuesString)
		    .append(" ) ");

		return insertStatement.toString();
	    }//end of method


}
