/*
 * Gives leaf nodes the condition methods in a form that fails: every read or template call throws
 * SQLException with code -116, while comparisons, executeByParent and isJoined return false. A
 * WHERE clause that is only a column or a literal therefore fails when executed instead of
 * returning rows.
 */
package com.torvelio.jdbc.parser;

import com.torvelio.core.IJSpace;
import com.torvelio.jdbc.AbstractDMLQuery;
import com.torvelio.jdbc.ExternalEntrySet;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Hashtable;

import net.jini.core.transaction.Transaction;

/**
 * Base of the leaf nodes of a condition tree: a column ({@link ColumnNode}) or a value
 * ({@link LiteralNode}). A leaf is read by its parent condition, so it reads nothing itself.
 */
public abstract class ValueNode extends ExpNode {

	/**
	 * All three read and fill methods throw the same message, so the error does not tell which of
	 * them was called.
	 */
	public ExternalEntrySet executeRead(String[] className, IJSpace space, Transaction txn, AbstractDMLQuery query)
	throws SQLException {
		throw new SQLException("A value is not a condition", "GSP", -116);
	}

	public ExternalEntrySet innerRead(String table, IJSpace space, Transaction txn, AbstractDMLQuery query)
	throws SQLException {
		throw new SQLException("A value is not a condition", "GSP", -116);
	}

	public void fillValues(HashMap values, HashMap matchCodes, HashMap eType, AbstractDMLQuery query, String tableName)
	throws SQLException {
		throw new SQLException("A value is not a condition", "GSP", -116);
	}

	public boolean isValidCompare(Comparable cmp, Object val) throws ClassCastException {
		return false;
	}

	public boolean notValidRange(Comparable lowerVal, Object upperVal) throws ClassCastException {
		return false;
	}

	public boolean executeByParent() {
		return false;
	}

	public boolean isJoined() {
		return false;
	}

	/**
	 * A leaf has no children to check.
	 */
	public void validateNode(Hashtable tableInfos) throws SQLException {
	}
}
