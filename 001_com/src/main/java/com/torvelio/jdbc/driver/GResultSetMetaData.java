/*
 * Answers JDBC metadata questions for a result held in a ResultEntry. Column count and names come
 * from its field names. Column class, SQL type and signedness are inferred from the runtime
 * classes of the values returned by getFieldValues(1). getColumnType builds on getColumnClassName,
 * and getColumnLabel on getColumnName. Most other answers are fixed constants that ignore the
 * column, such as a display size of 64, zero precision and scale, and empty catalog, schema, table
 * and type names.
 */
package com.torvelio.jdbc.driver;

import com.torvelio.jdbc.ResultEntry;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

public class GResultSetMetaData implements ResultSetMetaData {
    private final static int DEFAULT_DISPLAY_SIZE = 64;
    private final ResultEntry resultEntry;

public GResultSetMetaData(ResultEntry resultEntry) {
	super();
	this.resultEntry = resultEntry;
}

/* (non-Javadoc)
 * @see java.sql.ResultSetMetaData#getColumnCount()
 */
public int getColumnCount() throws SQLException {
	// Counts field names only, so the result does not depend on getFieldValues.
	return resultEntry.getFieldNames().length;
}

/* (non-Javadoc)
 * @see java.sql.ResultSetMetaData#getColumnDisplaySize(int)
 */
public int getColumnDisplaySize(int column) throws SQLException {
	return DEFAULT_DISPLAY_SIZE;
}

/* (non-Javadoc)
 * @see java.sql.ResultSetMetaData#getColumnType(int)
 */
public int getColumnType(int column) throws SQLException {
	
	// An empty class name, returned when there is no entry, no values or a null value, matches no
	// branch and falls to Types.OTHER.
	String colTypeName = getColumnClassName(column);

	int sqlType = 0;

	// Matching is by exact class name, so a subclass or any other class, for example
	// java.lang.Long, ends in OTHER. Object maps to JAVA_OBJECT only when the value's runtime
	// class is exactly Object.
	if (colTypeName.equals(String.class.getName()))
		sqlType = Types.VARCHAR;
	else if (colTypeName.equals(Integer.class.getName())) {
			sqlType = Types.INTEGER;
	} else if (colTypeName.equals(Double.class.getName()))
			sqlType = Types.DOUBLE;
	
	 else if (colTypeName.equals(Float.class.getName()))
				sqlType = Types.FLOAT;
	 else if (colTypeName.equals(Object.class.getName()))
				sqlType = Types.JAVA_OBJECT;
	 else if(colTypeName.equals(Timestamp.class.getName())) {
		 sqlType = Types.TIMESTAMP;
	 } else if(colTypeName.equals(Time.class.getName())) {
			 sqlType = Types.TIME;
		 }	 
			 else {
				sqlType = Types.OTHER;
			}
	
	
	return sqlType;
}

/* (non-Javadoc)
 * @see java.sql.ResultSetMetaData#getPrecision(int)
 */
public int getPrecision(int column) throws SQLException {
	return 0;
}

/* (non-Javadoc)
 * @see java.sql.ResultSetMetaData#getScale(int)
 */
public int getScale(int column) throws SQLException {
	return 0;
}

/* (non-Javadoc)
 * @see java.sql.ResultSetMetaData#isAutoIncrement(int)
 */
public boolean isAutoIncrement(int column) throws SQLException {
	return false;
}

/* (non-Javadoc)
 * @see java.sql.ResultSetMetaData#isCaseSensitive(int)
 */
public boolean isCaseSensitive(int column) throws SQLException {
	return true;
}

/* (non-Javadoc)
 * @see java.sql.ResultSetMetaData#isCurrency(int)
 */
public boolean isCurrency(int column) throws SQLException {
	return false;
}

/* (non-Javadoc)
 * @see java.sql.ResultSetMetaData#isDefinitelyWritable(int)
 */
public boolean isDefinitelyWritable(int column) throws SQLException {
	return false;
}

/* (non-Javadoc)
 * @see java.sql.ResultSetMetaData#isNullable(int)
 */
public int isNullable(int column) throws SQLException {
	// 1 is ResultSetMetaData.columnNullable, so every column is reported as possibly holding null.
	return 1;
}

/* (non-Javadoc)
 * @see java.sql.ResultSetMetaData#isReadOnly(int)
 */
public boolean isReadOnly(int column) throws SQLException {
	return false;
}

/* (non-Javadoc)
 * @see java.sql.ResultSetMetaData#isSearchable(int)
 */
public boolean isSearchable(int column) throws SQLException {
	return true;
}

/* (non-Javadoc)
 * @see java.sql.ResultSetMetaData#isSigned(int)
 */
public boolean isSigned(int column) throws SQLException {
	// Signedness is taken from the value's runtime class: any Number subclass counts as signed,
	// and a missing value array gives false. column is 1-based, hence column - 1.
	Object firstRecord[] = resultEntry.getFieldValues(1);

	if (firstRecord == null)
		return false;
	
	return firstRecord[column - 1] instanceof Number;
}

/* (non-Javadoc)
 * @see java.sql.ResultSetMetaData#isWritable(int)
 */
public boolean isWritable(int column) throws SQLException {
	return true;
}

/* (non-Javadoc)
 * @see java.sql.ResultSetMetaData#getCatalogName(int)
 */
public String getCatalogName(int column) throws SQLException {
	return "";
}

/* (non-Javadoc)
 * @see java.sql.ResultSetMetaData#getColumnClassName(int)
 */
public String getColumnClassName(int column) throws SQLException {
	// Each check returns the empty string instead of throwing, which getColumnType turns into
	// Types.OTHER. The class is read from one value only, so a null there hides the column's
	// class.
	if (resultEntry == null)
		return "";

	if (resultEntry.getFieldValues(1) == null)
		return "";

	if (resultEntry.getFieldValues(1)[column - 1] == null)
		return "";

	return resultEntry.getFieldValues(1)[column - 1].getClass().getName();
}

/* (non-Javadoc)
 * @see java.sql.ResultSetMetaData#getColumnLabel(int)
 */
public String getColumnLabel(int column) throws SQLException {
	return getColumnName(column);
}

/* (non-Javadoc)
 * @see java.sql.ResultSetMetaData#getColumnName(int)
 */
public String getColumnName(int column) throws SQLException {
	// column is 1-based; a value outside 1..getColumnCount() throws
	// ArrayIndexOutOfBoundsException.
	return resultEntry.getFieldNames()[column - 1];
}

/* (non-Javadoc)
 * @see java.sql.ResultSetMetaData#getColumnTypeName(int)
 */
public String getColumnTypeName(int column) throws SQLException {
	return "";
}

/* (non-Javadoc)
 * @see java.sql.ResultSetMetaData#getSchemaName(int)
 */
public String getSchemaName(int column) throws SQLException {
	return "";
}

/* (non-Javadoc)
 * @see java.sql.ResultSetMetaData#getTableName(int)
 */
public String getTableName(int column) throws SQLException {
	return "";
}

/**
 * JDBC 4 wrapper access: only this object itself can be unwrapped.
 */
public Object unwrap(Class iface) throws SQLException {
	if (iface.isInstance(this))
		return this;
	throw new SQLException("Not a wrapper for " + iface.getName());
}

/**
 * Matches unwrap: true exactly when unwrap would return this instead of throwing.
 */
public boolean isWrapperFor(Class iface) throws SQLException {
	return iface.isInstance(this);
}

}
