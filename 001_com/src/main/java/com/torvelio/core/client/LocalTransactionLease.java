package com.torvelio.core.client;

import com.torvelio.kernel.time.SystemTime;

import java.rmi.RemoteException;

import net.jini.core.lease.LeaseDeniedException;
import net.jini.core.lease.UnknownLeaseException;

/**
 * Lease of a local transaction; the expiration is tracked in local time
 * and cancel/renew calls are delegated to the transaction manager.
 **/
public class LocalTransactionLease implements net.jini.core.lease.Lease, java.io.Serializable {
	/**
	 * xtnID and xtnLease are serialized; the expiration and the local manager are transient.
	 */
	public long xtnID;
	public long xtnLease;
	public transient long m_AbsExprTime;
	public int  m_SerialFormat;
	public transient IRemoteLocalTransactionManager m_LocalMng;
	public IRemoteLocalTransactionManager  m_RemoteMng;
	
	/** Initial lease creation in case of local transactions.
	 */
	public LocalTransactionLease(long id, long lease, IRemoteLocalTransactionManager localManager)
	{
		xtnID = id;
		xtnLease = lease;
		m_LocalMng = localManager;
		
		// -1 and Long.MAX_VALUE both mean no expiry. Otherwise the expiry is now plus the lease:
		// 5000 ms requested at time 1,000,000 gives 1,005,000.
		if (xtnLease == -1L || xtnLease == Long.MAX_VALUE)
			m_AbsExprTime = Long.MAX_VALUE;
		else
		    m_AbsExprTime = xtnLease + SystemTime.timeMillis();
	}
	
	/**
	 * returns true if the given lease can batched into a consolidated lease map of this lease.
	 */
	public boolean canBatch(net.jini.core.lease.Lease lease) {
		if(!(lease instanceof LocalTransactionLease))
			return false; //must be the same class
		
		LocalTransactionLease leaseObj = (LocalTransactionLease)lease;
		// Uses the local manager when present, otherwise the remote stub. After deserialization
		// the local one is always null.
		if(m_LocalMng!=null)
			return m_LocalMng.equals(leaseObj.m_LocalMng);
		else
			return m_RemoteMng.equals(leaseObj.m_RemoteMng);
	}
	/**
	 * Cancels this lease.
	 * 
	 */
	public void cancel() throws UnknownLeaseException, RemoteException {
		if(m_LocalMng!=null )
			m_LocalMng.cancel(xtnID);
		else
			m_RemoteMng.cancel(xtnID);
	}
	
	/**
	 * Creates a locally managed lease map from this lease and the initial duration.
	 * returns a new LeaseMap containing this lease and extended to the initial
	 *  duration.
	 */
	public net.jini.core.lease.LeaseMap createLeaseMap(long duration) {
		return new LocalTransactionLeaseMap(this, duration, m_LocalMng, m_RemoteMng);
	}
	
	/**
	 * Gets the time when this lease will expire.
	 */
	public long getExpiration() {
		return m_AbsExprTime;
	}
	
	public int getSerialFormat() {
	    return m_SerialFormat;
	}

	public void setSerialFormat(int serialFormat) {
	    // Only formats 1 and 2 are accepted; anything else is rejected without changing the field.
	    if (serialFormat != 1 && 
		    serialFormat != 2)
	    {
	        throw new IllegalArgumentException("Invalid serial format");
	    }
	    m_SerialFormat = serialFormat;
	}
	
	
	/**
	 * Renews this lease for the given duration, measured in milliseconds
	 * from now.
	 */
	public void renew(long duration) throws LeaseDeniedException, UnknownLeaseException, RemoteException {
		if(m_LocalMng!=null)
			m_LocalMng.renew(xtnID,duration);
		else
			m_RemoteMng.renew(xtnID,duration);
		// Runs only after the manager accepted the renewal; if renew throws, the old expiry stays.
		m_AbsExprTime = SystemTime.timeMillis() + duration;
		
		// -1 or overflow means an unlimited lease
		if( m_AbsExprTime<0 || duration == -1L )
			m_AbsExprTime = Long.MAX_VALUE;
	}
	
	/** Sets the expiration (the absolute time) directly. */
    public void setExprInternal(long expiration)    {
        m_AbsExprTime = expiration;
    }
    
	/** returns the transaction ID of this lease
	 */
	public long getTransactionID() {
	   return xtnID;
	}
	
	private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException
	{
	   in.defaultReadObject();
	   
	   // Must mirror writeObject: default fields first, then the transient expiry as a long.
	   m_AbsExprTime = in.readLong();	   
	}

	private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException
	{
		// the local manager is transient and absent after deserialization
		if (m_LocalMng != null)
			m_RemoteMng = m_LocalMng.getStub();
		
		out.defaultWriteObject();
		out.writeLong(m_AbsExprTime);
	}
	
	
}
