/*
 * Evaluates OR by reading each child on its own and uniting the two result sets. executeByParent
 * is false and fillValues throws, so an OR never becomes part of a template. validateEntry and
 * isJoined are true when either present child says so. innerRead wraps the one table name and goes
 * through executeRead.
 */
package com.torvelio.jdbc.parser;

import com.torvelio.core.IJSpace;
import com.torvelio.core.client.ExternalEntry;
import com.torvelio.jdbc.AbstractDMLQuery;
import com.torvelio.jdbc.ExternalEntrySet;

import java.sql.SQLException;
import java.util.HashMap;

import net.jini.core.transaction.Transaction;

/**
 * left OR right: each side is read on its own and the results are united. A missing child leaves
 * the other child as the whole condition.
 */
public class OrNode extends ExpNode {

	public OrNode() {
		super(null, null);
	}

	public OrNode(ExpNode l, ExpNode r) {
		super(l, r);
	}

	public ExternalEntrySet executeRead(String[] tableNames, IJSpace space,
										Transaction tr, AbstractDMLQuery query) throws SQLException {
		// The missing-child checks come before the notify check, so an OR with only one child
		// still works for a notify query.
		if (getLeftChild() == null) return getRightChild().executeRead(tableNames, space, tr, query);
		if (getRightChild() == null) return getLeftChild().executeRead(tableNames, space, tr, query);
		if (query.isNotifyQuery())
			throw new SQLException("Notify SQLQuery doesn't support 'or'.");
		// The left child's set is extended in place by union and returned, so the result is that
		// same set object.
		ExternalEntrySet result = getLeftChild().executeRead(tableNames, space, tr, query);
		result.union(getRightChild().executeRead(tableNames, space, tr, query));
		return result;
	}

	/**
	 * An OR node compares no values itself.
	 */
	public boolean isValidCompare(Comparable c, Object other) throws ClassCastException {
		// Both comparisons return true whatever the arguments are.
		return true;
	}

	public boolean notValidRange(Comparable left, Object right) throws ClassCastException {
		return true;
	}

	/**
	 * Two alternatives can't share one template; executeByParent keeps this from being called.
	 */
	public void fillValues(HashMap columnsValues, HashMap matchcodes, HashMap rangesValues,
						   AbstractDMLQuery query, String tableName) throws SQLException {
		throw new SQLException("'or' can't be part of a template", "GSP", -118);
	}

	public boolean executeByParent() {
		return false;
	}

	public ExternalEntrySet innerRead(String tableName, IJSpace space,
									  Transaction tr, AbstractDMLQuery query) throws SQLException {
		return executeRead(new String[]{tableName}, space, tr, query);
	}

	public boolean validateEntry(ExternalEntry row) throws SQLException {
		// Short-circuits: the right child is checked only when the left child is missing or
		// rejects the row.
		return (getLeftChild() != null && getLeftChild().validateEntry(row))
			|| (getRightChild() != null && getRightChild().validateEntry(row));
	}

	public boolean isJoined() {
		return (getLeftChild() != null && getLeftChild().isJoined())
			|| (getRightChild() != null && getRightChild().isJoined());
	}
}
