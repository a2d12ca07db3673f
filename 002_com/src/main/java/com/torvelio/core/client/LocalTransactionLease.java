package com.torvelio.core.client;

import com.torvelio.kernel.time.SystemTime;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.rmi.RemoteException;

import net.jini.core.lease.Lease;
import net.jini.core.lease.LeaseDeniedException;
import net.jini.core.lease.LeaseMap;
import net.jini.core.lease.UnknownLeaseException;

/**
 * Represents a lease on a transaction. Used to prolong the expiration of a 
 * transaction, or to cancel a transaction.  
 */

class LocalTransactionLease implements Lease , java.io.Serializable
{
	/**
	 * Fixed so serialized leases stay compatible across builds of this class.
	 */
	private static final long serialVersionUID = 1L;

	long						  xtnID; //transaction ID 
	long						  xtnLease; //lease duration
	transient long			      m_AbsExprTime; //absolute expiration time
	int							  m_SerialFormat; //serial format used in serialization
	IRemoteLocalTransactionManager	m_XtnMng; //remote transaction manager reference which cancels the transaction

    /**
     * ctor.
     *
     * @param xtnID  The transactionID associated with this lease.
     * @param xtnLease  The time duration this transaction is valid.
     * @param txnMng  The transaction manager that created the lease.
     **/
	LocalTransactionLease(long 				xtnID,
						  long 				xtnLease, 
						  IRemoteLocalTransactionManager	txnMng)
	{
		this.xtnID = xtnID;
		this.xtnLease = xtnLease;
		this.m_XtnMng = txnMng;
		//calculate the absolute expiration time
		if (this.xtnLease == -1 || this.xtnLease == Long.MAX_VALUE) //the transaction never expires
		{
			 // -1 and Long.MAX_VALUE both mean the transaction never expires, so the absolute time
			 // is pinned at Long.MAX_VALUE rather than added to the clock.
			 this.m_AbsExprTime = Long.MAX_VALUE;
		}
		else
		{
			//calc the expiration time
			this.m_AbsExprTime = xtnLease + SystemTime.timeMillis();
		}
	}
	
	/**
	 * @return Return true if the given lease is a LocalTransactionLease
	 *         tied to the same transaction manager as this lease
     **/
	public boolean canBatch(Lease lease) 
	{
		if (!(lease instanceof LocalTransactionLease))
    		return false;
		LocalTransactionLease l = (LocalTransactionLease) lease;
		// Leases batch together only when they share one transaction manager, the one this lease
		// hands to its map in createLeaseMap.
		return this.m_XtnMng.equals(l.m_XtnMng);
	}

    /**
     * Cancels the transaction.
     **/
	public void cancel() throws UnknownLeaseException, RemoteException
	{
		this.m_XtnMng.cancel(this.xtnID);
	}

	/**
	 * @return Create a lease map suitable for this lease.
     **/
	public LeaseMap createLeaseMap(long duration)
	{
		return new LocalTransactionLeaseMap(this,duration,this.m_XtnMng);
	}

	/**
	 * @return The expiration time of the transaction.
	 **/
	public long getExpiration(){return this.m_AbsExprTime;}
	
	/**
	* @return the serial format
	**/
	public int getSerialFormat(){return this.m_SerialFormat;}

	public void setSerialFormat(int format)
    {
        // Only formats 1 and 2 are accepted; any other value throws and leaves the current format
        // unchanged.
        if (format != 1 && format != 2) 
            throw new IllegalArgumentException("Invalid serial format");
        m_SerialFormat = format;
    }

    /**
     * Renews the lease through the transaction manager and sets the
     * expiration time to the given duration from now.
     **/
   public void renew(long duration) throws LeaseDeniedException,
          UnknownLeaseException, RemoteException
   {
       this.m_XtnMng.renew(this.xtnID , duration);
       // The local expiry changes only after the manager accepts the renewal, so a throwing renew
       // keeps the old value. A huge duration such as Long.MAX_VALUE wraps negative here and is
       // then clamped to Long.MAX_VALUE.
       this.m_AbsExprTime = SystemTime.timeMillis() + duration;
       //adjust on -1 or overflow
       if (this.m_AbsExprTime < 0 || duration == -1L)
    	   this.m_AbsExprTime = Long.MAX_VALUE;
   }
   
   
	/**
	 * Sets the absolute expiration without contacting the transaction manager.
	 */
	void setExprInternal(long exprTime)
	{
		this.m_AbsExprTime = exprTime;
	}
	
	/**
	 * @return the transactionID
	 */
	public long getTransactionID()
	{
		return xtnID;
	}
	
    private void readObject(ObjectInputStream in)
    throws IOException, ClassNotFoundException 
    {
    	in.defaultReadObject();
    	// m_AbsExprTime is transient, so it is read by hand after the default fields, in the same
    	// order writeObject wrote it.
    	m_AbsExprTime = in.readLong();
    }

    private void writeObject(ObjectOutputStream out) throws IOException 
    {
    	out.defaultWriteObject();
    	out.writeLong(m_AbsExprTime);
    }
    }
