/*
 * Defines a table as a space class. validateQuery first rejects a table already known in the cache
 * or the space, and a column list without matching types. executeOnSpace then hands an empty entry
 * of that class to space.snapshot. The setters must fill the fields before either call, and
 * executeOnSpace relies on validateQuery having checked the column arrays.
 */
package com.torvelio.jdbc;

import com.torvelio.core.IJSpace;
import com.torvelio.core.client.ExternalEntry;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.transaction.Transaction;

/**
 * Holds all the information for <code>CREATE TABLE</code>: the class is introduced to the space
 * with the given fields, their Java types and the indexed fields.
 */
public class CreateTableQuery implements Query {

	private String tableName;
	private String[] columnNames;
	private String[] columnTypes;
	private boolean[] indices;
	private static final Logger logger = Logger.getLogger("com.mileren.persistent");

	public ResponsePacket executeOnSpace(IJSpace space, Transaction txn, Hashtable tableInfos) {
		ResponsePacket resPacket = new ResponsePacket();
		try {
			// One null value per column: only the class name, field names, types and index flags
			// describe the table.
			ExternalEntry entry = new ExternalEntry(tableName, new Object[columnNames.length], columnNames);
			entry.m_FieldsTypes = columnTypes;
			if (indices != null)
				entry.setIndexIndicators(indices);
			space.snapshot(entry);
			// Drops any cached type info for the table, so later queries reload the new definition
			// from the space.
			tableInfos.remove(tableName);
			resPacket.setIntResult(0);
		} catch (Exception e) {
			if (logger.isLoggable(Level.SEVERE))
				logger.log(Level.SEVERE, e.getMessage(), e);
			resPacket.setException(new SQLException("Failed to create table\n" + e.getMessage(), "GSP", -108));
		}
		return resPacket;
	}

	/**
	 * The table must not exist yet.
	 */
	public void validateQuery(IJSpace space, Hashtable tableInfos) throws SQLException {
		try {
			// The cache is checked first, so a table already loaded in this cache is found without
			// a remote call.
			if (tableInfos.get(tableName) != null || SQLUtil.getClassTypeInfo(space, tableName) != null)
				throw new SQLException("Table [" + tableName + "] already exists", "GSP", -103);
		} catch (RemoteException e) {
			throw new SQLException("Remote Exception occurred at CreateTableQuery", "GSP", -106);
		}
		// Checked after the existence test, so a duplicate table reports -103 even when its
		// columns are also wrong.
		if (columnNames == null || columnTypes == null || columnNames.length != columnTypes.length)
			throw new SQLException("Each column needs a type", "GSP", -104);
	}

	public void setSession(SocketSession session) {
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getTableName() {
		return tableName;
	}

	public void setColumnNames(String[] columnNames) {
		this.columnNames = columnNames;
	}

	public void setColumnTypes(String[] columnTypes) {
		this.columnTypes = columnTypes;
	}

	public void setIndices(boolean[] indices) {
		this.indices = indices;
	}
}
