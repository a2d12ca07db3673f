/*
 * Contract of every parsed statement. QueryHandler calls setSession before executeOnSpace and
 * passes the same tableInfos cache, shared across sessions, to both methods.
 */
package com.torvelio.jdbc;

import com.torvelio.core.IJSpace;

import java.sql.SQLException;
import java.util.Hashtable;

import net.jini.core.transaction.Transaction;

/**
 * A parsed SQL statement, run against a space. tableInfos caches the BasicTypeInfo of each table
 * (space class) by name; validateQuery fills it for the tables the statement names.
 */
public interface Query {

	/**
	 * Runs the statement. A failure is returned in the packet's exception, not thrown.
	 */
	public ResponsePacket executeOnSpace(IJSpace space, Transaction txn, Hashtable tableInfos);

	/**
	 * Checks the statement against the space's classes and caches their type info.
	 */
	public void validateQuery(IJSpace space, Hashtable tableInfos) throws SQLException;

	/**
	 * Called by QueryHandler right after parsing and before executeOnSpace.
	 */
	public void setSession(SocketSession session);
}
