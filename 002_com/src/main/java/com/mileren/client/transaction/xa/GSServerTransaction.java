/*
 * Represents a transaction identified by an arbitrary id object plus its manager, passing -1 as
 * the superclass's long id. commit, abort and getState go straight to a
 * LocalTransactionManagerImpl with that id when the manager is one, and otherwise use the
 * ServerTransaction behavior. Equality and hashing depend on the id and the manager, and
 * externalization appends the id after the superclass state.
 */
package com.mileren.client.transaction.xa;

import com.mileren.client.transaction.local.LocalTransactionManagerImpl;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.rmi.RemoteException;

import net.jini.core.transaction.CannotAbortException;
import net.jini.core.transaction.CannotCommitException;
import net.jini.core.transaction.TimeoutExpiredException;
import net.jini.core.transaction.UnknownTransactionException;
import net.jini.core.transaction.server.ServerTransaction;
import net.jini.core.transaction.server.TransactionManager;

public class GSServerTransaction extends ServerTransaction {
    /** custom transaction id **/
    private Object m_id;

	/**
	 * This no-argument constructor serves Externalizable reading; m_id stays null until
	 * readExternal fills it.
	 */
	public GSServerTransaction() {
	}
    
    public GSServerTransaction(TransactionManager tm, Object id, long lease) {
        super(tm, -1L, lease);
        m_id = id;
    }

    public GSServerTransaction(TransactionManager tm, Object id) {
        super(tm, -1L);
        m_id = id;
    }
    
    /**
     * The hash XORs the id and manager hashes, so instances that are equal under equals hash
     * alike; both values must be non-null.
     */
    public int hashCode() {
        return m_id.hashCode() ^ mgr.hashCode();
    }
    
    public boolean equals(Object obj) {
        if(obj instanceof GSServerTransaction) {
            GSServerTransaction other = (GSServerTransaction)obj;
            return m_id.equals(other.m_id) && mgr.equals(other.mgr);
        }
        return false;
    }
    
    public String toString() {
        return getClass().getName() + " [manager=" + mgr + ", id=" + m_id + "]";
    }

    public void commit() throws UnknownTransactionException, CannotCommitException,  RemoteException {
    	// The manager type is checked on every call, so the route depends on the manager the
    	// object was built or deserialized with.
    	if(mgr instanceof LocalTransactionManagerImpl)
    		((LocalTransactionManagerImpl)mgr).commit(m_id);
    	else
    		super.commit();
    }

    /**
     * The timeout argument is ignored, and the call behaves exactly like commit().
     */
    public void commit(long l) throws UnknownTransactionException, CannotCommitException, TimeoutExpiredException,  RemoteException 
    {
	commit();
    }

    public void abort() throws UnknownTransactionException, CannotAbortException, RemoteException {
    	if(mgr instanceof LocalTransactionManagerImpl)
    		((LocalTransactionManagerImpl)mgr).abort(m_id);
    	else
    		super.abort();
    }

    /**
     * The timeout is ignored here as well; this delegates to abort().
     */
    public void abort(long l) throws UnknownTransactionException, CannotAbortException, TimeoutExpiredException, RemoteException 
    {
	abort();
    }

    public int getState() throws UnknownTransactionException, RemoteException 
    {
        return mgr instanceof LocalTransactionManagerImpl ? ((LocalTransactionManagerImpl)mgr).getState(m_id) 
                                                          : super.getState();
    }

    public Object getId () 
    {
	return m_id;
    }
        
    /**
     * @see java.io.Externalizable#writeExternal(ObjectOutput)
     */
    public void writeExternal(ObjectOutput out) throws IOException 
    {
    	// Superclass state is written first and then the id; readExternal reads in the same order,
    	// so the two methods must change together.
    	super.writeExternal(out);
        out.writeObject(m_id);
    }

    /**
     * @see java.io.Externalizable#readExternal(ObjectInput)
     */
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
    {
    	super.readExternal(in);
        m_id = in.readObject();
    }
}
