package com.torvelio.core.client;

import com.torvelio.core.IJSpace;
import com.torvelio.core.NoSuchNameException;
import com.torvelio.core.SecurityContext;
import com.torvelio.core.SpaceSecurityException;

import java.rmi.RemoteException;

import net.jini.core.transaction.Transaction;

/**
 * Joins the IJSpace operations with ActionMaker. The context transaction below applies proxy-wide,
 * across every space the proxy reaches.
 */
public interface ISpaceProxy extends IJSpace, ActionMaker {
    /**
     * set the current Transaction object. It differs from IJSpace.setTransaction method in its behaviour. The
     * setTransaction method set the the transaction only for the opertated space, while this method set the transaction
     * upon its creation time as the proxy working in a single mode, used anywhere in the proxy operation (Service,
     * Clustured to a single remote Space).
     */
    void setContextTansaction(Transaction.Created txn);

    /**
     * Read side of setContextTansaction. It returns the Transaction.Created set for the whole
     * proxy, not the per-space transaction of IJSpace.setTransaction.
     */
    Transaction.Created getContextTransaction();

    /**
     * return the SpaceProxy for the cluster member
     * 
     * @see IJSpace#getClusterMember
     */
    IJSpace getClusterMember() throws NoSuchNameException, RemoteException;

    /**
     * if the space is a part of a space cluster and not the first member to be activated
     * 
     * @return the MroxiedSpace if the space is not the first member of the cluster or the first member of the cluster
     *         is currently inactive. the FirstMemeberProxiedSpace otherwise.
     * @throws NoSuchNameException In case the current space is not a member of a cluster , this exception is thrown.
     *             You should work with the IJSpace directly in such a case.
     * @throws RemoteException RemoteException
     * 
     * @see IJSpace#getClusteredSpace
     */
    IJSpace getClusteredSpace() throws NoSuchNameException, RemoteException;

    /**
     * @return boolean true if the space is part of a cluster member.
     */
    boolean isClustered();

    /**
     * For internal usage
     */
    IDirectSpaceProxy getDirectProxy();

    /**
     * for internal usage.
     */
    void setThreadSecurityContext(SecurityContext sc) throws SpaceSecurityException, RemoteException;

    /**
     * internal method. validates the admin object with the current username and password.
     * 
     * @return an Admin object after authentication.
     */
    Object getPrivilegedAdmin() throws RemoteException;
}
