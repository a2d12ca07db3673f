/*
 * Server-side object that exposes a LocalTransactionManager over RMI: each lease method passes its
 * arguments straight to that manager and returns its result. getStub exports this object on its
 * first call and caches the stub, so later callers receive the same remote reference.
 */
package com.torvelio.core.client;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

import net.jini.core.lease.LeaseDeniedException;
import net.jini.core.lease.UnknownLeaseException;

public class RemoteLocalTransactionManagerImpl implements IRemoteLocalTransactionManager
{
	public LocalTransactionManager localTransactionManager;
	 public IRemoteLocalTransactionManager stub;

	 public RemoteLocalTransactionManagerImpl(LocalTransactionManager localTransactionManager) {
		 this.localTransactionManager = localTransactionManager;
	 }
	 
	
	public Exception[] cancelAll(long[] leaseArray) 	throws RemoteException {
		return localTransactionManager.cancelAll(leaseArray);
	}
	

	
	public void cancel(long leaseExpiration) throws UnknownLeaseException,
			RemoteException {
		localTransactionManager.cancel(leaseExpiration);
	}
	
	
	public void renew(long leaseExpiration, long extension)
			throws LeaseDeniedException, UnknownLeaseException,
			RemoteException {
		localTransactionManager.renew(leaseExpiration, extension);
		
	}
	
	
	public Object[] renewAll(long[] leaseArray, long[] duration)
			throws RemoteException {
	 	return localTransactionManager.renewAll(leaseArray, duration);
	}
	
	
	public IRemoteLocalTransactionManager getStub() throws RemoteException {
        // The check outside the lock skips synchronizing once the object is exported; the second
        // check inside the lock stops two threads from both exporting it.
        if (stub == null)
	 	    synchronized(this)
	 	    {
	 	        if (stub == null)
	 	             stub = (IRemoteLocalTransactionManager ) UnicastRemoteObject.exportObject(this);
	 	    }
        return stub;
	}
	public LocalTransactionManager getLocalTransactionManager() {
		return localTransactionManager;
	}

}
