package com.torvelio.jca;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionFactory;
import javax.resource.cci.ConnectionSpec;
import javax.resource.cci.RecordFactory;
import javax.resource.cci.ResourceAdapterMetaData;
import javax.resource.spi.ConnectionManager;

/**
 *   This class implements the client-specific Connection factory
 * that is intended for use in the managed scenario. Its getConnection() methods
 * call through to the ConnectionManager passed in in the constructor,
 * which produces a client-specific handle by calling the ConnectionManager.allocateConnection method.
 */
public class GSConnectionFactory implements ConnectionFactory {
    //reference to the GSManagedConnectionFactory provided in ctor
    private final GSManagedConnectionFactory mcf;

    private volatile boolean _isClosed;
    /**
     * this is given by the RM instance
     */
    private final ConnectionManager cm;

    private Reference reference;


    /**
     * The manager is supplied by the container; every getConnection() call goes through it, never
     * straight to the managed connection factory.
     */
    public GSConnectionFactory(GSManagedConnectionFactory mcf, ConnectionManager cm) {
        this.mcf = mcf;
        this.cm = cm;
    }

    /**
     * Part of the Referenceable contract: this Reference is used to bind the factory in JNDI.
     */
    public void setReference(Reference reference) {
        this.reference = reference;
    }

    public Reference getReference() throws NamingException {
        return this.reference;
    }

    public ResourceAdapterMetaData getMetaData() throws
            ResourceException {
        // Callers get null here, not an exception.
        return null;
    }


    public RecordFactory getRecordFactory()
            throws ResourceException {
        throw new ResourceException("RecordFactory not supported");
    }


    public Connection getConnection()
            throws ResourceException {

        say("before getConnection");
        // Null request info lets the container match any managed connection from this factory. The
        // cast holds because GSManagedConnection.getConnection() hands out GSConnection handles.
        Connection x = (Connection) cm.allocateConnection(mcf, null);
        say("after getConnection");
        return x;
    }

    public Connection getConnection(ConnectionSpec jSpaceConnectionSpec)
            throws ResourceException {
        say("before getConnection");
        // The spec is not passed on, so this overload behaves like the one without arguments.
        Connection x = (Connection) cm.allocateConnection(mcf, null);
        say("after getConnection");
        return x;
    }

    private void say(String msg) {
        GSManagedConnection.log("GSConnectionFactory - " + msg);
    }
}
