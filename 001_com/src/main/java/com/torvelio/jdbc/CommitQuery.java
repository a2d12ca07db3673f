/*
 * Ends the transaction of the SocketSession it was given, committing or rolling back according to
 * the flag; the space, transaction and table arguments of executeOnSpace are not used. setSession
 * must be called before executeOnSpace. Every outcome is returned in the ResponsePacket rather
 * than thrown.
 */
package com.torvelio.jdbc;

import com.torvelio.core.IJSpace;

import java.sql.SQLException;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.transaction.Transaction;

/**
 * COMMIT (commit true) or ROLLBACK (commit false) of the session's open transaction.
 */
public class CommitQuery implements Query {

	private final boolean commit;
	private SocketSession session = null;
	private static final Logger logger = Logger.getLogger("com.mileren.persistent");

	public CommitQuery(boolean commit) {
		this.commit = commit;
	}

	public boolean isCommit() {
		return commit;
	}

	public ResponsePacket executeOnSpace(IJSpace space, Transaction txn, Hashtable tableInfos) {
		ResponsePacket resPacket = new ResponsePacket();
		// Without a session there is nothing to end, so the packet carries SQLException code -130
		// instead.
		if (session == null) {
			resPacket.setException(new SQLException((commit ? "COMMIT" : "ROLLBACK") + " needs a session", "GSP", -130));
			return resPacket;
		}
		try {
			if (commit)
				session.commit();
			else
				session.rollback();
			resPacket.setIntResult(0);
		} catch (Exception e) {
			if (logger.isLoggable(Level.SEVERE))
				logger.log(Level.SEVERE, e.getMessage(), e);
			// Any failure from the session is logged, then becomes code -131 with the original
			// exception kept as cause.
			SQLException se = new SQLException("Failed to " + (commit ? "commit" : "roll back") + ": " + e.getMessage(), "GSP", -131);
			se.initCause(e);
			resPacket.setException(se);
		}
		return resPacket;
	}

	/**
	 * Names no table, so there is nothing to check.
	 */
	public void validateQuery(IJSpace space, Hashtable tableInfos) throws SQLException {
	}

	public void setSession(SocketSession session) {
		this.session = session;
	}
}
