/*
 * Application-facing connection factory: each getConnection asks the container's ConnectionManager
 * to allocate a connection for the stored managed connection factory, so pooling and matching are
 * left to the manager. It also keeps the JNDI Reference under which it is bound.
 */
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

public class GSConnectionFactory implements ConnectionFactory {

	
	private final GSManagedConnectionFactory mcf ;
	private volatile boolean _isClosed;
	private final ConnectionManager cm ;
	private Reference reference ;
	
	
	public GSConnectionFactory(GSManagedConnectionFactory mcf, ConnectionManager cm){
		this.mcf = mcf;
		this.cm = cm ;
	}

	
	/**
	 * Stored so that getReference can return it when the factory is looked up through JNDI.
	 */
	public void setReference(Reference reference) {
		this.reference = reference ;
	}

	
	public Reference getReference() throws NamingException {
		
		GSManagedConnection.log("GSConnectionFactory:getReference()  reference is " + reference);
		return reference;
		
	}

	
	public ResourceAdapterMetaData getMetaData()throws ResourceException	 {
		
		return null ;
	}
	
	public RecordFactory getRecordFactory() throws ResourceException {
		throw new ResourceException("RecordFactory not supported");
	}
	
	public Connection getConnection() throws ResourceException {
		
		GSManagedConnection.log("before GSConnectionFactory:getConnection()");
		// No ConnectionRequestInfo is passed, so every request is allocated with the same null
		// criteria, and the returned object is cast to a CCI Connection.
		Connection jsc = (Connection)cm.allocateConnection(mcf, null);
		GSManagedConnection.log("after GSConnectionFactory:getConnection() " + jsc);
		return jsc ;
	}
	
	public Connection getConnection(ConnectionSpec cs) throws ResourceException {
		
		GSManagedConnection.log("GSConnectionFactory:getConnection()");
	
		// The ConnectionSpec is not forwarded, so this allocates exactly as the no-argument form
		// does.
		Connection jsc = (Connection)cm.allocateConnection(mcf, null);
		GSManagedConnection.log("GSConnectionFactory:getConnection()"
					+ " the  connection is " + jsc);
				
		return jsc;
	}	

}
