package com.torvelio.jdbc;

import java.io.Serializable;

/**
 * A request to the query processor: an SQL statement with its '?' values, or a session command
 * (commit, rollback, auto-commit mode, space view). Sent serialized over the processor's socket,
 * or handed over directly in embedded mode.
 */
public class RequestPacket implements Serializable {

	/** Run statement, with preparedValues when it holds '?' placeholders. */
	public static final int STATEMENT = 0;
	/** Commit the session's transaction. */
	public static final int COMMIT = 1;
	/** Roll back the session's transaction. */
	public static final int ROLLBACK = 2;
	/** Switch the session's auto-commit mode to autoCommit. */
	public static final int SET_AUTO_COMMIT = 3;
	/** Switch the session's space view to useSingleSpace: the regular view, else the cluster view. */
	public static final int SET_USE_SINGLE_SPACE = 4;

	private int type = STATEMENT;
	private String statement;
	private Object[] preparedValues;
	private boolean autoCommit = true;
	private boolean useSingleSpace = true;

	public RequestPacket() {
	}

	public RequestPacket(String statement, Object[] preparedValues) {
		this.statement = statement;
		this.preparedValues = preparedValues;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getStatement() {
		return statement;
	}

	public void setStatement(String statement) {
		this.statement = statement;
	}

	public Object[] getPreparedValues() {
		return preparedValues;
	}

	public void setPreparedValues(Object[] preparedValues) {
		this.preparedValues = preparedValues;
	}

	public boolean isAutoCommit() {
		return autoCommit;
	}

	public void setAutoCommit(boolean autoCommit) {
		this.autoCommit = autoCommit;
	}

	public boolean isUseSingleSpace() {
		return useSingleSpace;
	}

	public void setUseSingleSpace(boolean useSingleSpace) {
		this.useSingleSpace = useSingleSpace;
	}

	public String toString() {
		return type == STATEMENT ? statement : "command " + type;
	}
}
