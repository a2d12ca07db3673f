package com.torvelio.jca;

import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionMetaData;
import javax.resource.cci.Interaction;
import javax.resource.cci.LocalTransaction;
import javax.resource.cci.ResultSetInfo;

/**
 *   This class is the Connection handed out by a ManagedConnection instance (<tt>GSManagedConnection</tt>).
 * It keeps a reference to the <tt>GSManagedConnection</tt> instance that originally created it and passes
 * appropriate event notifications to it.
 */
public class GSConnection implements LocalTransaction, Connection {
    /**
     * Null until a handle is associated and again after close(); getManagedConnection() then
     * throws IllegalStateException, so begin, commit and rollback fail on a closed handle.
     */
    private GSManagedConnection managedConnection;
    private volatile boolean closed;


    /**
     * Used by GSManagedConnection.getConnection()
     * to create a new connection handle.
     */
    public GSConnection(GSManagedConnection mc) {
        managedConnection = mc;
    }


    /**
     * this factory function provides the client access to the  Local transaction
     */
    public LocalTransaction getLocalTransaction()
            throws ResourceException {
        // The handle itself is the local transaction: begin, commit and rollback go through the
        // managed connection, which drives the shared Jini transaction and then notifies
        // listeners.
        return this;
    }


    /**
     * Not implemented; always throws a ResourceException.
     */
    public ConnectionMetaData getMetaData()
            throws ResourceException {
        throw new ResourceException("Metadata not yet implemented");
    }

    /**
     * This method is used to generate an Interaction instance. The Interaction
     * instance can be used to execute an interaction function on an EIS based on
     * an InteractionSpec provided as input.
     */
    public Interaction createInteraction()
            throws ResourceException {
        return new GSInteraction(this);
    }

    /**
     * ResultSetInfo is not supported; always throws a ResourceException.
     */
    public ResultSetInfo getResultSetInfo()
            throws ResourceException {
        throw new ResourceException("ResultSetInfo not supported");
    }

    /*
     * Close this connection. This method closes this connection and informs
     * the managed connection's listeners that the connection has been closed.
     */
    public void close() throws ResourceException {
        // The flag is tested and set under the lock, so only the first close() goes on to notify
        // listeners; later calls, including the one from finalize(), return at once.
        synchronized (this) {
            if (closed)
                return;
            closed = true;
        }
        if (managedConnection != null) {
            // The field is cleared before listeners run, so the container sees a handle that is
            // already detached from its managed connection.
            GSManagedConnection mc = managedConnection;
            managedConnection = null;
            mc.fireConnectionClosed(this);
        }
    }

    public void commit() throws ResourceException {
        this.getManagedConnection().fireLocalTransactionCommitted(this);

    }

    public void rollback() throws ResourceException {
        this.getManagedConnection().fireLocalTransactionRolledBack(this);
    }

    public void begin() throws ResourceException {
        this.getManagedConnection().fireLocalTransactionStarted(this);
    }

    public void setManagedConnection
            (GSManagedConnection mc) {
        managedConnection = mc;
    }

    public GSManagedConnection
    getManagedConnection() throws IllegalStateException {
        if (managedConnection == null)
            throw new IllegalStateException("Connection is not currently associated with a ManagedConnection!");
        return managedConnection;
    }

    /**
     * closes the connection when it is garbage collected.
     */
    public void finalize() throws ResourceException {
        // Does nothing if close() has already run.
        close();
    }

}
