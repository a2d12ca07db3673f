/*
 * Adds indexes to an existing table by dropping its space class and recreating it with the same
 * field names and types and an extended array of index flags. validateQuery is meant to run first,
 * because it puts the table's type info into tableInfos. executeOnSpace reads that entry with no
 * fallback, so a missing entry ends in an exception that is reported as -101. After a recreation
 * that throws nothing, fresh type info read from the space replaces the cached entry.
 */
package com.torvelio.jdbc;

import com.torvelio.core.IJSpace;
import com.torvelio.core.admin.IRemoteJSpaceAdmin;
import com.torvelio.core.client.BasicTypeInfo;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.transaction.Transaction;

public class AlterTableQuery  implements Query{
	
	private String tableName;
	private String[] indices ;
	private static Logger logger = Logger.getLogger("com.mileren.persistent");
	public ResponsePacket executeOnSpace(IJSpace space, Transaction tx, Hashtable tableInfos)
	{
		ResponsePacket resPacket = null;
		try
		{
			BasicTypeInfo tableData = (BasicTypeInfo)tableInfos.get(tableName);
			DropTableQuery dropQuery = new DropTableQuery();
			dropQuery.setTableName(this.tableName);
			CreateTableQuery createQuery = new CreateTableQuery();
			createQuery.setTableName(this.tableName); 
			createQuery.setColumnNames(tableData.m_FieldsNames);
			createQuery.setColumnTypes(tableData.m_FieldsTypes);															
			// This is the cached info's own array, so setting flags here also changes the
			// BasicTypeInfo held in tableInfos.
			boolean[] indexes = tableData.m_IndexedFields;
			for (int i=0;i<indices.length;i++)
			{
				for(int j = 0; j <tableData.m_FieldsNames.length;j++)
				{
					// Names match case-sensitively, and a requested index that matches no field is
					// ignored.
					if (tableData.m_FieldsNames[j].equals(indices[i]) )
					{
						indexes[j] = true;
						break;
					}
				}
			}
			// The drop removes the table from tableInfos. If the drop fails, its packet carrying
			// the -107 error is returned and no create is attempted.
			resPacket = dropQuery.executeOnSpace(space, tx, tableInfos);
			if (resPacket.getException() != null)
			{
				return resPacket;
			}
			else
			{
				createQuery.setIndices(indexes);
				resPacket = createQuery.executeOnSpace(space, tx, tableInfos);
			}
            // Re-reading the type info from the space caches it as the space now holds it after
            // the create.
            BasicTypeInfo typeInfo = ((IRemoteJSpaceAdmin)(space.getAdmin())).getClassTypeInfo(tableName);
            tableInfos.put(tableName,typeInfo);
		}
		catch (Exception e)
		{
			if (logger.isLoggable(Level.SEVERE))
				logger.log(Level.SEVERE,e.getMessage(),e);
			// the failure may happen before any packet was created
			if (resPacket == null)
				resPacket = new ResponsePacket();
			resPacket.setException(
                        new SQLException("Can't alter table "+e.getMessage(),"GSP", 
                        		-101));			
		}	
		return resPacket;
	}

	public void setSession(SocketSession session) {
	}

	/**
	 * Looks up the table in tableInfos, and otherwise asks the space admin and caches what it
	 * finds. Throws -102 if neither has the table and -106 if the space cannot be reached.
	 */
	public void validateQuery(IJSpace js, Hashtable tableInfos) throws SQLException{
        try
        {
            // checking if table already exist
            BasicTypeInfo tableData = (BasicTypeInfo)tableInfos.get(tableName);
            if(tableData == null)
            {   // checking in js table list, otherwise
                // there is no such table
                tableData = ((IRemoteJSpaceAdmin)(js.getAdmin())).getClassTypeInfo(tableName);
                if (tableData != null)
                {	tableInfos.put(tableName,tableData); }   
            }
            if(tableData == null)
            {
                throw new SQLException("Table ["+tableName+"] does not exist",
						"GSP", -102); 
            }
			return;       
        }
        catch (RemoteException e)
        {
            throw new SQLException("RemoteException occurred+\n"+e.getMessage()
            		,"GSP", -106);
        }
	}        

    public void setTableName(String tblName)	{    this.tableName = tblName;    }
	
	public void setIndices(String[] indices)
	{
		this.indices = indices;
	}
}
