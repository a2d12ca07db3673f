/*
 * Builds a client-side transaction for an XA branch: it asks the local manager to create a
 * transaction for the Xid with the given lease time, then wraps the manager and Xid in a
 * GSServerTransaction. Only the lease from the manager's result is kept, paired with that wrapper.
 * When setAsDefault is true, the pair also becomes the proxy's context transaction.
 */
package com.torvelio.core.client;

import java.rmi.RemoteException;

import javax.transaction.xa.Xid;

import net.jini.core.lease.LeaseDeniedException;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.server.TransactionManager;

public class XATransactionFactory   {

	/**
	 * Private, so the class is used only through its static create method.
	 */
	private XATransactionFactory() {}

	public static Transaction.Created  create(LocalTransactionManager mgr, Xid xid, long leaseTime, 
			boolean setAsDefault, 
            ISpaceProxy proxy) 
	throws LeaseDeniedException, RemoteException 
	{
		final TransactionManager.Created rawTxn = mgr.create(xid, leaseTime);
        
	    // use transaction wrapper that holds the Xid
	    Transaction transaction = new GSServerTransaction(mgr, xid);

	    final Transaction.Created txCreated = new Transaction.Created( transaction , rawTxn.lease );
	    if (setAsDefault)
	        proxy.setContextTansaction(txCreated);
        
        return txCreated;
	}


}
