/*
 * Runs a parsed UPDATE against the space and reports how many entries it changed. validateQuery
 * checks the statement's shape and column names first; executeOnSpace then fills in prepared
 * values, reads the rows to change (the one entry with the given UID, or all rows of the table
 * through readRows), casts each new value to its field type and writes every entry back with
 * space.update. Failures travel back inside the ResponsePacket rather than being thrown.
 */
package com.torvelio.jdbc;

import com.torvelio.core.IJSpace;
import com.torvelio.core.client.BasicTypeInfo;
import com.torvelio.core.client.ExternalEntry;

import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.transaction.Transaction;

/**
 * UPDATE table SET column = value, ... [WHERE ...], or UPDATE BY UID SET ROWID = 'uid', column =
 * value, ...: the matching entries get the new values and are updated in the space. When the SET
 * list starts with ROWID, its value is the UID of the one entry to update. '?' values in the SET
 * list come first among the prepared values, in order.
 */
public class UpdateQuery extends AbstractDMLQuery {

	private boolean byUid = false;
	/**
	 * One value per SET column in column order, with the UID in front when the statement names
	 * one; a null slot is filled from the prepared values at execution.
	 */
	private Object[] updatedValues = null;
	private static Logger logger = Logger.getLogger("com.mileren.persistent");

	public void setByUid(boolean byUid) {
		this.byUid = byUid;
	}

	public boolean isByUid() {
		return byUid;
	}

	public void setUpdatedValues(Object[] updatedValues) {
		this.updatedValues = updatedValues;
	}

	public Object[] getUpdatedValues() {
		return updatedValues;
	}

	private int columnCount() {
		return queryColumns == null ? 0 : queryColumns.size();
	}

	/** True when the first value is the UID of the entry to update. */
	private boolean hasUidValue() {
		// Example: two SET columns with three values means values[0] is the UID and values[1] and
		// values[2] belong to the columns.
		return updatedValues != null && updatedValues.length == columnCount() + 1;
	}

	public void validateQuery(IJSpace space, Hashtable tableInfos) throws SQLException {
		setTableInfos(tableInfos);
		if (byUid && !hasUidValue())
			throw new SQLException("UPDATE BY UID needs the UID as first value", "GSP", -129);
		// Without a table name no column is checked.
		if (tableName == null)
			return;
		BasicTypeInfo bti = loadTableInfo(space, tableInfos, tableName);
		for (int i = 0; i < columnCount(); i++)
			if (fieldIndex(bti.m_FieldsNames, (String) queryColumns.get(i)) < 0)
				throw new SQLException("Column [" + queryColumns.get(i) + "] does not exist in table ["
									   + tableName + "]", "GSP", -113);
	}

	public ResponsePacket executeOnSpace(IJSpace space, Transaction txn, Hashtable tableInfos) {
		ResponsePacket packet = new ResponsePacket();
		try {
			setTableInfos(tableInfos);
			// Copied so that filling placeholders does not change updatedValues, which clone()
			// shares between queries.
			Object[] values = updatedValues.clone();
			if (isPrepared && preparedValues != null && !isTemplatePrepared()) {
				int next = 0;
				// Null slots take the prepared values in order: values [null, 'x', null] with
				// prepared values [1, 2] become [1, 'x', 2]; surplus prepared values are left
				// over.
				for (int i = 0; i < values.length && next < preparedValues.length; i++)
					if (values[i] == null)
						values[i] = preparedValues[next++];
			}
			int first = hasUidValue() ? 1 : 0;
			ExternalEntrySet rows;
			if (first == 1) {
				ExternalEntry template = ExternalEntryPool.getExternalEntry((String) values[0]);
				template.setClassName(tableName);
				rows = readTemplate(template, space, txn);
				// The template goes back to the pool once the matching rows have been read.
				ExternalEntryPool.release(template);
			} else {
				loadTableInfo(space, tableInfos, tableName);
				rows = readRows(new String[]{tableName}, space, txn);
			}
			int count = 0;
			for (Iterator it = rows.iterator(); it.hasNext();) {
				ExternalEntry entry = (ExternalEntry) it.next();
				BasicTypeInfo bti = loadTableInfo(space, tableInfos, entry.m_ClassName);
				String[] names = entry.m_FieldsNames != null ? entry.m_FieldsNames : bti.m_FieldsNames;
				for (int c = 0; c < columnCount(); c++) {
					String column = (String) queryColumns.get(c);
					// f indexes the entry's own field values, b the type description used for
					// casting; both names must exist or the statement fails with -113.
					int f = fieldIndex(names, column);
					int b = fieldIndex(bti.m_FieldsNames, column);
					if (f < 0 || b < 0)
						throw new SQLException("Column [" + column + "] does not exist in table ["
											   + entry.m_ClassName + "]", "GSP", -113);
					// The value for column c sits at first + c, skipping the UID when there is
					// one.
					entry.m_FieldsValues[f] = SQLUtil.cast(bti, bti.m_FieldsNames[b], values[first + c]);
				}
				space.update(entry, txn, QPConstants.SPACE_WRITE_LEASE, 0);
				count++;
			}
			packet.setIntResult(count);
		} catch (SQLException e) {
			packet.setException(e);
		} catch (Exception e) {
			if (logger.isLoggable(Level.SEVERE))
				logger.log(Level.SEVERE, e.getMessage(), e);
			// Any other failure becomes an SQLException with code -124 holding the original as its
			// cause.
			SQLException se = new SQLException("Failed to update [" + tableName + "]: " + e.getMessage(), "GSP", -124);
			se.initCause(e);
			packet.setException(se);
		}
		return packet;
	}

	public Object clone() {
		UpdateQuery q = new UpdateQuery();
		copyStateTo(q);
		q.byUid = byUid;
		// The values array is shared, not copied; executeOnSpace clones it before changing it.
		q.updatedValues = updatedValues;
		return q;
	}
}
