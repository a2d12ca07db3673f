/*
 * Serves a SELECT's rows from memory. The constructor takes the column names and row arrays from a
 * ResultEntry, optionally trimmed to maxRows. Every getter goes through value(), which checks the
 * cursor and the 1-based column index and records wasNull. The numeric and date getters funnel
 * through number() and date(), which accept several stored types and raise SQLSTATE 22018 when
 * they can't convert. Label getters map the label with findColumn and then call the index form.
 * The cursor is one int shared by next, the scrolling methods and the row tests; scrolling is
 * allowed only when the owning statement's result set type isn't forward only. Closing notifies
 * the statement once, and no update method changes anything.
 */
package com.torvelio.jdbc.driver;

import com.torvelio.jdbc.ResultEntry;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * The rows of a SELECT, as the query processor returned them in a ResultEntry: column names and
 * all row values, held here. Columns are 1-based; a column label is matched ignoring case. Values
 * are the entries' field objects; the typed getters convert numbers, strings and dates. Read only.
 */
public class GResultSet implements ResultSet {

	/**
	 * The owner: it supplies the result set type on every getType call and is told when this
	 * result set closes.
	 */
	private final GStatement statement;
	/**
	 * Kept only for getMetaData, which builds a new GResultSetMetaData from it on each call.
	 */
	private final ResultEntry resultEntry;
	/**
	 * Index i holds the name of column i + 1; an entry with no names gives zero columns, and every
	 * column index is then out of range.
	 */
	private final String[] columnNames;
	/**
	 * rows[r][c] is the value of row r + 1, column c + 1; this is the array from the entry, or a
	 * shortened copy holding its first maxRows rows.
	 */
	private final Object[][] rows;
	/** 0 before the first row, rows.length + 1 after the last. */
	private int cursor = 0;
	/**
	 * Set by every value() call, including those made inside the typed getters, and read back by
	 * wasNull().
	 */
	private boolean wasNull = false;
	private boolean closed = false;
	/**
	 * Stored and returned only, since all rows are already held.
	 */
	private int fetchSize = 0;
	/**
	 * FETCH_FORWARD until changed; only a scrollable result set accepts another direction.
	 */
	private int fetchDirection = ResultSet.FETCH_FORWARD;

	/**
	 * @param maxRows the most rows to keep, 0 for all
	 */
	GResultSet(GStatement statement, ResultEntry resultEntry, int maxRows) {
		this.statement = statement;
		this.resultEntry = resultEntry;
		// Null names or values from the entry become empty arrays, so the result set has no
		// columns or no rows instead of a null array that every getter would trip on.
		this.columnNames = resultEntry.getFieldNames() == null ? new String[0] : resultEntry.getFieldNames();
		Object[][] values = resultEntry.getFieldValues() == null ? new Object[0][] : resultEntry.getFieldValues();
		// A positive maxRows keeps the first rows only: 10 rows with maxRows 3 keep rows 1 to 3. A
		// maxRows of 0 or less keeps all rows, as does any limit at or above the row count.
		if (maxRows > 0 && values.length > maxRows) {
			Object[][] cut = new Object[maxRows][];
			System.arraycopy(values, 0, cut, 0, maxRows);
			values = cut;
		}
		this.rows = values;
	}

	private void checkOpen() throws SQLException {
		if (closed)
			throw new SQLException("Result set is closed");
	}

	private void checkScrollable() throws SQLException {
		checkOpen();
		// The type comes from the statement, so every positioning method other than next depends
		// on how the statement was created.
		if (getType() == ResultSet.TYPE_FORWARD_ONLY)
			throw new SQLException("The result set is forward only");
	}

	/**
	 * The value of the column in the current row.
	 */
	private Object value(int columnIndex) throws SQLException {
		checkOpen();
		// There is no current row before the first row (cursor 0), after the last (rows.length +
		// 1) or anywhere in an empty result set, so every getter throws there.
		if (cursor < 1 || cursor > rows.length)
			throw new SQLException("No current row");
		if (columnIndex < 1 || columnIndex > columnNames.length)
			throw new SQLException("Column index " + columnIndex + " out of range 1.." + columnNames.length, "07009");
		Object value = rows[cursor - 1][columnIndex - 1];
		// Updated on every read, so wasNull reports the last column read through any getter,
		// getObject included.
		wasNull = value == null;
		return value;
	}

	private SQLException conversionError(Object value, String type) {
		// Only called with a non-null value, because callers return null first and getClass would
		// fail on null. SQLSTATE 22018 is the invalid-character-value-for-cast state.
		return new SQLException("Can't convert " + value.getClass().getName() + " value [" + value + "] to " + type, "22018");
	}

	private Number number(int columnIndex, String type) throws SQLException {
		Object value = value(columnIndex);
		if (value == null)
			return null;
		// Any Number is returned as stored, so the typed getters narrow it the Java way: an
		// Integer 300 read by getByte gives 44, and a Double 3.7 read by getInt gives 3.
		if (value instanceof Number)
			return (Number) value;
		// Through every numeric getter, true reads as 1 and false as 0.
		if (value instanceof Boolean)
			return new Integer(((Boolean) value).booleanValue() ? 1 : 0);
		if (value instanceof String || value instanceof Clob) {
			try {
				// Text is trimmed and parsed as a BigDecimal, so ' 42 ' gives 42 and '1e3' gives
				// 1000 through getInt; text that isn't a number, such as 'true', raises 22018.
				return new BigDecimal(value.toString().trim());
			} catch (NumberFormatException e) {
				throw conversionError(value, type);
			}
		}
		// Any other type, such as a Date, a Blob or a byte array, raises 22018.
		throw conversionError(value, type);
	}

	/**
	 * A date, time or timestamp value as milliseconds; a string in the JDBC escape form is parsed.
	 */
	private java.util.Date date(int columnIndex, String type) throws SQLException {
		Object value = value(columnIndex);
		if (value == null)
			return null;
		// Any java.util.Date subclass is returned as it is; the public getters then convert it to
		// the asked type by its milliseconds.
		if (value instanceof java.util.Date)
			return (java.util.Date) value;
		if (value instanceof String) {
			String s = ((String) value).trim();
			try {
				// For Time the string must be hh:mm:ss. Otherwise a space selects the timestamp
				// form yyyy-[m]m-[d]d hh:mm:ss[.f...], and no space selects the date form
				// yyyy-[m]m-[d]d.
				if (type.equals("Time"))
					return Time.valueOf(s);
				if (s.indexOf(' ') != -1)
					return Timestamp.valueOf(s);
				return Date.valueOf(s);
			} catch (IllegalArgumentException e) {
				// The valueOf methods throw IllegalArgumentException on a malformed string, which
				// becomes 22018 here.
				throw conversionError(value, type);
			}
		}
		throw conversionError(value, type);
	}

	public boolean next() throws SQLException {
		checkOpen();
		// The cursor stops one past the last row, so next keeps returning false after the end:
		// with two rows the calls give true, true, false, false.
		if (cursor <= rows.length)
			cursor++;
		return cursor <= rows.length;
	}

	public void close() throws SQLException {
		// A second close does nothing, so the statement is notified only once.
		if (closed)
			return;
		closed = true;
		statement.resultSetClosed(this);
	}

	public boolean isClosed() throws SQLException {
		return closed;
	}

	public boolean wasNull() throws SQLException {
		checkOpen();
		return wasNull;
	}

	public String getString(int columnIndex) throws SQLException {
		Object value = value(columnIndex);
		// A Blob is turned back into text by decoding its bytes with the platform default charset;
		// other values use toString, so a number or date reads the way Java prints it.
		if (value instanceof Blob)
			return new String(((Blob) value).getBytes());
		return value == null ? null : value.toString();
	}

	public boolean getBoolean(int columnIndex) throws SQLException {
		Object value = value(columnIndex);
		// SQL NULL reads as false, with wasNull true, as JDBC requires of the primitive getters.
		if (value == null)
			return false;
		if (value instanceof Boolean)
			return ((Boolean) value).booleanValue();
		// Any nonzero number is true, so 0.5 is true and only an exact zero is false.
		if (value instanceof Number)
			return ((Number) value).doubleValue() != 0;
		if (value instanceof String) {
			String s = ((String) value).trim();
			// Text is trimmed and accepted only as true or false in any case, or as 1 or 0;
			// anything else, such as yes, raises 22018.
			if (s.equalsIgnoreCase("true") || s.equals("1"))
				return true;
			if (s.equalsIgnoreCase("false") || s.equals("0"))
				return false;
		}
		throw conversionError(value, "boolean");
	}

	public byte getByte(int columnIndex) throws SQLException {
		Number n = number(columnIndex, "byte");
		// SQL NULL gives 0 here and in the other primitive number getters; only wasNull tells it
		// apart from a stored 0.
		return n == null ? 0 : n.byteValue();
	}

	public short getShort(int columnIndex) throws SQLException {
		Number n = number(columnIndex, "short");
		return n == null ? 0 : n.shortValue();
	}

	public int getInt(int columnIndex) throws SQLException {
		Number n = number(columnIndex, "int");
		return n == null ? 0 : n.intValue();
	}

	public long getLong(int columnIndex) throws SQLException {
		Number n = number(columnIndex, "long");
		return n == null ? 0 : n.longValue();
	}

	public float getFloat(int columnIndex) throws SQLException {
		Number n = number(columnIndex, "float");
		return n == null ? 0 : n.floatValue();
	}

	public double getDouble(int columnIndex) throws SQLException {
		Number n = number(columnIndex, "double");
		return n == null ? 0 : n.doubleValue();
	}

	public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
		Number n = number(columnIndex, "BigDecimal");
		// A stored BigDecimal is returned as it is. Other numbers go through their toString, so a
		// Double 0.1 gives exactly 0.1 instead of the long binary expansion that new
		// BigDecimal(double) would give.
		if (n == null || n instanceof BigDecimal)
			return (BigDecimal) n;
		return new BigDecimal(n.toString());
	}

	/** @deprecated as in ResultSet */
	public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
		BigDecimal d = getBigDecimal(columnIndex);
		// Rounds half-up to the asked scale, so 2.345 at scale 2 gives 2.35; a larger scale pads
		// with zeros, and SQL NULL stays null.
		return d == null ? null : d.setScale(scale, BigDecimal.ROUND_HALF_UP);
	}

	public byte[] getBytes(int columnIndex) throws SQLException {
		Object value = value(columnIndex);
		if (value == null)
			return null;
		// A Blob yields its bytes and a raw byte[] is returned as it is; text is never encoded
		// into bytes, so a String column raises 22018.
		if (value instanceof Blob)
			return ((Blob) value).getBytes();
		if (value instanceof byte[])
			return (byte[]) value;
		throw conversionError(value, "byte[]");
	}

	public Date getDate(int columnIndex) throws SQLException {
		java.util.Date d = date(columnIndex, "Date");
		// A value already of the asked java.sql type is returned as it is. Any other Date is
		// rebuilt from its milliseconds, so a Timestamp read by getDate keeps its time of day
		// inside the millisecond value.
		if (d == null || d instanceof Date)
			return (Date) d;
		return new Date(d.getTime());
	}

	public Time getTime(int columnIndex) throws SQLException {
		java.util.Date d = date(columnIndex, "Time");
		if (d == null || d instanceof Time)
			return (Time) d;
		// A java.sql.Date or Timestamp read here becomes a Time with the same milliseconds, date
		// part included.
		return new Time(d.getTime());
	}

	public Timestamp getTimestamp(int columnIndex) throws SQLException {
		java.util.Date d = date(columnIndex, "Timestamp");
		if (d == null || d instanceof Timestamp)
			return (Timestamp) d;
		// A java.sql.Date read here gives a Timestamp at the same milliseconds; a stored Timestamp
		// is returned as it is, nanoseconds included.
		return new Timestamp(d.getTime());
	}

	public Object getObject(int columnIndex) throws SQLException {
		// The stored field object itself, with no conversion; a Blob column gives the driver's
		// Blob, not a java.sql.Blob.
		return value(columnIndex);
	}

	public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
		if (type == null)
			throw new SQLException("No type given");
		Object value = value(columnIndex);
		// A null value comes back as null for every type, even Integer, and a value already of the
		// type is cast without conversion.
		if (value == null || type.isInstance(value))
			return type.cast(value);
		// Otherwise the matching typed getter converts the value. Each reads the column again
		// through value(), so wasNull still describes this column.
		if (type == String.class)
			return type.cast(getString(columnIndex));
		if (type == Integer.class)
			return type.cast(new Integer(getInt(columnIndex)));
		if (type == Long.class)
			return type.cast(new Long(getLong(columnIndex)));
		if (type == Double.class)
			return type.cast(new Double(getDouble(columnIndex)));
		if (type == BigDecimal.class)
			return type.cast(getBigDecimal(columnIndex));
		if (type == Boolean.class)
			return type.cast(Boolean.valueOf(getBoolean(columnIndex)));
		if (type == Date.class)
			return type.cast(getDate(columnIndex));
		if (type == Time.class)
			return type.cast(getTime(columnIndex));
		if (type == Timestamp.class)
			return type.cast(getTimestamp(columnIndex));
		if (type == byte[].class)
			return type.cast(getBytes(columnIndex));
		// Types outside this list, including primitive classes such as int.class, end in 22018
		// whenever the value is not null.
		throw conversionError(value, type.getName());
	}

	public String getNString(int columnIndex) throws SQLException {
		return getString(columnIndex);
	}

	public InputStream getBinaryStream(int columnIndex) throws SQLException {
		byte[] bytes = getBytes(columnIndex);
		// The stream is built over the array that getBytes returns, so Blob and byte[] columns can
		// be streamed and other types raise 22018.
		return bytes == null ? null : new ByteArrayInputStream(bytes);
	}

	public Reader getCharacterStream(int columnIndex) throws SQLException {
		// Any column that getString can read can also be read as a character stream; SQL NULL
		// gives a null Reader.
		String s = getString(columnIndex);
		return s == null ? null : new StringReader(s);
	}

	public int findColumn(String columnLabel) throws SQLException {
		checkOpen();
		// Case is ignored and the first match wins, so with two columns named ID the later one is
		// reachable only by index. Null names are skipped, and a null label matches nothing.
		for (int i = 0; i < columnNames.length; i++)
			if (columnNames[i] != null && columnNames[i].equalsIgnoreCase(columnLabel))
				return i + 1;
		// SQLSTATE 42S22 is the column-not-found state; every label getter ends here for an
		// unknown name, before any cursor check.
		throw new SQLException("No column " + columnLabel, "42S22");
	}

	public String getString(String columnLabel) throws SQLException {
		return getString(findColumn(columnLabel));
	}

	public boolean getBoolean(String columnLabel) throws SQLException {
		return getBoolean(findColumn(columnLabel));
	}

	public byte getByte(String columnLabel) throws SQLException {
		return getByte(findColumn(columnLabel));
	}

	public short getShort(String columnLabel) throws SQLException {
		return getShort(findColumn(columnLabel));
	}

	public int getInt(String columnLabel) throws SQLException {
		return getInt(findColumn(columnLabel));
	}

	public long getLong(String columnLabel) throws SQLException {
		return getLong(findColumn(columnLabel));
	}

	public float getFloat(String columnLabel) throws SQLException {
		return getFloat(findColumn(columnLabel));
	}

	public double getDouble(String columnLabel) throws SQLException {
		return getDouble(findColumn(columnLabel));
	}

	public BigDecimal getBigDecimal(String columnLabel) throws SQLException {
		return getBigDecimal(findColumn(columnLabel));
	}

	/** @deprecated as in ResultSet */
	public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException {
		return getBigDecimal(findColumn(columnLabel), scale);
	}

	public byte[] getBytes(String columnLabel) throws SQLException {
		return getBytes(findColumn(columnLabel));
	}

	public Date getDate(String columnLabel) throws SQLException {
		return getDate(findColumn(columnLabel));
	}

	public Time getTime(String columnLabel) throws SQLException {
		return getTime(findColumn(columnLabel));
	}

	public Timestamp getTimestamp(String columnLabel) throws SQLException {
		return getTimestamp(findColumn(columnLabel));
	}

	public Object getObject(String columnLabel) throws SQLException {
		return getObject(findColumn(columnLabel));
	}

	public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
		return getObject(findColumn(columnLabel), type);
	}

	public String getNString(String columnLabel) throws SQLException {
		return getNString(findColumn(columnLabel));
	}

	public InputStream getBinaryStream(String columnLabel) throws SQLException {
		return getBinaryStream(findColumn(columnLabel));
	}

	public Reader getCharacterStream(String columnLabel) throws SQLException {
		return getCharacterStream(findColumn(columnLabel));
	}

	public ResultSetMetaData getMetaData() throws SQLException {
		checkOpen();
		// Builds a new metadata object on each call from the same ResultEntry.
		return new GResultSetMetaData(resultEntry);
	}

	public Statement getStatement() throws SQLException {
		checkOpen();
		return statement;
	}

	public int getType() throws SQLException {
		// Reads the statement's type without checking for close, so it also answers after close.
		return statement.getResultSetTypeValue();
	}

	public int getConcurrency() throws SQLException {
		checkOpen();
		return ResultSet.CONCUR_READ_ONLY;
	}

	public int getHoldability() throws SQLException {
		checkOpen();
		return ResultSet.HOLD_CURSORS_OVER_COMMIT;
	}

	public int getRow() throws SQLException {
		checkOpen();
		// Row numbers are 1-based; 0 means there is no current row, whether before the first,
		// after the last or in an empty set.
		return cursor >= 1 && cursor <= rows.length ? cursor : 0;
	}

	public boolean isBeforeFirst() throws SQLException {
		checkOpen();
		// An empty result set is never before the first row or after the last, as JDBC defines
		// these tests.
		return cursor == 0 && rows.length > 0;
	}

	public boolean isAfterLast() throws SQLException {
		checkOpen();
		return cursor > rows.length && rows.length > 0;
	}

	public boolean isFirst() throws SQLException {
		checkOpen();
		return cursor == 1 && rows.length > 0;
	}

	public boolean isLast() throws SQLException {
		checkOpen();
		// With a single row, isFirst and isLast are both true at cursor 1.
		return cursor == rows.length && rows.length > 0;
	}

	public void beforeFirst() throws SQLException {
		checkScrollable();
		// beforeFirst and afterLast put the cursor at its two ends, 0 and rows.length + 1, where
		// no getter can read.
		cursor = 0;
	}

	public void afterLast() throws SQLException {
		checkScrollable();
		cursor = rows.length + 1;
	}

	public boolean first() throws SQLException {
		return absolute(1);
	}

	public boolean last() throws SQLException {
		return absolute(-1);
	}

	/**
	 * Row n from the start, or from the end when n is negative.
	 */
	public boolean absolute(int row) throws SQLException {
		checkScrollable();
		// Negative rows count from the end: with 5 rows, -1 gives 5 and -5 gives 1. Targets beyond
		// either end clamp to 0 or 6, so absolute(-7) lands before the first row and absolute(9)
		// after the last. absolute(0) also lands before the first row and returns false.
		int target = row >= 0 ? row : rows.length + 1 + row;
		if (target < 0)
			target = 0;
		if (target > rows.length)
			target = rows.length + 1;
		cursor = target;
		return cursor >= 1 && cursor <= rows.length;
	}

	/**
	 * The parameter rows hides the field, which is why the row count is read as this.rows.length
	 * here.
	 */
	public boolean relative(int rows) throws SQLException {
		checkScrollable();
		// A current row is required, so from either end or in an empty set this throws instead of
		// moving.
		if (cursor < 1 || cursor > this.rows.length)
			throw new SQLException("No current row");
		// The move clamps at 0: from row 2, a step of -5 lands before the first row and returns
		// false, and a step past the end lands after the last row.
		return absolute(Math.max(cursor + rows, 0));
	}

	public boolean previous() throws SQLException {
		checkScrollable();
		// From after the last row, previous goes to the last row; at 0 it stays put and returns
		// false.
		if (cursor > 0)
			cursor--;
		return cursor >= 1;
	}

	public void setFetchDirection(int direction) throws SQLException {
		checkOpen();
		// Only a forward-only set refuses a direction other than FETCH_FORWARD; any other value is
		// stored without a range check.
		if (direction != ResultSet.FETCH_FORWARD && getType() == ResultSet.TYPE_FORWARD_ONLY)
			throw new SQLException("The result set is forward only");
		fetchDirection = direction;
	}

	public int getFetchDirection() throws SQLException {
		checkOpen();
		return fetchDirection;
	}

	/**
	 * Only a hint: the result set holds all its rows.
	 */
	public void setFetchSize(int rows) throws SQLException {
		checkOpen();
		// A negative size is refused; 0 remains the default.
		if (rows < 0)
			throw new SQLException("Negative fetch size");
		fetchSize = rows;
	}

	public int getFetchSize() throws SQLException {
		checkOpen();
		return fetchSize;
	}

	public SQLWarning getWarnings() throws SQLException {
		checkOpen();
		// No warnings are ever produced, so this returns null while the result set is open.
		return null;
	}

	public void clearWarnings() throws SQLException {
		checkOpen();
	}

	public String getCursorName() throws SQLException {
		throw new SQLFeatureNotSupportedException("Named cursors are not supported");
	}

	public boolean rowUpdated() throws SQLException {
		checkOpen();
		// Nothing is ever updated, inserted or deleted through this result set, so all three row
		// tests stay false.
		return false;
	}

	public boolean rowInserted() throws SQLException {
		checkOpen();
		return false;
	}

	public boolean rowDeleted() throws SQLException {
		checkOpen();
		return false;
	}

	public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException {
		// Type maps are refused outright, even an empty one.
		throw new SQLFeatureNotSupportedException("Type maps are not supported");
	}

	public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException {
		throw new SQLFeatureNotSupportedException("Type maps are not supported");
	}

	public Date getDate(int columnIndex, Calendar cal) throws SQLException {
		throw new SQLFeatureNotSupportedException("Calendars are not supported");
	}

	public Date getDate(String columnLabel, Calendar cal) throws SQLException {
		throw new SQLFeatureNotSupportedException("Calendars are not supported");
	}

	public Time getTime(int columnIndex, Calendar cal) throws SQLException {
		throw new SQLFeatureNotSupportedException("Calendars are not supported");
	}

	public Time getTime(String columnLabel, Calendar cal) throws SQLException {
		throw new SQLFeatureNotSupportedException("Calendars are not supported");
	}

	public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
		throw new SQLFeatureNotSupportedException("Calendars are not supported");
	}

	public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException {
		throw new SQLFeatureNotSupportedException("Calendars are not supported");
	}

	public java.sql.Blob getBlob(int columnIndex) throws SQLException {
		throw new SQLFeatureNotSupportedException("java.sql.Blob is not supported, use getBytes or getObject");
	}

	public java.sql.Blob getBlob(String columnLabel) throws SQLException {
		throw new SQLFeatureNotSupportedException("java.sql.Blob is not supported, use getBytes or getObject");
	}

	public java.sql.Clob getClob(int columnIndex) throws SQLException {
		throw new SQLFeatureNotSupportedException("java.sql.Clob is not supported, use getString or getObject");
	}

	public java.sql.Clob getClob(String columnLabel) throws SQLException {
		throw new SQLFeatureNotSupportedException("java.sql.Clob is not supported, use getString or getObject");
	}

	public NClob getNClob(int columnIndex) throws SQLException {
		throw new SQLFeatureNotSupportedException("NClob is not supported");
	}

	public NClob getNClob(String columnLabel) throws SQLException {
		throw new SQLFeatureNotSupportedException("NClob is not supported");
	}

	public Array getArray(int columnIndex) throws SQLException {
		throw new SQLFeatureNotSupportedException("Arrays are not supported");
	}

	public Array getArray(String columnLabel) throws SQLException {
		throw new SQLFeatureNotSupportedException("Arrays are not supported");
	}

	public Ref getRef(int columnIndex) throws SQLException {
		throw new SQLFeatureNotSupportedException("Refs are not supported");
	}

	public Ref getRef(String columnLabel) throws SQLException {
		throw new SQLFeatureNotSupportedException("Refs are not supported");
	}

	public URL getURL(int columnIndex) throws SQLException {
		throw new SQLFeatureNotSupportedException("URLs are not supported");
	}

	public URL getURL(String columnLabel) throws SQLException {
		throw new SQLFeatureNotSupportedException("URLs are not supported");
	}

	public RowId getRowId(int columnIndex) throws SQLException {
		throw new SQLFeatureNotSupportedException("Row ids are not supported");
	}

	public RowId getRowId(String columnLabel) throws SQLException {
		throw new SQLFeatureNotSupportedException("Row ids are not supported");
	}

	public SQLXML getSQLXML(int columnIndex) throws SQLException {
		throw new SQLFeatureNotSupportedException("SQLXML is not supported");
	}

	public SQLXML getSQLXML(String columnLabel) throws SQLException {
		throw new SQLFeatureNotSupportedException("SQLXML is not supported");
	}

	public void insertRow() throws SQLException {
		// Every row-changing and update method from here down throws, which keeps the
		// CONCUR_READ_ONLY reported by getConcurrency true.
		throw new SQLFeatureNotSupportedException("The result set is read only");
	}

	public void deleteRow() throws SQLException {
		throw new SQLFeatureNotSupportedException("The result set is read only");
	}

	public void refreshRow() throws SQLException {
		throw new SQLFeatureNotSupportedException("The result set is read only");
	}

	public void cancelRowUpdates() throws SQLException {
		throw new SQLFeatureNotSupportedException("The result set is read only");
	}

	public void moveToInsertRow() throws SQLException {
		throw new SQLFeatureNotSupportedException("The result set is read only");
	}

	public void moveToCurrentRow() throws SQLException {
		throw new SQLFeatureNotSupportedException("The result set is read only");
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		// Only this object itself can be unwrapped; it wraps no other object.
		if (iface.isInstance(this))
			return iface.cast(this);
		throw new SQLException("Not a wrapper for " + iface.getName());
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this);
	}

	public InputStream getAsciiStream(int columnIndex) throws SQLException {
		// Of the stream getters, only getBinaryStream and getCharacterStream work; the ASCII,
		// Unicode and N-character forms throw.
		throw new SQLFeatureNotSupportedException("Streams are not supported");
	}

	public InputStream getAsciiStream(String columnLabel) throws SQLException {
		throw new SQLFeatureNotSupportedException("Streams are not supported");
	}

	public Reader getNCharacterStream(int columnIndex) throws SQLException {
		throw new SQLFeatureNotSupportedException("Streams are not supported");
	}

	public Reader getNCharacterStream(String columnLabel) throws SQLException {
		throw new SQLFeatureNotSupportedException("Streams are not supported");
	}

	public InputStream getUnicodeStream(int columnIndex) throws SQLException {
		throw new SQLFeatureNotSupportedException("Streams are not supported");
	}

	public InputStream getUnicodeStream(String columnLabel) throws SQLException {
		throw new SQLFeatureNotSupportedException("Streams are not supported");
	}

	public void updateArray(int columnIndex, Array x) throws SQLException {
		throw new SQLFeatureNotSupportedException("The result set is read only");
	}

	public void updateArray(String columnLabel, Array x) throws SQLException {
		throw new SQLFeatureNotSupportedException("The result set is read only");
	}

	public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
		throw new SQLFeatureNotSupportedException("The result set is read only");
	}

	public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException {
		throw new SQLFeatureNotSupportedException("The result set is read only");
	}

	public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
		throw new SQLFeatureNotSupportedException("The result set is read only");
	}

	public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException {
		throw new SQLFeatureNotSupportedException("The result set is read only");
	}

	public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException {
		throw new SQLFeatureNotSupportedException("The result set is read only");
	}

	public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException {
		throw new SQLFeatureNotSupportedException("The result set is read only");
	}

	public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
		throw new SQLFeatureNotSupportedException("The result set is read only");
	}

	public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException {
		throw new SQLFeatureNotSupportedException("The result set is read only");
	}

	public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
		throw new SQLFeatureNotSupportedException("The result set is read only");
	}

	public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException {
		throw new SQLFeatureNotSupportedException("The result set is read only");
	}

	public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {
		throw new SQLFeatureNotSupportedException("The result set is read only");
	}

	public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException {
		throw new SQLFeatureNotSupportedException("The result set is read only");
	}

	public void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException {
		throw new SQLFeatureNotSupportedException("The result set is read only");
	}

	public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException {
		throw new SQLFeatureNotSupportedException("The result set is read only");
	}

	public void updateBlob(int columnIndex, InputStream x) throws SQLException {
		throw new SQLFeatureNotSupportedException("The result set is read only");
	}

	public void updateBlob(int columnIndex, java.sql.Blob x) throws SQLException {
		throw new SQLFeatureNotSupportedException("The result set is read only");
	}

	public void updateBlob(int columnIndex, InputStream x, long length) throws SQLException {
		throw new SQLFeatureNotSupportedException("The result set is read only");
	}

	public void updateBlob(String columnLabel, InputStream x) throws SQLException {
		throw new SQLFeatureNotSupportedException("The result set is read only");
	}

	public void updateBlob(String columnLabel, java.sql.Blob x) throws SQLException {
		throw new SQLFeatureNotSupportedException("The result set is read only");
	}

	public void updateBlob(String columnLabel, InputStream x, long length) throws SQLException {
		throw new SQLFeatureNotSupportedException("The result set is read only");
	}

	public void updateBoolean(int columnIndex, boolean x) throws SQLException {
		throw new SQLFeatureNotSupportedException("The result set is read only");
	}

	public void updateBoolean(String columnLabel, boolean x) throws SQLException {
		throw new SQLFeatureNotSupportedException("The result set is read only");
	}

	public void updateByte(int columnIndex, byte x) throws SQLException {
		throw new SQLFeatureNotSupportedException("The result set is read only");
	}

	public void updateByte(String columnLabel, byte x) throws SQLException {
		throw new SQLFeatureNotSupportedException("The result set is read only");
	}

	public void updateBytes(int columnIndex, byte[] x) throws SQLException {
		throw new SQLFeatureNotSupportedException("The result set is read only");
	}

	public void updateBytes(String columnLabel, byte[] x) throws SQLException {
		throw new SQLFeatureNotSupportedException("The result set is read only");
	}

	public void updateCharacterStream(int columnIndex, Reader x) throws SQLException {
		throw new SQLFeatureNotSupportedException("The result set is read only");
	}

	public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException {
		throw new SQLFeatureNotSupportedException("The result set is read only");
	}

	public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
		throw new SQLFeatureNotSupportedException("The result set is read only");
	}

	public void updateCharacterStream(String columnLabel, Reader x) throws SQLException {
		throw new SQLFeatureNotSupportedException("The result set is read only");
	}

	public void updateCharacterStream(String columnLabel, Reader x, int length) throws SQLException {
		throw new SQLFeatureNotSupportedException("The result set is read only");
	}

	public void updateCharacterStream(String columnLabel, Reader x, long length) throws SQLException {
		throw new SQLFeatureNotSupportedException("The result set is read only");
	}

	public void updateClob(int columnIndex, Reader x) throws SQLException {
		throw new SQLFeatureNotSupportedException("The result set is read only");
	}

	public void updateClob(int columnIndex, java.sql.Clob x) throws SQLException {
		throw new SQLFeatureNotSupportedException("The result set is read only");
	}

	public void updateClob(int columnIndex, Reader x, long length) throws SQLException {
		throw new SQLFeatureNotSupportedException("The result set is read only");
	}

	public void updateClob(String columnLabel, Reader x) throws SQLException {
		throw new SQLFeatureNotSupportedException("The result set is read only");
	}

	public void updateClob(String columnLabel, java.sql.Clob x) throws SQLException {
		throw new SQLFeatureNotSupportedException("The result set is read only");
	}

	public void updateClob(String columnLabel, Reader x, long length) throws SQLException {
		throw new SQLFeatureNotSupportedException("The result set is read only");
	}

	public void updateDate(int columnIndex, Date x) throws SQLException {
		throw new SQLFeatureNotSupportedException("The result set is read only");
	}

	public void updateDate(String columnLabel, Date x) throws SQLException {
		throw new SQLFeatureNotSupportedException("The result set is read only");
	}

	public void updateDouble(int columnIndex, double x) throws SQLException {
		throw new SQLFeatureNotSupportedException("The result set is read only");
	}

	public void updateDouble(String columnLabel, double x) throws SQLException {
		throw new SQLFeatureNotSupportedException("The result set is read only");
	}

	public void updateFloat(int columnIndex, float x) throws SQLException {
		throw new SQLFeatureNotSupportedException("The result set is read only");
	}

	public void updateFloat(String columnLabel, float x) throws SQLException {
		throw new SQLFeatureNotSupportedException("The result set is read only");
	}

	public void updateInt(int columnIndex, int x) throws SQLException {
		throw new SQLFeatureNotSupportedException("The result set is read only");
	}

	public void updateInt(String columnLabel, int x) throws SQLException {
		throw new SQLFeatureNotSupportedException("The result set is read only");
	}

	public void updateLong(int columnIndex, long x) throws SQLException {
		throw new SQLFeatureNotSupportedException("The result set is read only");
	}

	public void updateLong(String columnLabel, long x) throws SQLException {
		throw new SQLFeatureNotSupportedException("The result set is read only");
	}

	public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException {
		throw new SQLFeatureNotSupportedException("The result set is read only");
	}

	public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
		throw new SQLFeatureNotSupportedException("The result set is read only");
	}

	public void updateNCharacterStream(String columnLabel, Reader x) throws SQLException {
		throw new SQLFeatureNotSupportedException("The result set is read only");
	}

	public void updateNCharacterStream(String columnLabel, Reader x, long length) throws SQLException {
		throw new SQLFeatureNotSupportedException("The result set is read only");
	}

	public void updateNClob(int columnIndex, Reader x) throws SQLException {
		throw new SQLFeatureNotSupportedException("The result set is read only");
	}

	public void updateNClob(int columnIndex, NClob x) throws SQLException {
		throw new SQLFeatureNotSupportedException("The result set is read only");
	}

	public void updateNClob(int columnIndex, Reader x, long length) throws SQLException {
		throw new SQLFeatureNotSupportedException("The result set is read only");
	}

	public void updateNClob(String columnLabel, Reader x) throws SQLException {
		throw new SQLFeatureNotSupportedException("The result set is read only");
	}

	public void updateNClob(String columnLabel, NClob x) throws SQLException {
		throw new SQLFeatureNotSupportedException("The result set is read only");
	}

	public void updateNClob(String columnLabel, Reader x, long length) throws SQLException {
		throw new SQLFeatureNotSupportedException("The result set is read only");
	}

	public void updateNString(int columnIndex, String x) throws SQLException {
		throw new SQLFeatureNotSupportedException("The result set is read only");
	}

	public void updateNString(String columnLabel, String x) throws SQLException {
		throw new SQLFeatureNotSupportedException("The result set is read only");
	}

	public void updateNull(int columnIndex) throws SQLException {
		throw new SQLFeatureNotSupportedException("The result set is read only");
	}

	public void updateNull(String columnLabel) throws SQLException {
		throw new SQLFeatureNotSupportedException("The result set is read only");
	}

	public void updateObject(int columnIndex, Object x) throws SQLException {
		throw new SQLFeatureNotSupportedException("The result set is read only");
	}

	public void updateObject(int columnIndex, Object x, int length) throws SQLException {
		throw new SQLFeatureNotSupportedException("The result set is read only");
	}

	public void updateObject(String columnLabel, Object x) throws SQLException {
		throw new SQLFeatureNotSupportedException("The result set is read only");
	}

	public void updateObject(String columnLabel, Object x, int length) throws SQLException {
		throw new SQLFeatureNotSupportedException("The result set is read only");
	}

	public void updateRef(int columnIndex, Ref x) throws SQLException {
		throw new SQLFeatureNotSupportedException("The result set is read only");
	}

	public void updateRef(String columnLabel, Ref x) throws SQLException {
		throw new SQLFeatureNotSupportedException("The result set is read only");
	}

	public void updateRow() throws SQLException {
		throw new SQLFeatureNotSupportedException("The result set is read only");
	}

	public void updateRowId(int columnIndex, RowId x) throws SQLException {
		throw new SQLFeatureNotSupportedException("The result set is read only");
	}

	public void updateRowId(String columnLabel, RowId x) throws SQLException {
		throw new SQLFeatureNotSupportedException("The result set is read only");
	}

	public void updateSQLXML(int columnIndex, SQLXML x) throws SQLException {
		throw new SQLFeatureNotSupportedException("The result set is read only");
	}

	public void updateSQLXML(String columnLabel, SQLXML x) throws SQLException {
		throw new SQLFeatureNotSupportedException("The result set is read only");
	}

	public void updateShort(int columnIndex, short x) throws SQLException {
		throw new SQLFeatureNotSupportedException("The result set is read only");
	}

	public void updateShort(String columnLabel, short x) throws SQLException {
		throw new SQLFeatureNotSupportedException("The result set is read only");
	}

	public void updateString(int columnIndex, String x) throws SQLException {
		throw new SQLFeatureNotSupportedException("The result set is read only");
	}

	public void updateString(String columnLabel, String x) throws SQLException {
		throw new SQLFeatureNotSupportedException("The result set is read only");
	}

	public void updateTime(int columnIndex, Time x) throws SQLException {
		throw new SQLFeatureNotSupportedException("The result set is read only");
	}

	public void updateTime(String columnLabel, Time x) throws SQLException {
		throw new SQLFeatureNotSupportedException("The result set is read only");
	}

	public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
		throw new SQLFeatureNotSupportedException("The result set is read only");
	}

	public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException {
		throw new SQLFeatureNotSupportedException("The result set is read only");
	}
}
