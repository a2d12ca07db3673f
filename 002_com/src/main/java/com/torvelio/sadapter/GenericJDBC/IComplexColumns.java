package com.torvelio.sadapter.GenericJDBC;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;

public interface IComplexColumns
{
	/**
	 * Values for the callerMode argument of init, telling the handler whether it is called before
	 * or after the operation.
	 */
	public static int CALLMODE_BEFORE_OPERATION = 0;
	public static int CALLMODE_AFTER_OPERATION = 1;
	
	/**
	 * callerMode is expected to be one of the CALLMODE constants above. SQLException propagates to
	 * the caller.
	 */
	abstract public String[] init(JDBCStorageAdapter sa, String filePath, int callerMode, ComplexColumnAttributes[] complexColumnAttrs, 
								  HashMap<Integer, String> JDBCToDB, String binaryType, String longBinary, ConstantStatements constStatements) throws SQLException;
	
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
