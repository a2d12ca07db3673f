package com.torvelio.core.client;

import java.rmi.Remote;
import java.rmi.RemoteException;

import net.jini.core.lease.LeaseDeniedException;
import net.jini.core.lease.UnknownLeaseException;

/**
 * Leases are addressed by long id. The batch methods declare only RemoteException and return one
 * result slot per id, so per-lease failures are reported rather than thrown.
 */
public interface IRemoteLocalTransactionManager
    extends Remote
{
    /* cancel a lease */
    void cancel(long id) throws UnknownLeaseException, RemoteException;
    
    /* cancel batch of leases */
    Exception[] cancelAll(long[] ids) throws RemoteException;
    
    /* renew a lease */
    void renew(long id, long duration) throws LeaseDeniedException, UnknownLeaseException, RemoteException;
    
    /* renew a batch of leases */
    Object[] renewAll(long[] leases, long[] durations) throws RemoteException;
}
