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

/**
 * Holds all the information for <code>DROP TABLE</code>
 */

public class DropTableQuery implements Query {
	
    
    /** Table name to drop */
    private String tableName;
    private static final Logger logger = Logger.getLogger("com.mileren.persistent");
		
	/**
	 * drops the table
     * @param js JSpace to operate on
     * @param tr Transaction
     */
    public ResponsePacket executeOnSpace(IJSpace js, Transaction tr, Hashtable tableInfos) {
		
		// The cache entry is removed only after dropClass returns. On failure the cache is
		// untouched and the packet carries error -107.
		ResponsePacket resPacket = new ResponsePacket();
				
		try	{
			
			js.dropClass(tableName);
			tableInfos.remove(tableName);
			resPacket.setIntResult(0);			
		} 
        catch (Exception e)	{
			if (logger.isLoggable(Level.SEVERE))
				logger.log(Level.SEVERE,e.getMessage(),e);
			resPacket.setException(new SQLException(
					 "Failed to drop table\n"+e.getMessage(),"GSP",
					-107));	
		}	
		return resPacket;		
	}
	
	/**
	 * @see Query#validateQuery(IJSpace, Hashtable)  
     */
    public void validateQuery(IJSpace space, Hashtable tableInfos) throws SQLException {
        
        // Looks in the space only when the table is not cached. If found, it is cached for later
        // queries.
        try {
            // checking if table exists
            if( (BasicTypeInfo)tableInfos.get(tableName) == null)
            {   // checking in space table list, otherwise
                // there is no such table
                BasicTypeInfo tableData = ((IRemoteJSpaceAdmin)(space.getAdmin())).getClassTypeInfo(tableName);
                if (tableData == null)
                {
                    throw new SQLException("Table ["+tableName+"] does not exist. nothing to drop!",
                            "GSP", -102);
                }
                else
                {
                    tableInfos.put(tableName,tableData);                    
                }
            }
			return;       
        } catch (RemoteException e) {
            throw new SQLException(
                    "Remote Exception occurred at DropTableQuery"
                    ,"GSP", -106);
        }
	}

    
    public void setSession(SocketSession session)  {			
	}
    
    /**
     * @param string Table name to drop
     */
    public void setTableName(String string) {
        tableName = string;
    }
}
