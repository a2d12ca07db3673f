/*
 * Turns SQL text into Query objects under a lock on the manager. parse builds a fresh SqlParser
 * per statement and maps every parse or lexical failure to SQLException -201. handleStatement then
 * lets the query validate itself against the space. getInstance hands out either one JVM-wide
 * manager or a private one.
 */
package com.torvelio.jdbc;

import com.torvelio.core.IJSpace;

import java.io.StringReader;
import java.sql.SQLException;
import java.util.Hashtable;

/**
 * Parses SQL statements into {@link Query} objects and checks them against the space. Each call
 * gives a new Query, since running a query changes its state (prepared values, deferred
 * conditions). A statement that does not parse gives SQLException code -201.
 */
public class ParserManager {

	private static ParserManager instance = null;

	/** The parser of the statement being parsed; parsing is serialized on this manager. */
	private SqlParser parser = null;

	/**
	 * shared true gives the one manager of this JVM, false a manager of the caller's own.
	 */
	public static synchronized ParserManager getInstance(boolean shared) {
		// An unshared manager has its own lock, so its callers never wait on the shared instance.
		if (!shared)
			return new ParserManager();
		if (instance == null)
			instance = new ParserManager();
		return instance;
	}

	/**
	 * Parses the statement without looking at the space.
	 */
	public synchronized Query parse(String statement) throws SQLException {
		if (statement == null || statement.trim().length() == 0)
			throw new SQLException("Empty SQL statement", "GSP", -201);
		try {
			// a new parser each time: its placeholder count is not reset by ReInit
			parser = new SqlParser(new StringReader(statement));
			return parser.parseStatement();
		} catch (ParseException e) {
			parser = null;
			// The message names the whole statement and the parser's report; the cause keeps the
			// original error.
			SQLException se = new SQLException("Error in statement [" + statement + "]: " + e.getMessage(), "GSP", -201);
			se.initCause(e);
			throw se;
		} catch (TokenMgrError e) {
			parser = null;
			SQLException se = new SQLException("Error in statement [" + statement + "]: " + e.getMessage(), "GSP", -201);
			se.initCause(e);
			throw se;
		} catch (RuntimeException e) {
			parser = null;
			// The exception itself, not its message, is appended, so its class shows even when the
			// message is null.
			SQLException se = new SQLException("Error in statement [" + statement + "]: " + e, "GSP", -201);
			se.initCause(e);
			throw se;
		}
	}

	/**
	 * Parses the statement and checks it against the space, caching the type info of the tables
	 * it names in tableInfos.
	 */
	public Query handleStatement(String statement, IJSpace space, Hashtable tableInfos) throws SQLException {
		Query query = parse(statement);
		// Runs outside the manager's lock: only parsing is serialized, so validation of different
		// statements may overlap.
		query.validateQuery(space, tableInfos);
		return query;
	}

	/**
	 * Drops the parser of the last statement.
	 */
	public synchronized void clean() {
		parser = null;
	}
}
