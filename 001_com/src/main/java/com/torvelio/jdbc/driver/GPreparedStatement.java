/*
 * Implements PreparedStatement on top of GStatement. The constructor counts the placeholders once,
 * and the setters fill a fixed-size value array alongside a flag array that records which slots
 * are set. request() checks the flags and turns the text plus a copy of the values into a
 * RequestPacket for GStatement.run. Single runs and batches share that path: addBatch queues
 * packets and executeBatch replays them in order, collecting update counts. Values stay set across
 * runs until they are replaced or cleared, and the typed setters box their argument without any
 * conversion.
 */
package com.torvelio.jdbc.driver;

import com.torvelio.jdbc.RequestPacket;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * A statement with '?' placeholders. The text is sent with the values set for the placeholders
 * (1-based, in the order they stand in the text), and the query processor puts them in.
 */
public class GPreparedStatement extends GStatement implements PreparedStatement {

	/**
	 * Sent unchanged with every request and quoted in error messages.
	 */
	private final String sql;
	private final Object[] values;
	/**
	 * Tells an unset parameter from one set to null, which values alone can't, since setNull
	 * stores null.
	 */
	private final boolean[] valueSet;
	/**
	 * Queued RequestPacket objects, one per addBatch call; null when no batch is pending, which
	 * executeBatch treats as an empty batch.
	 */
	private ArrayList batchValues = null;

	GPreparedStatement(GConnection connection, int resultSetType, String sql) {
		super(connection, resultSetType);
		this.sql = sql;
		// The count fixes both array sizes for the statement's life, so valid parameter indexes
		// are 1..count.
		int count = countPlaceholders(sql);
		values = new Object[count];
		valueSet = new boolean[count];
	}

	/**
	 * Counts the '?' outside quoted strings.
	 */
	private static int countPlaceholders(String sql) {
		int count = 0;
		boolean quoted = false;
		for (int i = 0; i < sql.length(); i++) {
			char c = sql.charAt(i);
			// Each quote flips the state, so a doubled quote inside a string flips twice and stays
			// quoted: in a = ? AND b = 'it''s ?' only the first '?' counts, giving 1.
			if (c == '\'')
				quoted = !quoted;
			else if (c == '?' && !quoted)
				count++;
		}
		return count;
	}

	private RequestPacket request() throws SQLException {
		// Every placeholder must be set before a run or a batch entry; otherwise SQLSTATE 07001
		// names the first missing one, 1-based.
		for (int i = 0; i < valueSet.length; i++)
			if (!valueSet[i])
				throw new SQLException("No value set for parameter " + (i + 1), "07001");
		// The array is cloned so a packet queued by addBatch keeps its values when the setters
		// change them for the next entry; with no placeholders, null is sent instead of an empty
		// array.
		return new RequestPacket(sql, values.length == 0 ? null : values.clone());
	}

	public boolean execute() throws SQLException {
		return run(request());
	}

	public ResultSet executeQuery() throws SQLException {
		// A false from run means no result set came back; the statement has already run when this
		// exception is thrown.
		if (!execute())
			throw new SQLException("The statement does not give a result set: " + sql);
		return getResultSet();
	}

	/**
	 * The count of entries written, changed or removed; 0 for a statement that reads.
	 */
	public int executeUpdate() throws SQLException {
		execute();
		int count = getUpdateCount();
		// Any negative count from getUpdateCount is reported as 0, so the result is never
		// negative.
		return count < 0 ? 0 : count;
	}

	public boolean execute(String sql) throws SQLException {
		// All four text-taking forms throw, so a prepared statement only ever runs the text it was
		// created with.
		throw new SQLException("A prepared statement runs its own text");
	}

	public ResultSet executeQuery(String sql) throws SQLException {
		throw new SQLException("A prepared statement runs its own text");
	}

	public int executeUpdate(String sql) throws SQLException {
		throw new SQLException("A prepared statement runs its own text");
	}

	public void addBatch(String sql) throws SQLException {
		throw new SQLException("A prepared statement runs its own text");
	}

	public void addBatch() throws SQLException {
		checkOpen();
		if (batchValues == null)
			batchValues = new ArrayList();
		// request() checks and copies the current values now, so a missing parameter fails at
		// addBatch rather than later in executeBatch.
		batchValues.add(request());
	}

	public void clearBatch() throws SQLException {
		checkOpen();
		batchValues = null;
	}

	/**
	 * Runs the statement once per batched set of values; the first failure stops the batch.
	 */
	public int[] executeBatch() throws SQLException {
		checkOpen();
		ArrayList requests = batchValues;
		// The batch is detached before anything runs, so it is empty afterwards whether the runs
		// succeed or throw.
		batchValues = null;
		if (requests == null)
			return new int[0];
		int[] counts = new int[requests.size()];
		for (int i = 0; i < counts.length; i++) {
			try {
				// A result set from any entry counts as a failure, and the catch block below wraps
				// it the same way as an error from the run itself.
				if (run((RequestPacket) requests.get(i)))
					throw new SQLException("A batched statement gave a result set");
			} catch (SQLException e) {
				// done holds the counts of the entries that finished, so a failure at the third of
				// five entries gives a two-element array; the entries after the failing one are
				// never run.
				int[] done = new int[i];
				System.arraycopy(counts, 0, done, 0, i);
				java.sql.BatchUpdateException be = new java.sql.BatchUpdateException(e.getMessage(), e.getSQLState(), e.getErrorCode(), done);
				be.initCause(e);
				throw be;
			}
			// Each count is taken straight after its own run, so counts[i] belongs to
			// requests.get(i).
			counts[i] = getUpdateCount();
		}
		return counts;
	}

	public void clearParameters() throws SQLException {
		checkOpen();
		// Clearing also resets the set flags, so the next execute or addBatch fails with 07001
		// until every parameter is set again.
		for (int i = 0; i < values.length; i++) {
			values[i] = null;
			valueSet[i] = false;
		}
	}

	/**
	 * The columns are known only once the statement has run.
	 */
	public ResultSetMetaData getMetaData() throws SQLException {
		checkOpen();
		// Null is the JDBC answer for metadata that isn't available yet; after a run, the result
		// set's getMetaData supplies the columns.
		return null;
	}

	public ParameterMetaData getParameterMetaData() throws SQLException {
		throw new SQLFeatureNotSupportedException("Parameter metadata is not supported");
	}

	private void set(int parameterIndex, Object value) throws SQLException {
		checkOpen();
		// Indexes are checked against the placeholder count: with two placeholders, index 0 or 3
		// gives SQLSTATE 07009 and leaves the stored values untouched.
		if (parameterIndex < 1 || parameterIndex > values.length)
			throw new SQLException("Parameter index " + parameterIndex + " out of range 1.." + values.length, "07009");
		values[parameterIndex - 1] = value;
		valueSet[parameterIndex - 1] = true;
	}

	/**
	 * The SQL type is ignored; the null is stored and marked as set, so it passes the check in
	 * request().
	 */
	public void setNull(int parameterIndex, int sqlType) throws SQLException {
		set(parameterIndex, null);
	}

	public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException {
		set(parameterIndex, null);
	}

	public void setBoolean(int parameterIndex, boolean x) throws SQLException {
		set(parameterIndex, Boolean.valueOf(x));
	}

	public void setByte(int parameterIndex, byte x) throws SQLException {
		set(parameterIndex, new Byte(x));
	}

	public void setShort(int parameterIndex, short x) throws SQLException {
		set(parameterIndex, new Short(x));
	}

	public void setInt(int parameterIndex, int x) throws SQLException {
		set(parameterIndex, new Integer(x));
	}

	public void setLong(int parameterIndex, long x) throws SQLException {
		set(parameterIndex, new Long(x));
	}

	public void setFloat(int parameterIndex, float x) throws SQLException {
		set(parameterIndex, new Float(x));
	}

	public void setDouble(int parameterIndex, double x) throws SQLException {
		set(parameterIndex, new Double(x));
	}

	public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
		set(parameterIndex, x);
	}

	public void setString(int parameterIndex, String x) throws SQLException {
		set(parameterIndex, x);
	}

	public void setNString(int parameterIndex, String value) throws SQLException {
		set(parameterIndex, value);
	}

	/**
	 * BLOB columns hold their bytes as a {@link Blob}.
	 */
	public void setBytes(int parameterIndex, byte[] x) throws SQLException {
		set(parameterIndex, x == null ? null : new Blob(x));
	}

	public void setDate(int parameterIndex, Date x) throws SQLException {
		set(parameterIndex, x);
	}

	public void setTime(int parameterIndex, Time x) throws SQLException {
		set(parameterIndex, x);
	}

	public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
		set(parameterIndex, x);
	}

	/**
	 * The object is stored as given and reaches the query processor unchanged, which is how a
	 * com.torvelio.jdbc.driver.Clob is passed, as the setClob messages say.
	 */
	public void setObject(int parameterIndex, Object x) throws SQLException {
		set(parameterIndex, x);
	}

	/**
	 * The value goes as given, not converted to targetSqlType.
	 */
	public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
		set(parameterIndex, x);
	}

	/**
	 * As in the three-argument form, targetSqlType and scaleOrLength are ignored and the value is
	 * stored as given.
	 */
	public void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength) throws SQLException {
		set(parameterIndex, x);
	}

	/**
	 * The Calendar forms throw instead of falling back to the calendar-free setters.
	 */
	public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException {
		throw new SQLFeatureNotSupportedException("Calendars are not supported");
	}

	public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {
		throw new SQLFeatureNotSupportedException("Calendars are not supported");
	}

	public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException {
		throw new SQLFeatureNotSupportedException("Calendars are not supported");
	}

	/**
	 * None of the stream, LOB, Ref, Array, URL, RowId or SQLXML setters store anything; each one
	 * throws SQLFeatureNotSupportedException before the index is even checked.
	 */
	public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException {
		throw new SQLFeatureNotSupportedException("Streams are not supported");
	}

	public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {
		throw new SQLFeatureNotSupportedException("Streams are not supported");
	}

	public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
		throw new SQLFeatureNotSupportedException("Streams are not supported");
	}

	public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException {
		throw new SQLFeatureNotSupportedException("Streams are not supported");
	}

	public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException {
		throw new SQLFeatureNotSupportedException("Streams are not supported");
	}

	public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {
		throw new SQLFeatureNotSupportedException("Streams are not supported");
	}

	public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
		throw new SQLFeatureNotSupportedException("Streams are not supported");
	}

	public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException {
		throw new SQLFeatureNotSupportedException("Streams are not supported");
	}

	public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
		throw new SQLFeatureNotSupportedException("Streams are not supported");
	}

	public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException {
		throw new SQLFeatureNotSupportedException("Streams are not supported");
	}

	public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException {
		throw new SQLFeatureNotSupportedException("Streams are not supported");
	}

	public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException {
		throw new SQLFeatureNotSupportedException("Streams are not supported");
	}

	/**
	 * For binary data, setBytes wraps the array in the driver's own Blob instead.
	 */
	public void setBlob(int parameterIndex, java.sql.Blob x) throws SQLException {
		throw new SQLFeatureNotSupportedException("java.sql.Blob is not supported, use setBytes");
	}

	public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException {
		throw new SQLFeatureNotSupportedException("java.sql.Blob is not supported, use setBytes");
	}

	public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException {
		throw new SQLFeatureNotSupportedException("java.sql.Blob is not supported, use setBytes");
	}

	public void setClob(int parameterIndex, java.sql.Clob x) throws SQLException {
		throw new SQLFeatureNotSupportedException("java.sql.Clob is not supported, use setObject with a com.torvelio.jdbc.driver.Clob");
	}

	public void setClob(int parameterIndex, Reader reader, long length) throws SQLException {
		throw new SQLFeatureNotSupportedException("java.sql.Clob is not supported, use setObject with a com.torvelio.jdbc.driver.Clob");
	}

	public void setClob(int parameterIndex, Reader reader) throws SQLException {
		throw new SQLFeatureNotSupportedException("java.sql.Clob is not supported, use setObject with a com.torvelio.jdbc.driver.Clob");
	}

	public void setNClob(int parameterIndex, NClob value) throws SQLException {
		throw new SQLFeatureNotSupportedException("NClob is not supported");
	}

	public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException {
		throw new SQLFeatureNotSupportedException("NClob is not supported");
	}

	public void setNClob(int parameterIndex, Reader reader) throws SQLException {
		throw new SQLFeatureNotSupportedException("NClob is not supported");
	}

	public void setRef(int parameterIndex, Ref x) throws SQLException {
		throw new SQLFeatureNotSupportedException("Refs are not supported");
	}

	public void setArray(int parameterIndex, Array x) throws SQLException {
		throw new SQLFeatureNotSupportedException("Arrays are not supported");
	}

	public void setURL(int parameterIndex, URL x) throws SQLException {
		throw new SQLFeatureNotSupportedException("URLs are not supported");
	}

	public void setRowId(int parameterIndex, RowId x) throws SQLException {
		throw new SQLFeatureNotSupportedException("Row ids are not supported");
	}

	public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException {
		throw new SQLFeatureNotSupportedException("SQLXML is not supported");
	}
}
