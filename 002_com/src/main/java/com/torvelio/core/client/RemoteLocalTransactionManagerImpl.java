/*
 * Exposes a LocalTransactionManager through the IRemoteLocalTransactionManager interface by
 * passing cancel, cancelAll, renew and renewAll straight to the manager given at construction,
 * with the same arguments and results. The class adds no state or checks of its own, so unknown
 * IDs, mismatched array lengths and failures are handled entirely by the manager.
 */
package com.torvelio.core.client;

import java.rmi.RemoteException;

import net.jini.core.lease.LeaseDeniedException;
import net.jini.core.lease.UnknownLeaseException;

public class RemoteLocalTransactionManagerImpl 
	implements IRemoteLocalTransactionManager {
	
	private LocalTransactionManager m_LocalTransactionManager;

	/**
	 * Because the constructor is package-private, only code in this package can wrap a manager.
	 */
	RemoteLocalTransactionManagerImpl(LocalTransactionManager xtnManager) {
		m_LocalTransactionManager = xtnManager;
	}
	
	
	/**
	 * @see com.torvelio.core.client.IRemoteLocalTransactionManager#cancelAll(long[])
	 */
	public Exception[] cancelAll(long[] xtnIDs) throws RemoteException {
		return m_LocalTransactionManager.cancelAll(xtnIDs);
	}
	
	/**
	 * @see com.torvelio.core.client.IRemoteLocalTransactionManager#cancel(long)
	 */
	public void cancel(long id) throws UnknownLeaseException, RemoteException {
		m_LocalTransactionManager.cancel(id);
	}
	
	
	/**
	 * @see com.torvelio.core.client.IRemoteLocalTransactionManager#renew(long, long)
	 */
	public void renew(long xtnID, long duration)
		throws LeaseDeniedException, UnknownLeaseException, RemoteException {
		m_LocalTransactionManager.renew(xtnID, duration);
	}
	
	
	/**
	 * @see com.torvelio.core.client.IRemoteLocalTransactionManager#renewAll(long[], long[])
	 */
	public Object[] renewAll(long[] xtnIDs, long[] durations) throws RemoteException {
		return m_LocalTransactionManager.renewAll(xtnIDs, durations);
	}
}
