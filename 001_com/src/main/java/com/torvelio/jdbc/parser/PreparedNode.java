/*
 * A literal whose value is set before execution: prepareValues takes it from the statement's
 * parameter array, and prepareTemplateValues takes it from a template's field map, keyed by field
 * name.
 */
package com.torvelio.jdbc.parser;

import java.sql.SQLException;
import java.util.TreeMap;

/**
 * A '?' placeholder. index is the placeholder's 1-based position in the statement; the value is
 * taken from the prepared values or, for a template query, from the template field of the column
 * compared.
 */
public class PreparedNode extends LiteralNode {

	private int index;

	public PreparedNode(Object value, int index) {
		super(value);
		this.index = index;
	}

	public int getIndex() {
		return index;
	}

	public void prepareValues(Object[] values) throws SQLException {
		// A null array leaves the value unchanged; otherwise index 1 reads values[0], and an index
		// outside 1..length throws.
		if (values == null)
			return;
		if (index < 1 || index > values.length)
			throw new SQLException("No value given for parameter " + index, "GSP", -117);
		value = values[index - 1];
	}

	public String prepareTemplateValues(TreeMap templateTree, String templateFieldName) throws SQLException {
		// With a null map or name the value stays; a name missing from the map sets the value to
		// null. The field name is returned unchanged.
		if (templateTree != null && templateFieldName != null)
			value = templateTree.get(templateFieldName);
		return templateFieldName;
	}
}
