/*
 * Writes new entries for a table. validateQuery loads the table's type info, checks the named
 * columns and the value count, and validates a nested SELECT. executeOnSpace then builds one row
 * from the VALUES list, or one row per selected result, and passes each row to write. write places
 * the values by column name or position, casts them to the field types and writes the entry. The
 * packet's int result is the number of entries written.
 */
package com.torvelio.jdbc;

import com.torvelio.core.IJSpace;
import com.torvelio.core.client.BasicTypeInfo;
import com.torvelio.core.client.ExternalEntry;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.transaction.Transaction;

/**
 * INSERT INTO table [(columns)] VALUES (...) or INSERT INTO table [(columns)] SELECT ...
 * Each row is written to the space as an entry of the table's class; columns not listed stay
 * null. Without a column list the values follow the class's fields in order. '?' values are
 * taken from the prepared values in the order of the placeholders.
 */
public class InsertQuery extends AbstractDMLQuery {

	private List values = null;
	private SelectQuery query = null;
	private static Logger logger = Logger.getLogger("com.mileren.persistent");

	public void setValues(List values) {
		this.values = values;
	}

	public List getValues() {
		return values;
	}

	public void setQuery(SelectQuery query) {
		this.query = query;
	}

	public SelectQuery getQuery() {
		return query;
	}

	public void validateQuery(IJSpace space, Hashtable tableInfos) throws SQLException {
		setTableInfos(tableInfos);
		BasicTypeInfo bti = loadTableInfo(space, tableInfos, tableName);
		if (queryColumns != null)
			for (int i = 0; i < queryColumns.size(); i++)
				if (fieldIndex(bti.m_FieldsNames, (String) queryColumns.get(i)) < 0)
					throw new SQLException("Column [" + queryColumns.get(i) + "] does not exist in table ["
										   + tableName + "]", "GSP", -113);
		if (values != null) {
			// With a column list the values must match it; otherwise there must be one value per
			// field, so (1, 'a') against three fields fails with -126.
			int expected = queryColumns != null ? queryColumns.size() : bti.m_FieldsNames.length;
			if (values.size() != expected)
				throw new SQLException("Number of values [" + values.size() + "] differs from the number of columns ["
									   + expected + "]", "GSP", -126);
		}
		if (query != null)
			query.validateQuery(space, tableInfos);
	}

	public ResponsePacket executeOnSpace(IJSpace space, Transaction txn, Hashtable tableInfos) {
		ResponsePacket packet = new ResponsePacket();
		try {
			setTableInfos(tableInfos);
			BasicTypeInfo bti = loadTableInfo(space, tableInfos, tableName);
			int count = 0;
			if (query != null) {
				// The nested select must return its rows as field arrays and must see the same '?'
				// values as this insert.
				query.setConvertResultToArray(true);
				query.setPreparedValues(preparedValues);
				ResponsePacket selected = query.executeOnSpace(space, txn, tableInfos);
				// A failed select is returned as it is, so its own error code reaches the caller
				// and nothing is written.
				if (selected.getException() != null)
					return selected;
				Object[][] rows = selected.getResultEntry() == null ? null : selected.getResultEntry().getFieldValues();
				if (rows != null)
					for (int i = 0; i < rows.length; i++)
						count += write(bti, rows[i], space, txn);
			} else {
				// toArray gives a new array, so filling placeholders never changes the parsed
				// values list.
				Object[] row = values.toArray();
				if (isPrepared && preparedValues != null) {
					int next = 0;
					// Each null slot takes the next prepared value, left to right: values (null,
					// 'x', null) with prepared values 1 and 2 become (1, 'x', 2).
					for (int i = 0; i < row.length && next < preparedValues.length; i++)
						if (row[i] == null)
							row[i] = preparedValues[next++];
				}
				count += write(bti, row, space, txn);
			}
			packet.setIntResult(count);
		} catch (SQLException e) {
			packet.setException(e);
		} catch (Exception e) {
			if (logger.isLoggable(Level.SEVERE))
				logger.log(Level.SEVERE, e.getMessage(), e);
			SQLException se = new SQLException("Failed to insert into [" + tableName + "]: " + e.getMessage(), "GSP", -127);
			se.initCause(e);
			packet.setException(se);
		}
		return packet;
	}

	private int write(BasicTypeInfo bti, Object[] row, IJSpace space, Transaction txn) throws Exception {
		String[] fields = bti.m_FieldsNames;
		Object[] entryValues = new Object[fields.length];
		for (int i = 0; i < row.length; i++) {
			// Fields (id, name, age) with columns (age, id) and row (30, 7) give entry values (7,
			// null, 30); without a column list, value i goes to field i.
			int f = queryColumns != null ? fieldIndex(fields, (String) queryColumns.get(i)) : i;
			if (f < 0 || f >= fields.length)
				throw new SQLException("Too many values for table [" + tableName + "]", "GSP", -126);
			entryValues[f] = SQLUtil.cast(bti, fields[f], row[i]);
		}
		ExternalEntry entry = new ExternalEntry(tableName, entryValues, fields);
		entry.m_FieldsTypes = bti.m_FieldsTypes;
		space.write(entry, txn, QPConstants.SPACE_WRITE_LEASE);
		return 1;
	}

	public Object clone() {
		InsertQuery q = new InsertQuery();
		copyStateTo(q);
		// The values list and the nested select are copied, so a clone's prepared values and state
		// do not reach the original.
		q.values = values == null ? null : new ArrayList(values);
		q.query = query == null ? null : (SelectQuery) query.clone();
		return q;
	}
}
