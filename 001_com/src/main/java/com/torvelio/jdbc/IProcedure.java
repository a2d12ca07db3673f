/*
 * Contract of a stored procedure, called with the space, the caller's transaction and the CALL
 * arguments.
 */
package com.torvelio.jdbc;

import com.torvelio.core.IJSpace;

import java.sql.SQLException;

import net.jini.core.transaction.Transaction;

/**
 * A stored procedure run by "CALL className(args)": a class with a public no-argument
 * constructor, loaded by name.
 */
public interface IProcedure {

	public ResponsePacket execute(IJSpace space, Transaction txn, Object[] params) throws SQLException;
}
