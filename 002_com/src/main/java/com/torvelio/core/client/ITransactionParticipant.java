/*
 * Transaction participant calls that a transaction manager drives on a space: a two-phase prepare
 * followed by commit or abort, a combined prepareAndCommit, and cancelling or renewing the lease
 * of a local transaction. Each per-transaction call names the manager, the transaction and a
 * spaceID object that selects the target space. An unknown transaction surfaces as
 * UnknownTransactionException, and the lease calls may throw the Jini lease exceptions.
 */
package com.torvelio.core.client;

import java.rmi.RemoteException;

import net.jini.core.lease.LeaseDeniedException;
import net.jini.core.lease.UnknownLeaseException;
import net.jini.core.transaction.UnknownTransactionException;
import net.jini.core.transaction.server.ServerTransaction;
import net.jini.core.transaction.server.TransactionManager;

public interface ITransactionParticipant {
    void abort(TransactionManager mgr, ServerTransaction xtn, Object spaceID)
            throws UnknownTransactionException,
            RemoteException;

    void commit(TransactionManager mgr, ServerTransaction xtn, Object spaceID)
            throws UnknownTransactionException,
            RemoteException;

    void prepareAndCommit(TransactionManager mgr,
                          ServerTransaction xtn,
                          Object spaceID)
            throws UnknownTransactionException,
            RemoteException;

    /**
     * Returns an int status rather than void, unlike the other per-transaction calls.
     */
    int prepare(TransactionManager mgr, ServerTransaction xtn, Object spaceID)
            throws UnknownTransactionException,
            RemoteException;

    void cancelLocalXtn(TransactionManager mgr,
                        ServerTransaction xtn,
                        Object spaceID)
            throws RemoteException,
            UnknownLeaseException;

    void renewLocalXtn(TransactionManager mgr,
                       ServerTransaction xtn,
                       Object spaceID,
                       long leaseTimeout)
            throws RemoteException,
            LeaseDeniedException,
            UnknownLeaseException;

    /**
     * Takes a batch of transaction ids and hands back failures as an Exception array instead of
     * throwing them; only RemoteException is declared.
     */
    Exception[] cancelAllLocalXtn(TransactionManager mgr, long[] ids)
            throws RemoteException;

    String getUniqueID() throws RemoteException;
}
