/*
 * Tests one column for null. executeRead sends joined queries to getJoinedSet; otherwise innerRead
 * reads matches from the space with a one-field template holding null and match code 6 or 7. The
 * not flag picks the code and inverts every in-memory check, so setNot must run before fillValues,
 * innerRead or validateEntry. fillValues records the column's null value and code in maps shared
 * with a parent node.
 */
package com.torvelio.jdbc.parser;

import com.torvelio.core.IJSpace;
import com.torvelio.core.client.ExternalEntry;
import com.torvelio.jdbc.AbstractDMLQuery;
import com.torvelio.jdbc.ExternalEntryPool;
import com.torvelio.jdbc.ExternalEntrySet;

import java.sql.SQLException;
import java.util.HashMap;

import net.jini.core.transaction.Transaction;

/**
 * column IS NULL (match code 6), or column IS NOT NULL (match code 7) once setNot(true) is called.
 * The right child is a null literal.
 */
public class IsNullNode extends ExpNode {

	/**
	 * When true, the node uses code 7 instead of 6, and non-null fields pass.
	 */
	private boolean not = false;

	public IsNullNode() {
	}

	public IsNullNode(ExpNode left, ExpNode right) {
		super(left, right);
	}

	public void setNot(boolean not) {
		this.not = not;
	}

	public boolean isNot() {
		return not;
	}

	private short matchCode() {
		return not ? (short) 7 : (short) 6;
	}

	public ExternalEntrySet executeRead(String[] tableNames, IJSpace space,
										Transaction tr, AbstractDMLQuery query) throws SQLException {
		if (query.isJoined())
			return getJoinedSet(tableNames, space, tr, query);
		return innerRead(tableNames[0], space, tr, query);
	}

	/**
	 * The field value is the one tested; the literal (always null) is ignored.
	 */
	public boolean isValidCompare(Comparable c, Object other) throws ClassCastException {
		return not ? c != null : c == null;
	}

	/**
	 * Called with the literal first and the entry field second: out of range when the field fails
	 * the test.
	 */
	public boolean notValidRange(Comparable literal, Object field) throws ClassCastException {
		return not ? field == null : field != null;
	}

	public boolean validateEntry(ExternalEntry entry) throws SQLException {
		String name = ((ColumnNode) getLeftChild()).getName();
		// The first field whose name equals the column decides. An entry without that column gives
		// false, even for IS NOT NULL.
		for (int i = 0; i < entry.m_FieldsNames.length; i++) {
			if (entry.m_FieldsNames[i].equals(name))
				return isValidCompare((Comparable) entry.m_FieldsValues[i], null);
		}
		return false;
	}

	public void fillValues(HashMap values, HashMap codes, HashMap eType,
						   AbstractDMLQuery query, String tableName) throws SQLException {
		ColumnNode leftNode = (ColumnNode) getLeftChild();
		// A code already stored for the column is kept, so a later condition on it changes neither
		// map.
		if (!codes.containsKey(leftNode.getName())) {
			values.put(leftNode.getName(), null);
			codes.put(leftNode.getName(), new Short(matchCode()));
		}
	}

	public boolean executeByParent() {
		return true;
	}

	public ExternalEntrySet innerRead(String tableName, IJSpace space,
									  Transaction tr, AbstractDMLQuery query) throws SQLException {
		// The template value is always null; only the match code tells null from not null.
		Object[] values = {null};
		String[] names = {((ColumnNode) getLeftChild()).getName()};
		ExternalEntry template = ExternalEntryPool.getExternalEntry(tableName, values, names);
		template.setExtendedMatchCodes(new short[]{matchCode()});
		return readByTemplate(template, space, tr, query);
	}
}
