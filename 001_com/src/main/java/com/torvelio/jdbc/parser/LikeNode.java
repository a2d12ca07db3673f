/*
 * Implements column LIKE 'pattern' by turning the SQL pattern into a Java regular expression.
 * innerRead puts that expression in a one-field template with match code 8, or puts null with code
 * 6 when the literal is null; fillValues writes the same pair into a parent's shared maps. matches
 * compiles the expression on every call and is the in-memory test used by validateEntry,
 * isValidCompare, notValidRange and by NotLikeNode. Literal text is wrapped with Pattern.quote, so
 * regex characters such as '.' or '*' in the pattern match only themselves.
 */
package com.torvelio.jdbc.parser;

import com.torvelio.core.IJSpace;
import com.torvelio.core.client.ExternalEntry;
import com.torvelio.jdbc.AbstractDMLQuery;
import com.torvelio.jdbc.ExternalEntryPool;
import com.torvelio.jdbc.ExternalEntrySet;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.regex.Pattern;

import net.jini.core.transaction.Transaction;

/**
 * column LIKE 'pattern'. '%' stands for any run of characters and '_' for one character; the
 * pattern goes to the space as a regular expression (match code 8).
 */
public class LikeNode extends ExpNode {

	public LikeNode() {
	}

	public LikeNode(ExpNode left, ExpNode right) {
		super(left, right);
	}

	/**
	 * Turns an SQL LIKE pattern into a regular expression: "A%b_" gives "\QA\E.*\Qb\E.".
	 */
	public static String toRegex(String likePattern) {
		// regex holds the output so far; plain gathers a run of literal characters until a
		// wildcard or the end of the pattern flushes it as one quoted block.
		StringBuffer regex = new StringBuffer();
		StringBuffer plain = new StringBuffer();
		for (int i = 0; i < likePattern.length(); i++) {
			char c = likePattern.charAt(i);
			// There is no escape character, so every '%' and '_' is a wildcard. An empty pattern
			// gives an empty expression, which matches only the empty string.
			if (c == '%' || c == '_') {
				if (plain.length() > 0) {
					regex.append(Pattern.quote(plain.toString()));
					plain.setLength(0);
				}
				regex.append(c == '%' ? ".*" : ".");
			} else
				plain.append(c);
		}
		// Flushes the trailing literal text: "ab%cd" ends with the quoted block for "cd".
		if (plain.length() > 0)
			regex.append(Pattern.quote(plain.toString()));
		return regex.toString();
	}

	/**
	 * True when the text matches the LIKE pattern.
	 */
	public static boolean matches(Object text, Object likePattern) {
		if (text == null || likePattern == null)
			return false;
		// matches() needs the whole text to match, as LIKE does, not just a part of it. DOTALL
		// lets '%' and '_' cover line breaks too. Non-string values are compared through toString,
		// so the number 123 matches "1%".
		return Pattern.compile(toRegex(likePattern.toString()), Pattern.DOTALL).matcher(text.toString()).matches();
	}

	/**
	 * Null when the literal is null; callers then use match code 6 with a null value.
	 */
	private String pattern() {
		Object value = ((LiteralNode) getRightChild()).getValue();
		return value == null ? null : value.toString();
	}

	public ExternalEntrySet executeRead(String[] tableNames, IJSpace space,
										Transaction tr, AbstractDMLQuery query) throws SQLException {
		if (query.isJoined())
			return getJoinedSet(tableNames, space, tr, query);
		return innerRead(tableNames[0], space, tr, query);
	}

	/**
	 * cmp is the entry field and val the pattern, as readValidNodes and joins pass them.
	 */
	public boolean isValidCompare(Comparable cmp, Object val) throws ClassCastException {
		return matches(cmp, val);
	}

	/**
	 * Called with the pattern first and the entry field second.
	 */
	public boolean notValidRange(Comparable pattern, Object field) throws ClassCastException {
		return !matches(field, pattern);
	}

	public boolean validateEntry(ExternalEntry entry) throws SQLException {
		String name = ((ColumnNode) getLeftChild()).getName();
		// Searches the entry's parallel name and value arrays; the first field with the column's
		// name decides, and an entry without that column fails.
		for (int i = 0; i < entry.m_FieldsNames.length; i++) {
			if (entry.m_FieldsNames[i].equals(name))
				return matches(entry.m_FieldsValues[i], pattern());
		}
		return false;
	}

	public void fillValues(HashMap values, HashMap codes, HashMap eType,
						   AbstractDMLQuery query, String tableName) throws SQLException {
		ColumnNode leftNode = (ColumnNode) getLeftChild();
		String pattern = pattern();
		// Only the first condition on a column is stored; a later one leaves both maps as they
		// are, without an error.
		if (values.get(leftNode.getName()) == null) {
			values.put(leftNode.getName(), pattern == null ? null : toRegex(pattern));
			codes.put(leftNode.getName(), new Short(pattern == null ? (short) 6 : (short) 8));
		}
	}

	/**
	 * True lets a parent merge this condition into its own template.
	 */
	public boolean executeByParent() {
		return true;
	}

	public ExternalEntrySet innerRead(String tableName, IJSpace space,
									  Transaction tr, AbstractDMLQuery query) throws SQLException {
		String pattern = pattern();
		Object[] values = {pattern == null ? null : toRegex(pattern)};
		String[] names = {((ColumnNode) getLeftChild()).getName()};
		ExternalEntry template = ExternalEntryPool.getExternalEntry(tableName, values, names);
		template.setExtendedMatchCodes(new short[]{pattern == null ? (short) 6 : (short) 8});
		return readByTemplate(template, space, tr, query);
	}
}
