/*
 * Adds indexes to a table by rebuilding it. validateQuery first makes sure the table's
 * BasicTypeInfo is in the shared tableInfos cache, loading it from the space if needed.
 * executeOnSpace then drops the table and creates it again with the same columns plus the
 * requested indexes. Finally it replaces the cached type info with a fresh copy read from the
 * space.
 */
package com.torvelio.jdbc;

import com.torvelio.core.IJSpace;
import com.torvelio.core.client.BasicTypeInfo;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.transaction.Transaction;

public class AlterTableQuery
    implements Query
{
    private String tableName;
    /**
     * Column names to index, matched case-sensitively against the table's field names; names with
     * no matching field are ignored.
     */
    private String[] indices;

    private static final Logger _logger = Logger.getLogger("com.mileren.query");
    
    /** 
     * Alters the table in the space by dropping it and recreating it with the added indices 
     */
    public ResponsePacket executeOnSpace(IJSpace space, 
                                         Transaction txn, 
                                         Hashtable<String, BasicTypeInfo> tableInfos) 
        throws SQLException
    {
        ResponsePacket packet = null;

        try 
        {
            // This relies on validateQuery having cached the table; a missing entry leads to a
            // NullPointerException below, which surfaces as the "Can't alter table" SQLException.
            BasicTypeInfo info = tableInfos.get(tableName);
            DropTableQuery drop = new DropTableQuery();
            drop.setTableName(tableName);
            CreateTableQuery create = new CreateTableQuery();
            create.setTableName(tableName);
            create.setColumnNames(info.m_FieldsNames);
            create.setColumnTypes(info.m_FieldsTypes);
            // This is the cached info's own array, so the flags are set in place and stay set even
            // if the rebuild fails later. Existing indexes are kept: for fields a, b, c with b
            // indexed and indices {"c"}, the flags become false, true, true.
            boolean[] originalIndices = info.m_IndexedFields;
            for (int i=0; i < indices.length; i++)
            {
                for (int j=0; j < info.m_FieldsNames.length; j++)
                {
                    if (info.m_FieldsNames[j].equals(indices[i]))
                    {
                        originalIndices[j] = true;
                        break;
                    }
                }
            }
            
            // The drop runs before the create under the same transaction because both use the same
            // table name; the drop's response is overwritten.
            packet = drop.executeOnSpace(space, txn, tableInfos);

            create.setIndices(originalIndices);
            packet = create.executeOnSpace(space, txn, tableInfos);

            // Refresh class info
            BasicTypeInfo newInfo = SQLUtil.getClassTypeInfo(space, tableName);
            // Replaces the cached entry so that later queries see the recreated table.
            tableInfos.put(tableName, newInfo);
            
            return packet;
        } 
        catch (Exception e)
        {
            if (_logger.isLoggable(Level.SEVERE)) 
            {
                _logger.log(Level.SEVERE, e.getMessage(), e);
            }
            // Every failure is logged and rethrown with SQL state GSP and code -101, keeping the
            // original exception as its cause.
            SQLException se = new SQLException("Can't alter table", "GSP", -101);
            se.initCause(e);

            throw se;
        }
    }

    public void validateQuery(IJSpace space, 
                              Hashtable<String, BasicTypeInfo> tableInfos) 
        throws SQLException
    {
        try 
        {
            BasicTypeInfo info = tableInfos.get(tableName);
            
            if (info == null) 
            { 
                // On a cache miss the info is loaded from the space, and only a non-null result is
                // cached.
                info = SQLUtil.getClassTypeInfo(space, tableName);
                if (info != null)
                {
                    tableInfos.put(tableName, info);
                }
            }

            if (info == null) 
            { 
                throw new SQLException("Table [" + tableName + "] does not exist", "GSP", -102); 
            }
        } 
        catch (RemoteException re) 
        {
            // Remote failures during the lookup get code -106, kept apart from -102 for a missing
            // table.
            throw new SQLException("RemoteException occurred+\n" +
                                   re.getMessage(), "GSP", -106); 
        }
    }

    /** 
     * Sets the name of the table to be altered by this AlterTableQuery.
     */
    public void setTableName(String table) 
    {
        tableName = table;
    }

    /** 
     * The session is not used by this query. 
     */
    public void setSession(SocketSession session) {}
	
    public void setIndices(String[] indices)
    {
        this.indices = indices;
    }

    public boolean isPrepared() {
  	    return false;  //Always false
   	}	

    /** 
     * This method does nothing here. 
     */
    public void build(Hashtable<String, BasicTypeInfo> tableInfos) throws SQLException {}
}
