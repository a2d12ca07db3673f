package com.torvelio.core.client;

import com.torvelio.core.IJSpace;
import com.torvelio.core.IRemoteJSpace;
import com.torvelio.core.admin.IInternalRemoteJSpaceAdmin;
import com.torvelio.core.cluster.JSpaceClusteredProxy;
import com.torvelio.kernel.time.SystemTime;
import com.torvelio.map.IMap;

import edu.emory.mathcs.backport.java.util.Collections;
import edu.emory.mathcs.backport.java.util.concurrent.ConcurrentHashMap;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import javax.transaction.xa.Xid;

import net.jini.core.lease.Lease;
import net.jini.core.lease.LeaseDeniedException;
import net.jini.core.lease.UnknownLeaseException;
import net.jini.core.transaction.CannotAbortException;
import net.jini.core.transaction.CannotCommitException;
import net.jini.core.transaction.TimeoutExpiredException;
import net.jini.core.transaction.TransactionException;
import net.jini.core.transaction.UnknownTransactionException;
import net.jini.core.transaction.server.ServerTransaction;
import net.jini.core.transaction.server.TransactionManager;
import net.jini.core.transaction.server.TransactionParticipant;

/**
 * A LocalTransactionManager provides a way for space clients to conclude
 * short running mutating operation on Space without the heavier overhead of complete
 * transaction protocol.
 * <p>
 * To get an instance of the LocalTransactionManager which manages transactions for a
 * given space proxy the static getInstance(IJSpace) method should be used. If there is
 * already a LocalTransactionManager for this proxy, the existing instance will be
 * returned.
 *
 */

public class   LocalTransactionManager
	implements TransactionManager, Serializable
	{
	 
	//true if pending transactions have been recovered
	private  boolean recovered = false ;
	private static final long serialVersionUID = 1L;
		
	private String m_MgrId;
	
	private transient IRemoteJSpace m_RemoteJSpace;
	private transient IJSpace m_SpaceProxy;			//for remember the JSpace
	private transient IJSpace m_RegistryProxy;		//the proxy this manager was created for
	private transient  long  			m_IdGen;
    private String m_SpaceName;
    /**
     * Keyed by a Long for ids from create(long), or by the caller's xid for create(Object, long).
     */
    private transient Map<Object, LocalXtnInfo> m_ActiveXtns;
    //a weak hash of existing LocalTransactionmanagers
    private static Hashtable<ProxyComparator, WeakReference<TransactionManager>> m_LtmInstanceTable =
        new Hashtable<ProxyComparator, WeakReference<TransactionManager>>();

    private transient IRemoteLocalTransactionManager _dynamicProxyRemoteTxn;
    private transient IRemoteLocalTransactionManager _directRefRemoteTxn;

    // internal wrapper used for consistent hash over the proxy, 
    // we cannot use the proxy itself since different proxy instances 
    // that wrap the same master needs to be represented as one key in the LocalTransactionManager instance hash, 
    // therefore we use the hash from the proxy and look for equality using a deep compare of nested master instances.
    // when the proxy is a clustered one we compare the clustered proxies using reference compare only
    private static final class ProxyComparator {
       private IJSpace _proxy;
        
       ProxyComparator(IJSpace proxy) {
           this._proxy=proxy;           
       }
       
       
       public IJSpace getProxy() {
           return _proxy;
       }
       
           
           /**
            * Clustered proxies match only when they are the same instance. Any other proxy is
            * compared with its own equals, which may match distinct proxy objects.
            */
           public boolean equals(Object obj) {
          if (!(obj instanceof ProxyComparator))
              return false;
          IJSpace objProxy = ((ProxyComparator)obj).getProxy();            
          if (objProxy instanceof JSpaceClusteredProxy) {
              return objProxy==_proxy;
          }
          return _proxy.equals(objProxy);          
          }
       
           /**
            * Proxies that compare equal must hash alike, so this relies on the proxy's hashCode
            * agreeing with its equals.
            */
           public int hashCode() { return _proxy.hashCode();}
       
    }
    
	/**
	 * Create instance of LTM. This should not be called directly for application code. 
	 * Use {@link #getInstance(IJSpace)} or  {@link #getInstance(IMap)}  instead.
	 * @param  spaceProxy the space proxy whose transactions are managed
	 */
	public LocalTransactionManager(IJSpace spaceProxy)
		throws RemoteException
	{
	        m_RegistryProxy = spaceProxy;
	        // for DCache we make local transactions using the remote server
	        m_SpaceProxy = spaceProxy instanceof DCacheSpaceImpl ? ((DCacheSpaceImpl)spaceProxy).getRemoteSpace() : spaceProxy;
		m_SpaceName  = m_SpaceProxy.getName();		
                              		
                // The proxy, after DCache unwrapping, must implement IDirectSpaceProxy, or this
                // cast throws ClassCastException.
                IRemoteJSpace remoteSpace = ((IDirectSpaceProxy)m_SpaceProxy).getRemoteJSpace();
		// init starts the reaper thread before the remote export below is set up.
		init(remoteSpace);

                // destroy unexports this direct reference. Leases handed out by create carry the
                // exported proxy instead.
                _directRefRemoteTxn  = new RemoteLocalTransactionManagerImpl(this);
                _dynamicProxyRemoteTxn =
                    (IRemoteLocalTransactionManager)m_SpaceProxy.getStubHandler().exportObject(_directRefRemoteTxn);
	}
		
		///////////////////////////////////////////////////////////////////////////////////
		//init
		///////////////////////////////////////////////////////////////////////////////////
		private void init(IRemoteJSpace remoteJSpace)
			throws RemoteException
		{
			m_IdGen	   = 1;	
			m_RemoteJSpace     = remoteJSpace;
			m_MgrId 	  = createMgrId(remoteJSpace);
			m_ActiveXtns    = new ConcurrentHashMap();
			
			// The reaper reaches this manager only through a weak reference and starts itself in
			// its constructor. Its thread name includes the space name.
			new LocalTransactionReaper(this,
                                                         new StringBuffer().append(getClass().getSimpleName()).
                                                           append("$Reaper [")
                                                           .append(m_SpaceProxy.getName())
                                                           .append("]").
                                                           toString());
		}//init
		
		
		/**
		 * Get an instance of a LocalTransactionManager for a given  {@link IMap}.
		 * If there is already an LTM instance for the space to which the map belongs, the
		 * existing instance will be returned. 
		 */
		public static TransactionManager getInstance(IMap map)
			throws RemoteException
		{
			return getInstance(map.getMasterSpace());
		}
		/**
		 * Get an instance of a LocalTransactionManager for a given space proxy.
		 * If there is already an LTM instance for this space, the existing instance will
		 * be returned. 
		 */
		public static TransactionManager getInstance(IJSpace space)
                    throws RemoteException 
                {   
                    if (space == null) 
                        throw new RuntimeException("LocalTransactionManager.getInstance(): null space proxy.");

                    ProxyComparator pc = new ProxyComparator(space);
                    // The referent may already be collected while its entry stays in the table, so
                    // a found reference can still yield null. That case creates a new manager and
                    // overwrites the stale entry.
                    WeakReference<TransactionManager> weakTM = m_LtmInstanceTable.get(pc); //we cant remove, therefore we may return null
                    TransactionManager tm = weakTM == null? null: weakTM.get();
                    if (tm == null)
                    {
                        // Checked again under the table lock so that two threads racing for the
                        // same proxy end up sharing one manager.
                        synchronized(m_LtmInstanceTable)
                        {
                            weakTM = m_LtmInstanceTable.get(pc);
                            tm = weakTM == null? null: weakTM.get();
                            if (tm == null)
                            {
                                tm = new LocalTransactionManager(space);
                                m_LtmInstanceTable.put(pc, new WeakReference(tm));
                            }
                        }
                    }

                    return tm;
                }
	
		
		//=======================================================================
		//abort
		//=======================================================================
	/**
         * Aborts a previously active transaction with a given ID, and will signal that
         * operation to any notification parties that have declared interest in it when
         * it occured. A transaction cannot be aborted and committed (or prepared)
         * at the same time.
         *
         */
	void abort(Object xid)
		throws UnknownTransactionException,
		CannotAbortException,
		RemoteException
	{
		LocalXtnInfo lxi = m_ActiveXtns.get(xid);
		if (lxi == null)
			throw new UnknownTransactionException("LocalTransactionManager: Abort- cannot abort, xtn "+xid+" not active.");
		synchronized(lxi)
		{
			// Rechecked under the lock because another thread may remove the transaction between
			// the get above and taking the lock. Removing it while the lock is held lets only one
			// of abort, commit, prepare or cancel go ahead for a given xid.
			if (!m_ActiveXtns.containsKey(xid))
				throw new UnknownTransactionException("LocalTransactionManager: Abort- cannot abort, xtn "+xid+" not active.");
			// The entry is removed before the remote call, so if that call throws, the transaction
			// is no longer tracked here.
			m_ActiveXtns.remove(xid); 
		}
		
		if(m_SpaceProxy instanceof JSpaceProxy)     //non clustered abort
		{		
			if (xid instanceof Long)
				m_RemoteJSpace.abort(this, ((Long)xid).longValue());
			else
				m_RemoteJSpace.abort(this, xid);
		}
		else	//clustered abort
		{
			JSpaceClusteredProxy clusteredProxy = (JSpaceClusteredProxy)m_SpaceProxy;
			ServerTransaction tran = createServerTransaction(xid);
			
			//get the space that have the transaction
			IRemoteJSpace remoteJSpace = clusteredProxy.getTargetSpaceForTransaction(tran,false);
			// The transaction has already left the table, so with no target space it is dropped
			// without a remote abort.
			if(remoteJSpace == null)
		     return;
                       	
			if (xid instanceof Long)
				remoteJSpace.abort(this, ((Long)xid).longValue());
			else
				remoteJSpace.abort(this, xid);
			// The lookup with true runs only after the remote abort returned normally. An
			// exception from the abort skips it.
			clusteredProxy.getTargetSpaceForTransaction(tran,true);
			
		}
		
			
	}//abort
	
	
	/**
	 * Aborts the transaction; the waitFor argument is ignored.
	 */
	public void abort(long id,long waitFor )
		throws UnknownTransactionException,
		       CannotAbortException,TimeoutExpiredException,
		       RemoteException{

		abort(Long.valueOf(id));
	}//abort

	/**
	 * Aborts a previously active transaction with a given ID, and will signal that
	 * operation to any notification parties that have declared interest in it when
	 * it occured. A transaction cannot be aborted and committed (or prepared)
	 * at the same time.
	 *
	 */
	public void abort(long id)
		throws UnknownTransactionException,
		CannotAbortException,
		RemoteException{

		abort(Long.valueOf(id));
	}//abort

	//===============================================================
	//commit
	//===============================================================
	/**
         * Commits a previously active transaction with a given ID, and will EXPIRE that
         * operation to any notification parties that have declared interest in it when
         * it occured.
	 *
	 */
	void commit(Object xid )
		throws UnknownTransactionException,
		CannotCommitException,
		RemoteException{
		
		LocalXtnInfo lxi = m_ActiveXtns.get(xid);
		if (lxi == null)
			throw new UnknownTransactionException("LocalTransactionManager: Abort- cannot commit, xtn "+xid+" not active.");
		synchronized(lxi)
		{
			if (!m_ActiveXtns.containsKey(xid))
				throw new UnknownTransactionException("LocalTransactionManager: Abort- cannot commit, xtn "+xid+" not active.");
			m_ActiveXtns.remove(xid); 
		}
		
		
		//non clustered commit
		if(m_SpaceProxy instanceof JSpaceProxy)               
		{        
			switch (lxi.m_status) {
		
			case ACTIVE :
				if (xid instanceof Long)
					m_RemoteJSpace.prepareAndCommit(this, ((Long)xid).longValue());
				else
					m_RemoteJSpace.prepareAndCommit(this, xid);
				break;
				//the case of prepare then commit
			case PREPARED:
				if (xid instanceof Long)
					m_RemoteJSpace.commit(this, ((Long)xid).longValue());
				else
					m_RemoteJSpace.commit(this, xid);
				break;
			default :
				// Any other status is refused. The transaction was already removed from the table
				// above, so it stays untracked after this exception.
				throw new CannotCommitException();
			} //switch
		} 
		else	//clustered commit
		{
		   JSpaceClusteredProxy clusteredProxy = (JSpaceClusteredProxy)m_SpaceProxy;
			ServerTransaction tran = createServerTransaction(xid);
			
			//get the space that have the transaction
			IRemoteJSpace remoteJSpace = clusteredProxy.getTargetSpaceForTransaction(tran,false);
			
			//this situation caused by space rollback
			if(remoteJSpace == null)
				return;
                        				
				
					
		       switch (lxi.m_status) {
					
		       case ACTIVE :
			         if (xid instanceof Long)
				            remoteJSpace.prepareAndCommit(this, ((Long)xid).longValue());
			          else{
                                       remoteJSpace.prepareAndCommit(this, xid);
                                       }
			         break;
				
			            //the case of prepare then commit
			         case PREPARED:
			              if (xid instanceof Long)
				           remoteJSpace.commit(this, ((Long)xid).longValue());
			              else
                                           remoteJSpace.commit(this, xid);
				     break;
			         default :
			            throw new CannotCommitException();
			      } //switch
		       clusteredProxy.getTargetSpaceForTransaction(tran,true);
		}
				
	}//commit


	/**
	 * Commits a previously active transaction with a given ID; the waitFor
	 * argument is ignored.
	 *
	 */
	public void commit(long xtnID, long waitFor)
		throws UnknownTransactionException,
		CannotCommitException,
		TimeoutExpiredException,
		RemoteException{
	                commit(Long.valueOf(xtnID));
	}//commit

	/**
	 * Commits a previously active transaction with a given ID, and will EXPIRE that
	 * operation to any notification parties that have declared interest in it when
	 * it occured.
	 */
	public void commit(long xtnID)
		throws UnknownTransactionException,
		CannotCommitException,
		RemoteException{
	                commit(Long.valueOf(xtnID));
	}//commit


	//===============================================================
	//prepare
	//===============================================================
	/**
         * prepare a transaction with a given ID.
         * Locks the objects with shared mode and waits for commit or abort. A transaction
         * cannot be aborted and committed (or prepared) at the same time.
	 *
	 */
	int prepare(Object xid )
		throws UnknownTransactionException,
		       CannotCommitException,
                RemoteException{

		LocalXtnInfo lxi = m_ActiveXtns.get(xid);
		if (lxi == null)
			throw new UnknownTransactionException("LocalTransactionManager: Abort- cannot prepare, xtn "+xid+" not active.");
		synchronized(lxi)
		{
			if (!m_ActiveXtns.containsKey(xid) ||
					lxi.m_status != ACTIVE)
				throw new UnknownTransactionException("LocalTransactionManager: Abort - cannot prepare, xtn "+xid+" not active.");
			
			m_ActiveXtns.remove(xid); 
		}
		
		// This starts at ABORTED and is overwritten by every path that reaches a space. The clustered
		// path returns NOTCHANGED without contacting one when no target space is found, and the transaction
		// has already left the table by then.
		int status = ABORTED;
		
		if(m_SpaceProxy instanceof JSpaceProxy)      //non clustered prepare
		{		
			if (xid instanceof Long)
				status = m_RemoteJSpace.prepare(this, ((Long)xid).longValue());
		        else
				status = m_RemoteJSpace.prepare(this, xid);
					
			// Only a transaction the space reports as PREPARED goes back into the table, now
			// with status PREPARED, so a later commit sends commit rather than prepareAndCommit. Any
			// other result leaves it removed.
			if (status == PREPARED)
			{
				lxi.m_status = status;
				m_ActiveXtns.put(xid,lxi);  //put back, does not remove LocalTransactionManager
			}
		
		}
		else	//clustered prepare
		{
		   JSpaceClusteredProxy clusteredProxy = (JSpaceClusteredProxy)m_SpaceProxy;
			ServerTransaction tran = createServerTransaction(xid);
			
			//get the space that have the transaction
			IRemoteJSpace remoteJSpace = clusteredProxy.getTargetSpaceForTransaction(tran,false);
			
			//this situation caused by space rollback
			if(remoteJSpace == null)
				return NOTCHANGED;
			
					
			if (xid instanceof Long)
				status = remoteJSpace.prepare(this, ((Long)xid).longValue());
		   else
			status = remoteJSpace.prepare(this, xid);
					
			// The lookup with true runs only when the prepare did not succeed. A prepared
			// transaction keeps its target for the following commit, which makes that call itself.
			if (status == PREPARED)
			{
				lxi.m_status = status;
				m_ActiveXtns.put(xid,lxi);  //put back, does not remove LocalTransactionManager
			}	
			else
		             clusteredProxy.getTargetSpaceForTransaction(tran,true);
		}
		

		return status;
	}//prepare



	/**
         * Creates a transaction.
	 *
         * @param   lease the time in ms for the transaction '0' if no lease is required.
	 */
	TransactionManager.Created create(Object xid ,long lease)
	{
		long leaseTime = lease;
		// Zero, negative values and Long.MAX_VALUE all mean no expiry. For example, lease 0 is
		// stored as Long.MAX_VALUE, while 30000 stays 30000 ms. The lease object below still gets
		// the unmodified value.
		if (lease <= 0 || lease == Long.MAX_VALUE)
			leaseTime = Long.MAX_VALUE;

		
		long id=0;
		LocalXtnInfo lxi;
		LocalXtnInfo value;
		
		//for locks
		synchronized(this)
		{
			// Ids come from a per-manager counter starting at 1. It is read and advanced under the
			// lock, so concurrent creates never share an id.
			id = m_IdGen;
			lxi = new LocalXtnInfo(leaseTime);
			m_IdGen++;
		}
		
		Lease xtnLease = createLease(id, lease);
		TransactionManager.Created created = new TransactionManager.Created(id, xtnLease);

		if(xid ==null)
			xid = Long.valueOf(id);
		// If a caller-supplied xid is already present, the new info briefly replaces it and the
		// old one is then put back, so the existing entry wins. The returned Created still carries
		// the newly allocated id.
		value = m_ActiveXtns.put(xid, lxi);
		if (value != null)
			m_ActiveXtns.put(xid, value);
		return created;
	}//create


	/**
         * Creates a transaction. For cluster lease is ignored thus for now only local
         * transaction manager is using lease.
	 *
         * @param   lease the time in ms for the transaction '0' if no lease is required.
	 */
	public TransactionManager.Created create(long lease)
	{
		return create(null,lease);
	}//create



//===============================================================
//creates the lease for the transaction
//===============================================================

private Lease createLease(long xtnId, long leaseTime)
{
	return new LocalTransactionLease(xtnId, leaseTime, _dynamicProxyRemoteTxn); 
}//createLease


	/**
	 * Returns the state of the transaction with a given ID. All transactions that
	 * have not been finished, aborted or prepared get an ACTIVE state initially (=1),
	 * and they change state according to the constants defined in TransactionConstants.
	 */
      //this call might occur before m_ActiveXtns is initialized

	public int getState(Object id) throws UnknownTransactionException
	{
		// readObject restores no transient field, so on a deserialized copy this table is null and
		// ABORTED is returned instead of throwing.
		if(m_ActiveXtns == null )
                   return ABORTED;

		LocalXtnInfo info = m_ActiveXtns.get(id);
		if (info == null)
			throw new UnknownTransactionException("unknown transaction");
		return info.m_status;
	}//getState


	public int getState(long id) throws UnknownTransactionException
	{
		return getState(Long.valueOf(id));
	}//getState
	
	/**
         * Does nothing.
	 */
	public void join(long id, TransactionParticipant part,
		long crashCount)
	{
		return;
	}//join
	
		
        public  boolean equals(Object o) {
            if (o instanceof LocalTransactionManager)
            {
                LocalTransactionManager obj = (LocalTransactionManager)o;
                // Managers are equal when their ids match. The id is the remote space's unique id,
                // so two managers on the same space compare equal.
                return  m_MgrId.equals(obj.m_MgrId);
            }
            return false;
        }

        
     public int hashCode()
     {
         return m_MgrId.hashCode();
     }

      /**
       * Return the transactions manager unique id
       * @return transaction manager unique id
       */
      public String getManagerID() {
          return m_MgrId;
      }
    
    private String createMgrId(IRemoteJSpace remoteJSpace) throws RemoteException
	{
		try
		{
			return remoteJSpace.getUniqueID();
		}
		catch(RemoteException ex)
		{
			System.out.println("ERROR: Failed to create LocalTransactionManager ID."+ex.getMessage());
			throw ex;
		}
	}//createMgrId
		
    
    
	/**
	 * Only m_MgrId, m_SpaceName and recovered come back from the stream. Every transient field,
	 * including the transaction table and the space references, is null afterwards.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();		
	}

       /* get JSpace for this transaction manager
        */
        public IJSpace getProxy()
        {
          return m_SpaceProxy;
        }


       /*
        * Check whether the transaction is active.
        * @param transactionId-the transaction identifier
        * @return the transaction leasetime
        * @throws TransactionException  if transaction is not active
        */
        public long checkActiveAndGetTimeLimt(Object xtnId)
              throws TransactionException
        {
          LocalXtnInfo lxi = m_ActiveXtns.get(xtnId);
          if (lxi == null)
                        throw new TransactionException("LocalTransactionManager: transaction "+xtnId+" not active.");

          long timelimit = 0;
          //synchronize with renew operation
          synchronized(lxi)
          {
           // Read under the transaction's lock so a concurrent renew is seen whole. The value is
           // the lease duration, not an absolute deadline, and Long.MAX_VALUE means no expiry.
           timelimit = lxi.m_LeaseTime;
          }
          return timelimit;
       }

	/**
         * Check whether the transaction is active.
         * @param transactionId-the transaction identifier
         * @return the transaction leasetime
         * @throws TransactionException  if transaction is not active
         */
        public long checkActiveAndGetTimeLimt(long xtnId)
              throws TransactionException
        {
            return checkActiveAndGetTimeLimt(Long.valueOf(xtnId));

        }

      //return true if the transaction with the given id is active
      public boolean isActiveTransaction(Object id)
      {
       return m_ActiveXtns.containsKey(id);
      }


	//=======================================================================
	//cancel
	//=======================================================================
	/**
         * Cancel the transaction lease
	 *
	 */
	void cancel(Object xtnID)
		throws UnknownLeaseException,
		RemoteException{

		LocalXtnInfo lxi = m_ActiveXtns.get(xtnID);
		if (lxi == null)
		    throw new UnknownLeaseException("LocalTransactionManager: Can't cancel lease. Transaction: "+xtnID+" not active.");
		synchronized(lxi)
		{
			if (!m_ActiveXtns.containsKey(xtnID) ||
					lxi.m_status != ACTIVE)
				throw new UnknownLeaseException("LocalTransactionManager: Can't cancel lease. Transaction: "+xtnID+" not active.");
			
			m_ActiveXtns.remove(xtnID);
		}
		
		if(m_SpaceProxy instanceof JSpaceProxy)       //non clustered  cancel
		{
		if (xtnID instanceof Long)
		    m_RemoteJSpace.cancelLocalXtn(this, ((Long)xtnID).longValue());
		else
		    m_RemoteJSpace.cancelLocalXtn(this, xtnID);
		}
		else	//clustered cancel
		{
		JSpaceClusteredProxy clusteredProxy = (JSpaceClusteredProxy)m_SpaceProxy;
		ServerTransaction tran = createServerTransaction(xtnID);
					
		//get the space that have the transaction
		IRemoteJSpace remoteJSpace = clusteredProxy.getTargetSpaceForTransaction(tran,false);
		if(remoteJSpace == null)
		      return;
		if (xtnID instanceof Long)
		    remoteJSpace.cancelLocalXtn(this, ((Long)xtnID).longValue());
		else
		    remoteJSpace.cancelLocalXtn(this, xtnID);
		clusteredProxy.getTargetSpaceForTransaction(tran,true);
			
		}
		
		
	}//cancel
	
	/**
	 * Cancel the transaction lease
	 */
	void cancel(long xtnID)
		throws UnknownLeaseException,
		RemoteException{
		
		cancel(Long.valueOf(xtnID));
	}//cancel

	/**
	 * Renews the transaction lease
	 * @throws LeaseDeniedException
	 * @throws UnknownLeaseException
	 * @throws RemoteException
	 */
	void renew(Object xtnID, long duration)
		throws LeaseDeniedException,
		UnknownLeaseException,
		RemoteException{

		IRemoteJSpace remoteSpace = m_RemoteJSpace;
		
		LocalXtnInfo lxi = m_ActiveXtns.get(xtnID);
		if (lxi == null)
		    throw new UnknownLeaseException("LocalTransactionManager: Can't renew lease. Transaction: "+xtnID+" not active.");
		
		//synchronize with abort operation
		synchronized(lxi)
		{
			if (!m_ActiveXtns.containsKey(xtnID))
				throw new UnknownLeaseException("LocalTransactionManager: Can't cancel lease. Transaction: "+xtnID+" not active.");

			// Renewing a prepared transaction silently does nothing: the lease is neither changed
			// locally nor sent to the space.
			if (lxi.m_status == PREPARED)
			    return;

			long leaseTime = duration;
			// Long.MAX_VALUE and -1 both mean no expiry locally, but the space still receives the
			// original duration. A duration of 0 is stored as it is, and the reaper skips entries
			// with 0, so such a transaction never times out.
			if(duration == Long.MAX_VALUE || duration == -1)
			leaseTime = Long.MAX_VALUE;

			// Restarting the clock makes the new deadline now plus leaseTime. For example,
			// renewing for 5000 ms at time 100000 expires after 105000.
			lxi.m_StartTime = SystemTime.timeMillis();
			lxi.m_LeaseTime = leaseTime;

			// if clustered proxy => get the space that holds the transaction
			 if (m_SpaceProxy instanceof JSpaceClusteredProxy)
			 {
			     JSpaceClusteredProxy clusteredProxy = (JSpaceClusteredProxy)m_SpaceProxy;
			     ServerTransaction tran = createServerTransaction(xtnID);
					
			      //get the space that have the transaction
			      remoteSpace = clusteredProxy.getTargetSpaceForTransaction(tran,false);
			      // With no target space, the local lease has already been updated and no remote
			      // renew is sent.
			      if(remoteSpace == null)
			          return;
			 }

			// The remote renew runs while this lock is held, so an abort, commit or reaper pass on
			// the same transaction waits until it returns.
			if (xtnID instanceof Long)
			   remoteSpace.renewLocalXtn(this, ((Long)xtnID).longValue(), duration);
			 else
			   remoteSpace.renewLocalXtn(this, xtnID, duration);
		} //synchronize 
	}//renew

	/**
	 * @param xtnID
	 * @param duration
	 * @throws LeaseDeniedException
	 * @throws UnknownLeaseException
	 * @throws RemoteException
	 */
	void renew(long xtnID, long duration)
		throws LeaseDeniedException,
		UnknownLeaseException,
		RemoteException{
			renew(Long.valueOf(xtnID), duration);
		
	}//renew

	 /**
	 * Cancels (batch operation) the leases of a set of transactions.
	 * @return an array of exceptions, which is parallel to the given
	 * array, and indicates for each lease if it could not be cancelled.
	 * @throws RemoteException
	 */
	 Exception[] cancelAll(long[] xtnIDs)
		throws RemoteException{
	 
	     // On a clustered proxy each id is cancelled on its own through cancel, which looks up the
	     // member holding it. A failure is stored at that id's index and the batch goes on.
	     if (m_SpaceProxy instanceof JSpaceClusteredProxy){
		 Exception [] res = new Exception[xtnIDs.length];
		 for (int i = 0; i < xtnIDs.length; i++){
		     try{
			 cancel(xtnIDs[i]);
		     } catch (UnknownLeaseException ex) {
			 res[i] = ex;
		     } catch (RemoteException ex) {
			 res[i] = ex;
		     }
		 }
		 return res;
	     }
	     
     	 Exception[] res = new Exception[xtnIDs.length];
     	 boolean any_alive = false;
		for(int i = 0; i < xtnIDs.length; i++)
		{
			Long xtnID = Long.valueOf(xtnIDs[i]);

			LocalXtnInfo lxi = m_ActiveXtns.get(xtnID);
               		if (lxi == null){
    			    res[i] = new UnknownLeaseException("LocalTransactionManager: Can't cancel "+
                                                                            "lease. Transaction: "+xtnIDs[i]+" not active.");
			    continue;
			}

			//synchronize with prepare or commit operation
			synchronized(lxi)
			{
				if (!(m_ActiveXtns.containsKey(xtnID) &&
					lxi.m_status == ACTIVE))
                                    {
    				      res[i] = new UnknownLeaseException("LocalTransactionManager: Can't cancel lease. "+
                                                                              "Transaction: "+xtnIDs[i]+" not active.");

				      continue;
                                    }

				m_ActiveXtns.remove(xtnID);
				any_alive = true;
			}
		}
		// all died
		if (any_alive == false)
		    return res;

		// This is one batch call for all given ids, including those rejected locally above. When
		// at least one was active, the array it returns replaces the local one entirely.
		return m_RemoteJSpace.cancelAllLocalXtn(this, xtnIDs);
	}//cancelAll
	 
	/**
	 * Updates (batch operation) the lease for a set of existing leases.
	 * @return an array of LeaseDeniedExceptions instances, which is parallel to the given
	 * arrays, and indicates for each lease if it was renewed.
	 * @throws RemoteException
	 */
	Object[] renewAll(long[] xtnIDs, long[] durations) 
		throws RemoteException{

		Exception[] res = new Exception[xtnIDs.length];

		// durations must have at least as many elements as xtnIDs. A failure for one id is
		// recorded at its index and the loop carries on.
		for(int i = 0; i < xtnIDs.length; i++)
		{
			try{
    			  renew(xtnIDs[i], durations[i]);
			}
			catch (UnknownLeaseException ex)
			{
			    res[i] = ex;
			}
			catch (LeaseDeniedException ex)
			{
			    res[i] = ex;
			}
			catch(RemoteException ex)
			{
			    res[i] = ex;
			}
		}

		return res;
	}//renewAll
	

	///////////////////////////////////////////////////////////////////////////////////////
	//creates the proper ServerTransaction 
	///////////////////////////////////////////////////////////////////////////////////////
	private ServerTransaction createServerTransaction(Object xid)
	{
		// Numeric ids map to a plain ServerTransaction and any other id to GSServerTransaction.
		// The clustered proxy uses it to find the member holding the transaction.
		return (xid instanceof Long ? new ServerTransaction(this, ((Long)xid).longValue())
				                    : new GSServerTransaction(this, xid));
	}//createServerTransaction

	   /**
		* Report the prepared transaction
		*/
	   public Xid[] recover() throws RemoteException {	   
		  IRemoteJSpace[] remotes;
		  //all cluster members
		  if(m_SpaceProxy instanceof JSpaceClusteredProxy)
		  { 		  
             JSpaceClusteredProxy proxy = (JSpaceClusteredProxy)m_SpaceProxy;
			 remotes = proxy.getTargetSpaceMemberProxies();	
		  }
		  else
			remotes = new IRemoteJSpace[]{m_RemoteJSpace};	  

		  //get the infos of all prepared transactions
		  ArrayList<TransactionInfo> infosList = new ArrayList<TransactionInfo>();
	     for ( int j=0; j<remotes.length; j++)
		 {
           // Every member is asked only for its XA transactions (type 3) in state 3 (prepared). Each returned
           // transaction is later cast to GSServerTransaction.
           TransactionInfo[] infos = ((IInternalRemoteJSpaceAdmin)remotes[j]).getTransactionsInfo(3,3);
           Collections.addAll(infosList,infos);
                         
		 }
	     //transform from GSServerTransaction to xid
	     Xid[] xids = new Xid[infosList.size()];
	     int i = 0;
	  	 for(TransactionInfo info:infosList)
		 {
			xids[i] =(Xid) ((GSServerTransaction)info.getTrasaction()).getId();
			i++;
		 }

		 //on first recovery put the prepared transactions to the hash
		 synchronized(m_ActiveXtns) {
			 // Entries are added only on the first call. Later calls report the prepared
			 // transactions without touching the table. xids[j] lines up with infosList index j.
			 if (!recovered) {
					 recovered = true;
					 for (int j=0; j<infosList.size(); j++) {
                         long lease = infosList.get(j).getLease();
                         // The lease reported by the space becomes the lease time, counted from
                         // now.
                         LocalXtnInfo recoveredInfo = new LocalXtnInfo(lease);
                         recoveredInfo.m_status = PREPARED;
                         m_ActiveXtns.put(xids[j], recoveredInfo);
					 }
			 }
		 }

		 return xids;
	   }
	    
	///////////////////////////////////////////////////////////////////////////////////
	//Holds information about a local transaction
	///////////////////////////////////////////////////////////////////////////////////
	private static final class LocalXtnInfo {
	    /**
	     * These fields are changed under the instance's own lock. A lease of Long.MAX_VALUE or 0
	     * means no expiry.
	     */
	    long m_StartTime;
	    long m_LeaseTime;
	    int  m_status;
	    
	   
		LocalXtnInfo(long LeaseTime){
			m_StartTime = SystemTime.timeMillis();
			m_status = ACTIVE;
			m_LeaseTime = LeaseTime;
		}
	}//LocalXtnInfo
	

       /**
        * Destroy this Transaction Manager
        */
        public void destroy ()
        {
            // clean local registry
            ProxyComparator pc = new ProxyComparator(m_RegistryProxy);
            // Only the registry entry and the export are removed. The reaper thread keeps running
            // until this manager is garbage collected.
            m_LtmInstanceTable.remove (pc);
            try {
                getProxy().getStubHandler().unexportObject(_directRefRemoteTxn, true);
            } catch (RemoteException e) { /* ignored */ }
        }
	
	///////////////////////////////////////////////////////////////////////////////////
	//reaper thread which monitors local transactions and aborts one which time out
	///////////////////////////////////////////////////////////////////////////////////
	private static final class LocalTransactionReaper extends Thread{
		/**
		 * A weak reference, so the reaper does not keep the manager reachable. The thread ends on
		 * the first pass after the manager is collected.
		 */
		private final WeakReference<LocalTransactionManager> weakLTM;
		private static final long EXPIRATION_FREQUENCY = 2000;
		private long _nextExecutionTime=SystemTime.timeMillis();

          	public LocalTransactionReaper(LocalTransactionManager ltm , String threadName){
           	  weakLTM = new WeakReference(ltm);
           	  this.setName(threadName);
           	  // A daemon thread, so a running reaper never keeps the JVM alive.
           	  setDaemon(true);
           	  start();
       	 }

       	 public void run()
       	 {
          	LocalTransactionManager ltm;
       	   while(!isInterrupted())
       	   {
    		 try
    		 {
    		 fallAsleep();
    		  // The manager is held strongly only for one pass, so it can be collected between
    		  // passes.
    		  ltm = weakLTM.get();
    		  if(ltm==null)
    			break;
    		  reapExpiredLocalTxn(ltm);
         	 }
    		 catch(InterruptedException ie)
    		 {
    			// Restores the interrupt flag that wait cleared, so the loop condition ends the
    			// thread.
    			interrupt();
    		 }
    		 catch(Exception e)
    		 {
    		  // Any other failure is logged and the next pass still runs.
    		  System.err.println(new StringBuffer().append(getName()).append(" - caught Exception: ").append(e).toString());
    		  e.printStackTrace();
    		 }
           	  }	
           }//run

         private final void fallAsleep() throws InterruptedException
         {
           synchronized(this)
           {
         	  // This is fixed-rate scheduling: each pass is due 2000 ms after the previous due
         	  // time, not after the pass ended. For example, a due time of 10000 becomes 12000. At
         	  // 11500 the wait is 500 ms; at 12500 the delay is negative, so the pass runs at once
         	  // and the schedule restarts from now.
         	  _nextExecutionTime += EXPIRATION_FREQUENCY;
       	  // fixed-rate execution: if next time already passed execute immediately
       	  long fixedRateDelay = _nextExecutionTime - SystemTime.timeMillis();
         	  if (fixedRateDelay < 0)
         	  {
         		  _nextExecutionTime = SystemTime.timeMillis();
         		  return;
         	  }
         		
         	  // wait releases this lock while sleeping. Nothing in this class notifies it, so it
         	  // acts as a timed sleep that an interrupt can cut short.
         	  this.wait(fixedRateDelay);
       	}
           	         	
         }//fallAsleep

       private void reapExpiredLocalTxn(LocalTransactionManager ltm )
       {
	   if(ltm.m_ActiveXtns.isEmpty())
              return;

          // Iteration over the concurrent map tolerates concurrent removal. Entries added or
          // removed during the pass may or may not be seen.
          for (Map.Entry<Object, LocalXtnInfo> entry : ltm.m_ActiveXtns.entrySet()) {
             Object id = entry.getKey();
             LocalXtnInfo lxi = entry.getValue();
              if (lxi == null)
                   continue;

           // Same recheck under the lock as in abort, since the entry may have been removed after
           // the iteration picked it up.
           synchronized(lxi)
           {	
        	//skip prepared transaction
        	if (ltm.m_ActiveXtns.containsKey(id) &&
        		lxi.m_status != PREPARED &&
						//skip infinite transaction
        		lxi.m_LeaseTime != Long.MAX_VALUE && lxi.m_LeaseTime != 0){

        		// Deadline is start plus lease. For example, a start of 10000 and a lease of 5000
        		// time out once the clock passes 15000.
        		long limit = lxi.m_LeaseTime + lxi.m_StartTime;
             		if (SystemTime.timeMillis() > limit)
             		{
            			try
            			{
            				// abort takes this same lock again, which a Java monitor allows for
            				// the thread that owns it. Its removal of the entry is tolerated by
            				// the ongoing iteration.
            				ltm.abort(id);
            				System.out.println("WARNING: Local transaction id= "+id+" "+
            						"timed out, transaction aborted by LocalTransactionManager.");
             				
            				if (ltm.m_SpaceName != null)
            					System.out.println(" space =  "+ ltm.m_SpaceName);
					}
					catch (Exception ex){
						System.out.println("WARNING: Failed while trying to abort Local transaction, id= "+
								 id+" (may have already been aborted). Cause: "+ex);
							
					}
				}
			}
           }
		}
        }//reapExpiredLocalTxn
    }//LocalTransactionReaper
    
}//class LocalTransactionManager
