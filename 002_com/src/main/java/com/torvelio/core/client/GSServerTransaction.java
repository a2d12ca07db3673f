/*
 * Wraps a Jini server transaction around an id of any object type, passing -1 as the superclass's
 * numeric id. For commit, abort and getState, a LocalTransactionManager manager gets the call with
 * m_id; any other manager is left to the superclass. Equality, hashing and toString are built from
 * the manager and m_id together.
 */
package com.torvelio.core.client;

import java.rmi.RemoteException;

import net.jini.core.transaction.CannotAbortException;
import net.jini.core.transaction.CannotCommitException;
import net.jini.core.transaction.TimeoutExpiredException;
import net.jini.core.transaction.UnknownTransactionException;
import net.jini.core.transaction.server.ServerTransaction;
import net.jini.core.transaction.server.TransactionManager;

public class GSServerTransaction extends ServerTransaction
{
	private final Object m_id;
	
	public GSServerTransaction(TransactionManager mgr, Object id)
	{
		// The superclass's long id is fixed at -1, so two instances are told apart only by m_id
		// and the manager.
		super(mgr, -1L);
		
		m_id = id;
	}
  
	
	public int hashCode() 
	{
	 	// A null m_id makes this throw NullPointerException; equals has the same precondition.
	 	return m_id.hashCode() ^ mgr.hashCode();
	}

	public boolean equals(Object obj) 
	{
		if (obj instanceof GSServerTransaction)
		{
			GSServerTransaction other = (GSServerTransaction) obj;
	
	    return 
				( m_id.equals( other.m_id ) ) && 
				( mgr.equals ( other.mgr    ) ) ;
		}
		
		return false;
	}

	public String toString() 
	{
	 	return getClass().getName() + " [manager=" + mgr + ", id=" + m_id + "]" ;
	}

	
	
	/**
	 * @see net.jini.core.transaction.server.ServerTransaction#commit()
	 */
	public void commit() throws UnknownTransactionException, CannotCommitException, RemoteException
	{
		if (mgr instanceof LocalTransactionManager)
			((LocalTransactionManager) mgr).commit(m_id);
		else
			super.commit();
	}
	
	
	/**
	 * waitFor is not used; the call runs the same path as commit().
	 */
	public void commit (long waitFor) 
	   throws UnknownTransactionException, CannotCommitException, TimeoutExpiredException, RemoteException
	{
		commit();
	}	
	
	
	
	/**
	 * @see net.jini.core.transaction.server.ServerTransaction#abort()
	 */
	public void abort() throws UnknownTransactionException, CannotAbortException, RemoteException
	{
		if (mgr instanceof LocalTransactionManager)
			((LocalTransactionManager) mgr).abort(m_id);
		else
			super.abort();
	}	
	
	
	/**
	 * waitFor is not used; the call runs the same path as abort().
	 */
	public void abort (long waitFor) 
	  throws UnknownTransactionException, CannotAbortException, TimeoutExpiredException, RemoteException
	{
		abort();
	}	
	
	
	public int getState() throws UnknownTransactionException, RemoteException
	{
		if (mgr instanceof LocalTransactionManager)
			return ((LocalTransactionManager) mgr).getState(m_id);
		else
			return super.getState();
	}
   
   /** get the tid */
   public Object getId()
   {
   	return m_id;
   }
}
