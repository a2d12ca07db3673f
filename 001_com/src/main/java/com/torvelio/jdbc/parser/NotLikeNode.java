/*
 * Evaluates NOT LIKE with LikeNode.matches. The space has no match code for it, so executeByParent
 * is false and a parent never merges it into a template. A read on one table goes to the inherited
 * readValidNodes, and joined queries go to getJoinedSet; notify queries are rejected before
 * either.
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
 * column NOT LIKE 'pattern'. The space has no match code for it, so the whole class is read and
 * the entries that match the pattern are removed.
 */
public class NotLikeNode extends ExpNode {

	public NotLikeNode() {
	}

	public NotLikeNode(ExpNode left, ExpNode right) {
		super(left, right);
	}

	public ExternalEntrySet executeRead(String[] tableNames, IJSpace space,
										Transaction tr, AbstractDMLQuery query) throws SQLException {
		if (query.isNotifyQuery())
			throw new SQLException("Notify SQLQuery doesn't support 'not like'.");
		if (query.isJoined())
			return getJoinedSet(tableNames, space, tr, query);
		return innerRead(tableNames[0], space, tr, query);
	}

	/**
	 * cmp is the entry field and val the pattern; a null field never passes.
	 */
	public boolean isValidCompare(Comparable cmp, Object val) throws ClassCastException {
		// The null check runs before the pattern is used: field "abc" with pattern "a%" matches,
		// so the result is false.
		return cmp != null && !LikeNode.matches(cmp, val);
	}

	/**
	 * Called with the pattern first and the entry field second.
	 */
	public boolean notValidRange(Comparable pattern, Object field) throws ClassCastException {
		// A null field counts as out of range, in line with isValidCompare rejecting it.
		return field == null || LikeNode.matches(field, pattern);
	}

	public boolean validateEntry(ExternalEntry entry) throws SQLException {
		String name = ((ColumnNode) getLeftChild()).getName();
		Object pattern = ((LiteralNode) getRightChild()).getValue();
		// The first field with the column's name decides; an entry without that column fails.
		for (int i = 0; i < entry.m_FieldsNames.length; i++) {
			if (entry.m_FieldsNames[i].equals(name))
				return isValidCompare((Comparable) entry.m_FieldsValues[i], pattern);
		}
		return false;
	}

	/**
	 * Not expressible in a template; executeByParent keeps this from being called.
	 */
	public void fillValues(HashMap values, HashMap codes, HashMap eType,
						   AbstractDMLQuery query, String tableName) throws SQLException {
		throw new SQLException("'not like' can't be part of a template", "GSP", -118);
	}

	/**
	 * False keeps this condition out of a parent's template, so fillValues is not reached that
	 * way.
	 */
	public boolean executeByParent() {
		return false;
	}

	public ExternalEntrySet innerRead(String tableName, IJSpace space,
									  Transaction tr, AbstractDMLQuery query) throws SQLException {
		return readValidNodes(tableName, space, tr, query);
	}
}
