/*
 * Client-side connection handle that also acts as its own local transaction: begin, commit and
 * rollback only notify the managed connection it is bound to, and its interactions reach the space
 * through that same managed connection. Closing detaches the handle and reports it once, after
 * which any call needing the managed connection fails.
 */
package com.torvelio.jca;

import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionMetaData;
import javax.resource.cci.Interaction;
import javax.resource.cci.LocalTransaction;
import javax.resource.cci.ResultSetInfo;

public class GSConnection implements LocalTransaction, Connection	{
	
	private GSManagedConnection mc	;
	private volatile boolean _isClosed;
	
	public GSConnection(GSManagedConnection mc){
		this.mc = mc;
	}
	
	public LocalTransaction getLocalTransaction() throws ResourceException {
		GSManagedConnection.log("GSConnection:getLocalTransaction()");
		return this;
	}

	public ConnectionMetaData getMetaData() throws ResourceException {
		return new GSConnetionMetaData();
	}

	public Interaction createInteraction() throws ResourceException {
		return new GSInteraction(this);
	}

	public ResultSetInfo getResultSetInfo() throws ResourceException {
		throw new ResourceException("ResultSetInfo not supported");
	}

	public void close() throws ResourceException {	
		GSManagedConnection.log("GSConnection:close()");

		// Testing and setting the flag under the lock lets only the first of several concurrent or
		// repeated close calls go on to notify the managed connection.
		synchronized(this) {
			if (_isClosed) {
				return;
			}
			_isClosed = true;
		}

		if(mc != null) {
			GSManagedConnection mConn = mc;
			// The field is cleared before the callback, so any later getManagedConnection throws
			// IllegalStateException instead of handing out the detached managed connection.
			mc = null;
			mConn.connectionClosed(this) ;
		}
	}

	public void commit() throws ResourceException {
		GSManagedConnection.log("GSConnection:commit()");
		getManagedConnection().localTransactionCommitted(this);
	}

	public void rollback() throws ResourceException {
		GSManagedConnection.log("GSConnection:rollback()");
		getManagedConnection().localTransactionRolledBack(this);
	}

	public void begin() throws ResourceException {
		GSManagedConnection.log("GSConnection:begin()");
		getManagedConnection().localTransactionStarted(this);
	}
	
	void setManagedConnection(GSManagedConnection mc)	{
		this.mc = mc;
	}
	
	public GSManagedConnection getManagedConnection() throws IllegalStateException {
		GSManagedConnection.log("GSConnection:getManagedConnection(), mc is: "+mc);

		if(mc == null)
			throw new IllegalStateException("Connection is not currently associated with a ManagedConnection!");
		return mc;
	}
	
	/**
	 * This relies on close being idempotent, so a handle already closed explicitly is not reported
	 * a second time.
	 */
	protected void finalize() throws ResourceException{
		close();
	}    

}
