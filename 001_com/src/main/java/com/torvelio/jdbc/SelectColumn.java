/*
 * Mutable description of one select, group or order item, filled in by the parser. The flags are
 * independent of each other. toString derives the heading from them and getConstant derives the
 * literal.
 */
package com.torvelio.jdbc;

import java.io.Serializable;

/**
 * One item of a select list, GROUP BY or ORDER BY: a column (optionally of a named table), all
 * columns ('*'), the UID, a constant with a name, or an aggregate function over a column.
 */
public class SelectColumn implements Serializable, Cloneable {

	private String name;
	private String table;
	/**
	 * Set only for constants. SelectQuery treats a non-null value as a literal and never looks it
	 * up in a table.
	 */
	private String value;
	private boolean uid = false;
	private boolean allColumns = false;
	private boolean sum = false;
	private boolean count = false;
	private String functionName;
	private boolean desc = false;

	public SelectColumn(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTable() {
		return table;
	}

	public void setTable(String table) {
		this.table = table;
	}

	/**
	 * The constant as written, quotes included.
	 */
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * The constant without its surrounding quotes, a doubled quote standing for one.
	 */
	public String getConstant() {
		if (value == null)
			return null;
		String v = value;
		// Example: 'it''s' becomes it's. An unquoted value such as 5, or a lone quote too short to
		// strip, is returned as written.
		if (v.length() >= 2 && v.charAt(0) == '\'' && v.charAt(v.length() - 1) == '\'')
			v = v.substring(1, v.length() - 1).replaceAll("''", "'");
		return v;
	}

	public boolean isUid() {
		return uid;
	}

	public void setUid(boolean uid) {
		this.uid = uid;
	}

	public boolean isAllColumns() {
		return allColumns;
	}

	public void setAllColumns(boolean allColumns) {
		this.allColumns = allColumns;
	}

	public boolean isSum() {
		return sum;
	}

	public void setSum(boolean sum) {
		this.sum = sum;
	}

	public boolean isCount() {
		return count;
	}

	public void setCount(boolean count) {
		this.count = count;
	}

	public String getFunctionName() {
		return functionName;
	}

	public void setFunctionName(String functionName) {
		this.functionName = functionName;
	}

	public boolean isFunction() {
		return functionName != null;
	}

	public boolean isDesc() {
		return desc;
	}

	public void setDesc(boolean desc) {
		this.desc = desc;
	}

	/**
	 * The heading of the column in a result: "count(*)", "sum(PRICE)", "UID", or the name.
	 */
	public String toString() {
		// A function takes precedence over the uid and '*' flags. So count with allColumns shows
		// "count(*)", and sum on PRICE shows "sum(PRICE)".
		if (functionName != null)
			return functionName + "(" + (allColumns ? "*" : name) + ")";
		if (uid)
			return "UID";
		if (allColumns)
			return table == null ? "*" : table + ".*";
		return name;
	}

	public Object clone() {
		try {
			// A shallow copy is enough, because every field is a primitive or an immutable String.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.getMessage());
		}
	}
}
