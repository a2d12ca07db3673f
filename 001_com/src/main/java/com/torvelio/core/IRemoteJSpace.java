package com.torvelio.core;

import com.torvelio.core.client.IJSpaceProxyListener;
import com.torvelio.core.cluster.IReplicator;
import com.torvelio.map.Envelope;
import com.torvelio.tools.filters.FiltersInfo;

import java.net.InetSocketAddress;
import java.rmi.MarshalledObject;
import java.rmi.Remote;
import java.rmi.RemoteException;

import net.jini.core.entry.UnusableEntryException;
import net.jini.core.event.EventRegistration;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.lease.LeaseDeniedException;
import net.jini.core.lease.UnknownLeaseException;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionException;
import net.jini.core.transaction.UnknownTransactionException;
import net.jini.core.transaction.server.TransactionManager;
import net.jini.core.transaction.server.TransactionParticipant;

/**
 * Also a Jini TransactionParticipant, whose prepare, commit, abort and prepareAndCommit take a
 * long transaction id. The same-named methods here take Object instead. A primitive long argument
 * binds to the inherited long form, because Java tries overloads without boxing first. A Long or a
 * transaction object binds to the Object form.
 */
public interface IRemoteJSpace extends Remote, TransactionParticipant , IRemotePOJOSpace {
    
    	/**
         * Writes out the specified object (called "Entry") into the JavaSpace.
         * The Object are stored in the Space until their lease expires.
         * @param entry   Object        the Entry 
         * @param txn     Transaction         world (transaction or null)
         * @param lease the requested lease time for the entry, or Lease.FOREVER
         *
         * @return An Object, either Lease, or LeaseTimeObject or UniqueUID
         *
         * @throws TransactionException
         * @throws UnusableEntryException
         * @throws UnknownTypeException
         * @throws RemoteException
         */ 
        public Object write(EntryPacket entry, Transaction txn, long lease, SpaceContext sc, long timeout)
            throws TransactionException, UnusableEntryException, UnknownTypeException, RemoteException;


        /**
         * @param tmpl
         * @param fieldsToCheck
         * @param listener
         * @return AnswerPacket
         */
        public AnswerPacket read(EntryPacket tmpl, Transaction tx, long timeout, boolean makeReady, boolean makeWaitFor, IJSpaceProxyListener listener, int opType, SpaceContext sc, boolean fetch, short[] fieldsToCheck, long newSCN, int max) 
                        throws UnusableEntryException, TransactionException, UnknownTypeException, RemoteException;

       /**
        * Register interest in matching Entries.
        * @param tmpl entryPacket
        * @param txn the transaction
        * @param listener the remote listener
        * @param lease the lease time
        * @param ho
        * @param join
        * @param sc - the space context
        * @return the event registration
        */
       public EventRegistration  notify(EntryPacket tmpl,  
               Transaction txn,
               RemoteEventListener listener,
               long lease,
               MarshalledObject ho, int join,  SpaceContext sc, short[] fieldsToCheck, long newSCN, int max )
               throws TransactionException, UnusableEntryException, UnknownTypeException, RemoteException;

       public void snapshot(EntryPacket entryPacket) throws UnusableEntryException, RemoteException;

      
      /**
       * The lease is addressed by its UID together with its class name and class code; renew takes
       * the same triple plus ttl.
       */
      public void cancel( String UIDd, String className, int classCode  )
        throws UnknownLeaseException, RemoteException;

      public long renew(String leaseUID, 
              String className,int classCode, 
              long ttl) throws LeaseDeniedException,
              UnknownLeaseException, RemoteException;

      // bulk methods for cancel/renew operations
      public Exception[] cancelAll( String[] ids, String[] classNames, int[] classCodes) throws RemoteException;
      /**
       * Parallel arrays: index i of ids, classNames, classCodes and durations all describe the
       * same lease, so the arrays must have equal length. The bulk forms declare only
       * RemoteException, so per-lease checked failures such as UnknownLeaseException cannot be
       * thrown from them. Results come back as one array element per lease.
       */
      public Object[] renewAll( String[] ids, String[] classNames, int[] classCodes,  long[] durations) throws RemoteException;

      /**
       * A primitive long leaseUID binds here; a Long or other object binds to the Object overload
       * further down.
       */
      public void renewLocalXtn(net.jini.core.transaction.server.TransactionManager txnManager, long leaseUID, long ttl)
      throws net.jini.core.lease.LeaseDeniedException, net.jini.core.lease.UnknownLeaseException, java.rmi.RemoteException;

      /**
       * Same overload rule as renewLocalXtn: a primitive long selects this form, and any object
       * selects the Object form.
       */
      public void cancelLocalXtn(net.jini.core.transaction.server.TransactionManager txnManager,long leaseUID)
      throws net.jini.core.lease.UnknownLeaseException,
      java.rmi.RemoteException;

      /**
       * ids here are primitive longs; the Object[] overload below is chosen for object ids.
       */
      public Exception[] cancelAllLocalXtn( net.jini.core.transaction.server.TransactionManager txnManager,long[] ids) throws java.rmi.RemoteException;
      /**
       * ids and durations are parallel arrays: durations[i] is the requested time for ids[i], so
       * both must have the same length.
       */
      public Object[] renewAllLocalXtn(net.jini.core.transaction.server.TransactionManager txnManager, long[] ids, long[] durations) throws java.rmi.RemoteException;

          // clean all data from the space
        public void clean(SpaceContext sc) throws RemoteException;
        
        /**
         * @param tmpl template
         * @param txn transaction
         * @param sc space context
         * @return the number of matching entries
         */
        
        public int count( EntryPacket tmpl, Transaction txn, SpaceContext sc, long timeout,  short[] fieldsToCheck, int readModifiers) 
        			throws UnusableEntryException, UnknownTypeException, TransactionException, RemoteException;

        /**
		 * Clear the object space.
		 * Remove all the matching objects from the space. 
         * @param tmpl can be null.
         * @param txn can be null
		 */    
		public void clear( EntryPacket tmpl, Transaction txn, SpaceContext sc, short[] fieldsToCheck, long timeout ) 
				throws UnusableEntryException, UnknownTypeException, TransactionException, RemoteException;		
        
     // pings the Service
     public void ping() throws RemoteException;
           
     /**
      * @param en
      * @return Envelope
      */
     public  Envelope readEnvelope( Envelope en ) throws RemoteException, UnusableEntryException;
     
     
     /**
      * Writes out the specified objects (called "Entries") into the JavaSpace.
      * The Object are stored in the Space until their lease expires.
      * @param entries   the Entries 
      * @param txn     Transaction         world (transaction or null)
      * @param lease the requested lease time for the entry, or Lease.FOREVER
      *
      * @return An Object per entry, either Lease, or LeaseTimeObject or UniqueUID
      *
      * @throws TransactionException
      * @throws UnusableEntryException
      * @throws UnknownTypeException
      * @throws RemoteException
      */ 
     public Object[] write(EntryPacket[] entries, Transaction txn, long lease, SpaceContext sc, long timeout)
         throws TransactionException, UnusableEntryException, UnknownTypeException, RemoteException;

     /**
      * Reads a matching objects from the space.
      * tmpl can be null, if so, means any/all objects of this class, that match their exact class names,
      *
      */
     public EntryPacket[] readMultiple(EntryPacket tmpl, Transaction txn, boolean takeIt, int maxEntries, 
             SpaceContext sc, boolean fetch, short[] fieldsToCheck, Object[] objs, long newSCN,
             int modifiers)  throws TransactionException, UnusableEntryException, UnknownTypeException, RemoteException;    
     

     /**
      * Atomically replaces an object
      * tmpl is just a template to find the object, the newObj will replace the found object.
      * @param timeOut longest time to wait
      *
      *
      */
     public Object[] replace(EntryPacket tmpl, EntryPacket newObj, Transaction txn, long timeOut, 
             SpaceContext sc, boolean fetch, short[] fieldsToCheck, long newSCN)
             throws TransactionException, UnusableEntryException, UnknownTypeException, RemoteException;

       /**
          * Update entry
          * Tries to match tmpl without regard to entry's VersionID
          * The Template criteria assume "template matching" as described under net.jini.core.lookup
          * 
          * @param updatedEntry the entry containing new values
         * @param timeout longest time to wait
         * @param listener event 
          * 
          */
     public AnswerPacket update(EntryPacket updatedEntry, Transaction txn, long lease, long timeout, 
             IJSpaceProxyListener listener, int modifiers, SpaceContext sc, boolean isFetch, 
             long newSCN,  int updMod)
     throws TransactionException, UnusableEntryException, UnknownTypeException, RemoteException;

     /**
      * Differs from the update above only in the last parameter. An int argument selects the
      * updMod form, and a boolean selects this ifExists form.
      */
     public AnswerPacket update(EntryPacket updatedEntry, Transaction txn, long lease, long timeout, 
            IJSpaceProxyListener listener, int modifiers, SpaceContext sc, boolean isFetch, 
            long newSCN, boolean ifExists)
    throws TransactionException, UnusableEntryException, UnknownTypeException, RemoteException;
    
    /**
     * See JavaSpace
     * Updates several objects at once.
     */
    public Object[] updateMultiple(EntryPacket[] updateEntries, Transaction txn, long[] leasesArray, SpaceContext sc, boolean fetch, long newSCN, int modifiers )
    throws UnusableEntryException, UnknownTypeException, TransactionException, RemoteException;

    


    /**
	 * Aborts the provided transaction.	 
	 * @param txnMgr transaction manager
	 * @param txnOrXtnId the transaction or its ID
	 */
	public void abort(TransactionManager txnMgr, Object txnOrXtnId)
		throws UnknownTransactionException, RemoteException;
	
	/**
	 * Commits the provided transaction.
	 * @param txnMgr transaction manager
	 * @param txnlOrXtnId the transaction or its ID
	 */
	public void commit(TransactionManager txnMgr, Object txnlOrXtnId)
		throws UnknownTransactionException, RemoteException;
	
	/**
	 * prepare the Transaction
	 */
	public int prepare(
		TransactionManager mgr, Object txnlOrXtnId)
		throws UnknownTransactionException, RemoteException;
	
	/**
	 * Overloads TransactionParticipant.prepareAndCommit(TransactionManager, long). A primitive
	 * long id selects the inherited form, and a boxed Long or a transaction object selects this
	 * one.
	 */
	public int prepareAndCommit(
		TransactionManager mgr, Object txnlOrXtnId) 
			throws UnknownTransactionException, RemoteException; 

	    /**
   * Renews the lease of a local transaction.
   */
	public void renewLocalXtn(net.jini.core.transaction.server.TransactionManager txnManager, Object leaseGeneratorOrTxnId, long ttl)
		throws net.jini.core.lease.LeaseDeniedException, net.jini.core.lease.UnknownLeaseException, java.rmi.RemoteException;


	/**
	 * Object counterpart of cancelLocalXtn(TransactionManager, long); the argument's static type
	 * decides which one runs.
	 */
	public void cancelLocalXtn(net.jini.core.transaction.server.TransactionManager txnManager,Object leaseGeneratorOrTxnId)
		throws net.jini.core.lease.UnknownLeaseException,
		java.rmi.RemoteException;

	/**
	 * Object[] counterpart of the long[] bulk cancel; the array's element type decides which
	 * overload runs.
	 */
	public Exception[] cancelAllLocalXtn( net.jini.core.transaction.server.TransactionManager txnManager,Object[] ids) throws java.rmi.RemoteException;
	/**
	 * ids and durations are parallel arrays of equal length, as in the long[] form.
	 */
	public Object[] renewAllLocalXtn(net.jini.core.transaction.server.TransactionManager txnManager, Object[] ids, long[] durations) throws java.rmi.RemoteException;

	
    /**
     * return the space name
     */ 
    public String getName() throws RemoteException;
    
     /**
      * Attempts to determine if a client is still waiting for an operation based on its uid.
      *  True can be returned but it does not guarantee that the client will get it.
      *  False is returned if we know for certain that the client has stopped or lost this operation.
      */
     public boolean checkIfPendingAnswer( String uidToOperateBy,String clientHost ) throws RemoteException;
     
     public IStubHandler getStubHandler() throws RemoteException;

     /**
      * Unlike IJSpace.getAdmin, this returns nothing; the call carries only the space context.
      */
     public void getAdmin(SpaceContext sc) throws java.rmi.RemoteException;

    /**
     * Sets security context.
     */
    public SecurityContext setSecurityContext(SpaceContext sc) throws java.rmi.RemoteException;

    /**
     * Update security filters runtime information.
     */
    public void updateSecurityRuntime(FiltersInfo securityPluginRuntime) throws RemoteException;
    
    // returns the space internal replicator
    public IReplicator getReplicator() throws RemoteException;

    /**
     * Returns the ISpaceContent through which initial content is pulled; that interface orders the
     * calls init, then get, then close.
     */
    public ISpaceContent getSpacePump() throws RemoteException;
    
    /**
     * Returns the unique id of this space.
     */
    public String getUniqueID() throws RemoteException ;
    
    public InetSocketAddress getLightSocketAddress(String protocolName) throws RemoteException;

}
