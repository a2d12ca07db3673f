package com.torvelio.sadapter.GenericJDBC;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;

public interface IComplexColumns
{
	/**
	 * Values for the tableType argument of newTableColumn and newColumnValue, telling the handler
	 * whether it is called before or after the operation.
	 */
	public static int CALLMODE_BEFORE_OPERATION = 0;
	public static int CALLMODE_AFTER_OPERATION = 1;
	
	/**
	 * initParam is the optional ComplexColumnsHandlerParam setting. initMode is the storage
	 * adapter's init mode: 1 COLD, 2 WARM, 3 DESTROY. complexColumnAttrs is null unless initMode
	 * is WARM and a stored type has complex columns. Returns the class names the handler accepts.
	 * SQLException propagates to the caller.
	 */
	abstract public String[] init(JDBCStorageAdapter sa, String initParam, int initMode, ComplexColumnAttributes[] complexColumnAttrs, 
								  HashMap<Integer, String> JDBCToDB, String containerName, String spaceName, ConstantStatements constStatements) throws SQLException;
	
	/**
	 * Add a new column to the JSpace table
	 */
	abstract public ComplexColumnAttributes newTableColumn(Connection con, ComplexColumnAttributes complexColumnAttrs, int tableType) throws SQLException;
	
	/**
	 * Add/Update the new-column/row
	 */
	abstract public String newColumnValue(Connection con, ComplexColumnAttributes CCI, String uid, Object ObjColumn, int tableType, boolean initUpdate) throws SQLException;
	
	/**
	 * Delete the new-column/row 
	 */
	abstract public void deleteColumnValue(Connection con, ComplexColumnAttributes CCI, String uid) throws SQLException;
	
	/** Releases resources held by this handler */
	abstract public void close() throws SQLException;
}
