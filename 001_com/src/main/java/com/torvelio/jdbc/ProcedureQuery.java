/*
 * Runs a procedure class named in CALL. validateQuery loads the class once so that a bad name
 * fails early. executeOnSpace loads a new instance, puts the prepared values into the '?' slots
 * and returns the procedure's own packet. Load failures and runtime failures come back in the
 * packet as SQLException -125 and are never thrown.
 */
package com.torvelio.jdbc;

import com.torvelio.core.IJSpace;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.transaction.Transaction;

/**
 * CALL procName(args): loads the class named procName, which must implement
 * {@link IProcedure}, and runs it with the arguments. A '?' argument takes the prepared value.
 */
public class ProcedureQuery extends AbstractDMLQuery {

	private String procName;
	/**
	 * Arguments in call order. A null entry is a slot that executeOnSpace fills from the prepared
	 * values.
	 */
	private ArrayList paramList = new ArrayList();
	private static Logger logger = Logger.getLogger("com.mileren.persistent");

	public void setProcName(String procName) {
		this.procName = procName;
	}

	public String getProcName() {
		return procName;
	}

	public void addParamList(Object param) {
		paramList.add(param);
	}

	public ArrayList getParamList() {
		return paramList;
	}

	private IProcedure loadProcedure() throws SQLException {
		try {
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			// The thread's context loader is tried first; without one, Class.forName uses the
			// loader of this class.
			Class c = loader != null ? Class.forName(procName, true, loader) : Class.forName(procName);
			return (IProcedure) c.newInstance();
		} catch (Exception e) {
			// A missing class, no usable no-argument constructor, or a class that isn't an
			// IProcedure all end here.
			SQLException se = new SQLException("Procedure [" + procName + "] can't be loaded: " + e, "GSP", -125);
			se.initCause(e);
			throw se;
		}
	}

	public void validateQuery(IJSpace space, Hashtable tableInfos) throws SQLException {
		setTableInfos(tableInfos);
		loadProcedure();
	}

	public ResponsePacket executeOnSpace(IJSpace space, Transaction txn, Hashtable tableInfos) {
		try {
			// toArray returns a new array, so filling it leaves paramList unchanged for the next
			// run.
			Object[] params = paramList.toArray();
			if (isPrepared && preparedValues != null) {
				int next = 0;
				// Example: [5, null, "x", null] with prepared values [7, 8] becomes [5, 7, "x",
				// 8]. Surplus prepared values are ignored, and nulls left unfilled stay null.
				for (int i = 0; i < params.length && next < preparedValues.length; i++)
					if (params[i] == null)
						params[i] = preparedValues[next++];
			}
			return loadProcedure().execute(space, txn, params);
		} catch (SQLException e) {
			ResponsePacket packet = new ResponsePacket();
			packet.setException(e);
			return packet;
		} catch (RuntimeException e) {
			if (logger.isLoggable(Level.SEVERE))
				logger.log(Level.SEVERE, e.getMessage(), e);
			ResponsePacket packet = new ResponsePacket();
			SQLException se = new SQLException("Procedure [" + procName + "] failed: " + e, "GSP", -125);
			se.initCause(e);
			packet.setException(se);
			return packet;
		}
	}

	public Object clone() {
		ProcedureQuery q = new ProcedureQuery();
		copyStateTo(q);
		q.procName = procName;
		// The clone gets its own argument list, but the argument objects are shared.
		q.paramList = new ArrayList(paramList);
		return q;
	}
}
