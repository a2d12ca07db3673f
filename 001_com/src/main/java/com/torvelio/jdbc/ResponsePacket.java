/*
 * Serializable reply from the query processor, carrying an SQLException, an update count, a
 * collection of results or a ResultEntry. Fields start as null or -1, and callers set the one that
 * applies.
 */
package com.torvelio.jdbc;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.Collection;

/**
 * The packet result of the Query processor
 * Response Object that holds the result of the request sent. 
 *  
 */
public class ResponsePacket implements Serializable {
	
	/**
	 * eXception thrown
	 */
	private SQLException exception = null;

	/**
	 * the result set of a query
	 */
	private Collection resultSet = null;
	
	/**
	 * for an int result, like update count
	 */
	private int intResult = -1;
	
	/** maintains the fields and data of the response */
	private ResultEntry resultEntry = null;
		
	
	//----------------- Getters and setters of ResponsePacket ----------------------
	public SQLException getException() {
		return exception;
	}
	public void setException(SQLException e) {
		exception = e;
	}
	/**
	 * @return intResult
	 */
	public int getIntResult() {
		return intResult;
	}
	/**
	 * @param res The intResult to set.
	 */
	public void setIntResult(int res) {
		this.intResult = res;
	}
	/**
	 * @return returns the result of the query
	 */
	public ResultEntry getResultEntry() {
		return resultEntry;
	}
	
	/**
	 * @return Returns the resultSet (as a collection)
	 */
	public Collection getResultSet() {
		return resultSet;
	}
	
	/**
	 * @param resultSet The resultSet to set.
	 */
	public void setResultSet(Collection resultSet) {
		this.resultSet = resultSet;
	}

	/**
	 * @param resultEntry The resultEntry to set.
	 */
	public void setResultEntry(ResultEntry resultEntry) {
		this.resultEntry = resultEntry;
	}
	
	public String toString()
	{
		if (exception != null)
			return exception.getMessage();
		// -1 is the unset value. Precedence is exception, then a count other than -1, then the
		// entry; resultSet never appears, and null comes back when nothing is set.
		if (intResult != -1)
			return String.valueOf(intResult);
		if (resultEntry != null)
			return resultEntry.toString();
		return null;
	}
}
