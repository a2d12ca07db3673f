/*
 * Exposes the cancel and renew operations of a local transaction manager through
 * IRemoteLocalTransactionManager. Each call is forwarded unchanged to a wrapped
 * LocalTransactionManagerImpl, which supplies the return value and any exceptions.
 */
package com.mileren.client.transaction.local;

import com.torvelio.core.client.LocalTransactionManager;

import java.rmi.RemoteException;

import net.jini.core.lease.LeaseDeniedException;
import net.jini.core.lease.UnknownLeaseException;

public class RemoteLocalTransactionManagerImpl implements IRemoteLocalTransactionManager 
{
    private LocalTransactionManagerImpl m_LocalTransactionManager;
    
    RemoteLocalTransactionManagerImpl(LocalTransactionManager xtnManager) 
    {
        // The cast requires the given manager to be a LocalTransactionManagerImpl; any other
        // LocalTransactionManager fails here with ClassCastException. The constructor is
        // package-private, so only this package can create the wrapper.
        m_LocalTransactionManager=(LocalTransactionManagerImpl)xtnManager;
    }

    public Exception[] cancelAll(long[] xtnIDs) throws java.rmi.RemoteException {
        return m_LocalTransactionManager.cancelAll(xtnIDs);
    }

    public void cancel(long id) throws UnknownLeaseException, java.rmi.RemoteException {
        m_LocalTransactionManager.cancel(id);
    }

    public void renew(long xtnID, long duration) throws LeaseDeniedException, UnknownLeaseException, java.rmi.RemoteException {
        m_LocalTransactionManager.renew(xtnID, duration);
    }

    public Object[] renewAll(long[] xtnIDs, long[] durations) throws java.rmi.RemoteException {
        return m_LocalTransactionManager.renewAll(xtnIDs, durations);
    }

}
