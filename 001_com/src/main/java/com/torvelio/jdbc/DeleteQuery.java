/*
 * Removes matching rows. The table's type info is loaded, readRows reads the rows for the table,
 * and each row is then taken from the space by its UID under the same transaction. The table infos
 * held in AbstractDMLQuery are set by validateQuery and set again by executeOnSpace. Errors come
 * back in the packet.
 */
package com.torvelio.jdbc;

import com.torvelio.core.IJSpace;
import com.torvelio.core.client.ExternalEntry;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.transaction.Transaction;

/**
 * DELETE FROM table [WHERE ...]: the matching entries are taken from the space. The packet holds
 * the number taken and the taken entries as its result set.
 */
public class DeleteQuery extends AbstractDMLQuery {

	private static Logger logger = Logger.getLogger("com.mileren.persistent");

	public void validateQuery(IJSpace space, Hashtable tableInfos) throws SQLException {
		setTableInfos(tableInfos);
		loadTableInfo(space, tableInfos, tableName);
	}

	public ResponsePacket executeOnSpace(IJSpace space, Transaction txn, Hashtable tableInfos) {
		ResponsePacket packet = new ResponsePacket();
		try {
			setTableInfos(tableInfos);
			loadTableInfo(space, tableInfos, tableName);
			ExternalEntrySet rows = readRows(new String[]{tableName}, space, txn);
			// A notify query only reports the rows it read; nothing is taken and no count is set.
			if (isNotifyQuery()) {
				packet.setResultSet(rows);
				return packet;
			}
			ArrayList taken = new ArrayList();
			for (Iterator it = rows.iterator(); it.hasNext();) {
				ExternalEntry entry = (ExternalEntry) it.next();
				// A template holding only the UID and class name matches exactly the row that was
				// read. Pooled templates go back to the pool right after the take.
				ExternalEntry template = ExternalEntryPool.getExternalEntry(entry.m_UID);
				template.setClassName(entry.m_ClassName);
				Object result = space.take(template, txn, 0);
				ExternalEntryPool.release(template);
				// A row taken by someone else since it was read gives null and is left out, so
				// with 3 rows read and 1 already gone the count is 2.
				if (result != null)
					taken.add(result);
			}
			packet.setIntResult(taken.size());
			packet.setResultSet(taken);
		} catch (SQLException e) {
			packet.setException(e);
		} catch (Exception e) {
			if (logger.isLoggable(Level.SEVERE))
				logger.log(Level.SEVERE, e.getMessage(), e);
			SQLException se = new SQLException("Failed to delete from [" + tableName + "]: " + e.getMessage(), "GSP", -128);
			se.initCause(e);
			packet.setException(se);
		}
		return packet;
	}

	public Object clone() {
		DeleteQuery q = new DeleteQuery();
		copyStateTo(q);
		return q;
	}
}
