/*
 * Serializable result table: an array of column names plus an array of rows by columns, where each
 * row is read against fieldNames by index.
 */
package com.torvelio.jdbc;

import java.io.Serializable;

/**
 * Maintains the fields and field values for a query that returned one or more
 * entries.
 * 
 */
public class ResultEntry implements Serializable {

	/** maintains the field names returned for a query */
	private String[] fieldNames;

	/** maintains the results of the query, rows and columns */
	private Object[][] fieldValues;

	/**
	 * constructs a new ResultEntry.
	 */
	public ResultEntry() {
	}

	/**
	 * @return the fieldNames
	 */
	public String[] getFieldNames() {
		return fieldNames;
	}

	/**
	 * @param fieldNames
	 *            the fieldNames to set
	 */
	public void setFieldNames(String[] fieldNames) {
		this.fieldNames = fieldNames;
	}

	/**
	 * @param row
	 *            the index of the row
	 * @return return a value in a row
	 */
	public Object[] getFieldValues(int row) {
		// Rows are 1-based: row 1 returns fieldValues[0], a row equal to the length returns the
		// last row, and any larger row returns null.
		if (fieldValues == null || row > fieldValues.length)
			return null;
		return fieldValues[row - 1];
	}

	/**
	 * @param values
	 *            the values to set
	 */
	public void setFieldValues(Object[][] values) {
		fieldValues = values;
	}

	/**
	 * @return the fieldValues
	 */
	public Object[][] getFieldValues() {
		return fieldValues;
	}

	/**
	 * gets the number of rows for this result entry
	 */
	public int getRowNumber() {
		return (fieldValues != null) ? fieldValues.length : 0;
	}

	public String toString() {
		if (fieldValues == null)
			return "No entries found";
		StringBuffer sb = new StringBuffer();
		sb.append("Fields:");
		// Each row prints as name=value pairs, one pair for each entry in fieldNames; zero rows
		// gives just Fields:.
		for (int i = 0; i < fieldValues.length ; i++) {
			sb.append("\n[");
			for (int j=0; j < fieldNames.length; j++) {
				sb.append(" ");
				sb.append(fieldNames[j]);
				sb.append("=");
				sb.append(fieldValues[i][j]);
				sb.append(" ");
			}
			sb.append("]");
		}
		return sb.toString();
	}
}
