package com.torvelio.core;

import com.torvelio.core.client.SpaceURL;

import java.rmi.MarshalledObject;
import java.rmi.RemoteException;

import net.jini.core.entry.Entry;
import net.jini.core.entry.UnusableEntryException;
import net.jini.core.event.EventRegistration;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.lease.Lease;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionException;
import net.jini.id.Uuid;
import net.jini.space.JavaSpace;

public interface IJSpace extends JavaSpace
{
    /**
     * Returns this space name.
     */
    public String getName();
    
    /**
     * Cleans the existing space from all its content
     */
    public void clean() throws RemoteException;
    
    /**
     * Gets an handback object to administrate this space.
     */
    public Object getAdmin() throws RemoteException;

    // pings the Service
    public void ping() throws RemoteException;
    
    /**
     * Atomically replaces an object
     * tmpl is just a template to find the object, the newObj will replace the found object.
     *
     *
     * @param tmpl       Entry       the template, to find the matching Entry
     * @param newObj     Entry       the new Entry to replace the matching one
     * @param txn        Transaction world  transaction
     * @param lease      long        the requested lease time
     *
     * @return 
     *  Object[] {leaseObject, replacedEntry}.
     *
     * @throws  TransactionException
     * @throws  UnusableEntryException
     * @throws  RemoteException
     */
    public Object[] replace(Entry tmpl, Entry newObj, Transaction txn, long lease)
    throws TransactionException, UnusableEntryException, RemoteException;  
    
    /**
     * Update entry
     */    
    public Object update(Object entry, Transaction txn, long lease , long timeout)
    throws TransactionException, UnusableEntryException,
            RemoteException, InterruptedException;
    
    /**
     * Overloaded with update(Entry, Transaction, long, long, int) at the end of this interface. An
     * Entry-typed argument binds there and gets an Entry back; an Object-typed one binds here and
     * gets Object. For modifiers, the javadoc on updateMultiple allows UPDATE_ONLY,
     * NO_WRITE_LEASE, or both combined with "|".
     */
    public Object update(Object entry, Transaction txn, long lease ,
            long timeout, int modifiers)
            throws TransactionException, UnusableEntryException,
            RemoteException, InterruptedException ;
    
    /**
     * Update multiple entries
     */
    public Object[] updateMultiple(Object[] entries,
            Transaction txn, long[] leases) throws UnusableEntryException,
            TransactionException, RemoteException;

    /**
     * Sets security context.
     */
    public void setSecurityContext(SecurityContext securityContext) throws SpaceSecurityException, RemoteException;
    
    /** 
     * Indicates whether this space is secured. 
     */
    public boolean isSecured();

    /**
     * Removes entire class/table from Persitent storage
     */
    public void dropClass(String className) throws RemoteException, DropClassException;
    
    /**
     * returns true if local JSpace (embedded)
     * returns false if remote (i.e. in remote proxy)
     */
    public boolean isEmbedded();

    /**
     * Sets optimistic locking mode.
     * @param flag true to enable, false disable optimistic locking mode.
     */
    public void setOptimisticLocking(boolean flag);

    /**
     * Determines optimistic locking mode.
     * @return true if optimistic locking mode enabled, false otherwise.
     */
    public boolean isOptimisticLockingEnabled();
    
    /**
     * Declares no RemoteException, so a remote failure cannot surface from this call as a checked
     * exception; isFifo below reads the mode back.
     */
    public void setFifo(boolean fifo);
    
    public boolean isFifo();
    
    /**
     * Determines whether Write/Lease of no transaction entries/objects overrides
     * previous written no transaction entry/object for the same transaction partner
     */    
    public void setNOWriteLeaseMode(boolean flag);

    /**
     * @return true if Write/Lease of no transaction entries/objects overrides
     * previous written no transaction entry/object for the same transaction partner
     */    
    public boolean isNOWriteLeaseMode();

    /**
     * @return IStubHandler instance which be used to enable remote access of embedded space
     */    
    public IStubHandler getStubHandler();
    
    /**
     * Return the local space's unique id (Uuid).
     */
    public Uuid getReferentUuid();
    
    
    /**
     * modifies the default transaction for this space proxy, can be null
     * @param txn the default transaction, can be null
     */
    public void setDefaultTransaction(Transaction txn);
    
    /**
     * @return the container associated with this space
     */    
    public IJSpaceContainer getContainer();


    /**
     * Returns the space URL which was used to find this space.
     */
    public SpaceURL getURL();
    
    
    /**
     * Set default modifiers, used by the proxy <code>write/writeMultiple</code> methods
     * in case they are called without modifiers.
     * 
     * @param modifiers this can be either <code>net.jini.space.UpdateModifiers.UPDATE_ONLY</code>
     * or <code>net.jini.space.JavaSpace.NO_WRITE_LEASE</code>, or zero.
     * 
     * @return  the previous value of this property
     * 
     */
    public int setUpdateModifiers(int modifiers);
    
    /**
     * @return current default modifiers, can be one of the values: UPDATE_ONLY, NO_WRITE_LEASE, or 0.
     */
    public int getUpdateModifiers();
    
    
    /**
     * Set default modifiers, used by the proxy <code>read/take</code> (and <code>Multiple</code>)
     * methods in case they are called without modifiers.
     * 
     * @param modifiers this can be either <code>net.jini.space.ReadModifiers.DIRTY_READ</code>
     * or <code>net.jini.space.ReadModifiers.EXCLUSIVE_READ_LOCK</code>, or zero.
     * 
     * @return  the previous value of this property
     * 
     */
    public int setReadTakeModifiers(int modifiers);
    
    /**
     * @return current default modifiers, can be one of the values:
     *  DIRTY_READ, EXCLUSIVE_READ_LOCK, or 0.
     */
    public int getReadTakeModifiers();



    /**
     * Register interest in matching Entries.
     */
    public EventRegistration notify(Object tmpl, 
				    Transaction txn,
				    RemoteEventListener listener,
				    long lease,
				    MarshalledObject handback)
	    throws TransactionException, RemoteException;
    

	
    /*
     * Create an object snapshot
     */
    public Object snapshot(Object tmpl)
	throws RemoteException;    
    
    /**
     * Register interest in matching Entries.
     * 
     *
     */
    public EventRegistration notify(Object tmpl, 
				    Transaction txn,
				    RemoteEventListener listener,
				    long lease,
				    MarshalledObject handback,
				    final int modifiers)
	    throws TransactionException, RemoteException;
    

    
  
    /**
     * Gets all the matching Objects from the space,
     * does not wait, if there are no matching objs to return.
     * tmpl can be null, if so, means all objects of this class, that match their exact class names.
     *
	 * @param tmpl the template entry or null
	 * @param txn the transation or null
     * @param maxEntries max number of objects to return
     *
     * @return
     * All the matching Objects from the space
	 *
	 * @throws  TransactionException
	 * 
	 * 
	 */
	public Object[] takeMultiple(Object tmpl, Transaction txn, int maxEntries) 
	throws TransactionException, UnusableEntryException, RemoteException;

	/**
	 * Reads an object from the space.
	 * This method waits for a certain time (timeout), if no objects met the match criterions.
	 * tmpl can be null, if so, means any/all objects of this class that match exact class name, 
	 * 
	 * @param tmpl the template entry or null
	 * @param timeout  the time to wait
	 * @param txn  the transation or null
	 *
	 * @return A reader object from the space
	 *
	 * @throws UnusableEntryException		
	 * @throws TransactionException 
	 * @throws InterruptedException
	 * @throws RemoteException
	 * 
	 * 
	 */
	public Object read(Object tmpl, Transaction txn, long timeout) 
	throws UnusableEntryException, TransactionException, InterruptedException, RemoteException; 

	/**
	 * Reads an object in a fashion as <code>read()</code>,
	 * but if there are no matching objects, returns immediately with a null value.
	 *
	 * tmpl can be null, if so, means any/all objects of this class, that match their exact class names,
	 * 
	 * @param tmpl the template entry or null
	 * @param timeout  the time to wait
	 * @param txn  the transation or null
	 *
	 * @return A reader object from the space
	 *
	 * @throws UnusableEntryException		
	 * 
	 * @throws TransactionException
	 * @throws InterruptedException 
	 * @throws RemoteException
	 */
	public Object readIfExists(Object tmpl, Transaction txn, long timeout) 
	throws UnusableEntryException, TransactionException, InterruptedException, RemoteException;  
  
	/**
	 * Retrieves(take) an object from the space.
	 * 
	 * This method waits for a certain time (timeout), if no objects met the match criterions.
	 * tmpl can be null, if so, means any/all objects of this class, that match their exact class names,
	 * 
	 * @param tmpl the template entry or null
	 * @param timeout  the time to wait
	 * @param txn  the transaction or null
	 *
	 * @return the matching Entry or Serializable object 
	 *
	 * @throws UnusableEntryException		
	 * @throws TransactionException
	 * @throws InterruptedException
	 * @throws RemoteException
	 * 
	 * 
	 */
	public Object take(Object tmpl, Transaction txn, long timeout) 
	throws UnusableEntryException, TransactionException, InterruptedException, RemoteException; 

	/**
	 * Retrieves(takes) an object in a fashion as take,
	 * but if there are no matching objects in the space, returns immediately with a null.
	 * tmpl can be null, if so, means any/all objects of this class,that match their exact class names,
	 * 
	 * @param tmpl the template entry or null
	 * @param timeout the time to wait
	 * @param txn the transaction or null
	 *
	 * @return the matching Entry or Serializable object
	 *
	 * @throws UnusableEntryException		
	 * @throws TransactionException
	 * @throws InterruptedException
	 * @throws RemoteException
	 * 
	 * 
	 */
	public Object takeIfExists(Object tmpl, Transaction txn, long timeout) 
	throws UnusableEntryException, TransactionException, InterruptedException , RemoteException; 
    

    /**
     * Removes all the objects of the space.
     * tmpl can be null, if so, means all objects of this class that match their exact class names.
     *
	 * @param txn the transaction or null
	 *
	 * @throws TransactionException
     * @throws UnusableEntryException
	 * @throws RemoteException 
	 * 
	 * 
	 */    
	public void clear( Object tmpl, Transaction txn ) 
	throws RemoteException, TransactionException, UnusableEntryException;

    /**
     * Counts the objects of the space.
     * tmpl can be null, if so, means all objects of this (exact) class.
     *
	 * @param txn the transaction or null
	 *
	 * @throws TransactionException
     * @throws UnusableEntryException
	 * @throws RemoteException 
	 * 
	 * 
	 */    
	public int count( Object tmpl, Transaction txn ) 
	throws RemoteException, TransactionException, UnusableEntryException;
	
	/**
     * Writes out the specified object (called "Entry") into the JavaSpace.
     * The Object are stored in the Space until their lease expires.
     *
     * @param entriesArray   Object[]  all entries going to be written into the space.
     * @param txn        Transaction            the transactional world, or null
     * @param leasesArray    long    the requested lease time for the entries, or Lease.FOREVER
     *
     * @return     Lease[]  Store the individual Lease objects created for each passed entry
     *
     * @throws TransactionException
     * @throws RemoteException
     */
    public Lease[] writeMultiple(Object[] entriesArray, Transaction txn, long leasesArray)
    throws TransactionException, RemoteException;

    
    /**
     * Reads(without removing) a matching objects from the space.
     * tmpl can be null, if so, means any/all objects of this class, that match their exact class names,
     * maxEntries can be ALL_ENTRIES to return all matching objects.
     * 
     * @param tmpl       Entry       an Object containing the specifications for comparison
     * @param txn        Transaction world  transaction
     * @param maxEntries number  max number of instances of the matching objects to return
     *
     * @return reader a list of objects from the space
     *
     * @throws UnusableEntryException     
     * @throws TransactionException
     * @throws RemoteException
     * 
     * 
     */
    public Object[] readMultiple(Object tmpl, Transaction txn, int maxEntries) 
    throws TransactionException, UnusableEntryException, RemoteException;
    
    
  /**
     * Same as write method, but returns LeaseContext instead of Lease
     * 
     * @param entry   Object        the Entry or an object 
     * @param txn     Transaction   the transactional world, or null
     * @param lease   long          the requested lease time for the entry,
     *
     * @return LeaseContext   Store the individual Lease created for entry, LeaseContext contains 
     *  the lease, and list of Server's URL{host, port, containerName}
     *  in case of connection failure returns null.
     *
     * @throws TransactionException
     * 
     * @throws RemoteException
     */
	public LeaseContext write(Object entry, Transaction txn, long lease)
	throws TransactionException, RemoteException;	
	
    /**
     * Writes out the specified object (called "Entry") into the JavaSpace.
     * The Object are stored in the Space until their lease expires.
     *
     * @param entry   Object        the Entry or an object 
     * @param txn     Transaction   the transactional world, or null
     * @param lease the requested lease time for the entry, or Lease.FOREVER
     * @param timeout
     * @param modifiers can be either UpdateModifiers.UPDATE_ONLY/JavaSpace.NO_WRITE_LEASE
     *
     * @return     LeaseContext   Store the individual Lease objects created for passed entry
     *
     * @throws net.jini.core.transaction.TransactionException
     * @throws java.rmi.RemoteException
     */
    public LeaseContext write(Object entry, Transaction txn, long lease, long timeout, int modifiers)
	throws net.jini.core.transaction.TransactionException, java.rmi.RemoteException;
	
    /**
     * Updates multiple objects.
     * Modifiers can be {@link com.torvelio.core.client.UpdateModifiers UPDATE_ONLY},
     *  or {@link net.jini.space.JavaSpace#NO_WRITE_LEASE JavaSpace.NO_WRITE_LEASE}, or
     *  UPDATE_ONLY | NO_WRITE_LEASE join them with the "|" operator
     */
    public Object[]  updateMultiple(Object[] entriesArray, Transaction txn, long[] leasesArray, final int modifiers)
    throws UnusableEntryException, net.jini.core.transaction.TransactionException, java.rmi.RemoteException;    
    
    /**
     * Clear objects matching the template. If the template is null all the entries all cleared. If txn is not null
     * the takes are transactional.
     */
    public void clear(Entry tmpl, Transaction txn)
    throws java.rmi.RemoteException,
    net.jini.core.transaction.TransactionException,
    net.jini.core.entry.UnusableEntryException;
    
    /**
     * Counts the entries that match the template.
     * If the template is null, all entries are counted.
     * If there are no matches a zero is returned.
     */
    public int count(Entry tmpl,
		     Transaction txn)
    throws java.rmi.RemoteException,
    net.jini.core.transaction.TransactionException,
    net.jini.core.entry.UnusableEntryException;
    
    /**
     * Register interest in matching Entries, with the given modifiers.
     */
    public EventRegistration notify(Entry template,
				    Transaction txn,
				    RemoteEventListener listener,
				    long lease,
				    MarshalledObject handback,
				    int join)
	throws net.jini.core.transaction.TransactionException, java.rmi.RemoteException;
    
    /**
     * Reads matching entries from the space, up to maxEntries.
     * @return entries matching the template
     */
     public Entry[] readMultiple(Entry tmpl,
	               Transaction txn,
	               int maxEntries)     			                                            
                   throws net.jini.core.entry.UnusableEntryException, net.jini.core.transaction.TransactionException, java.rmi.RemoteException;    					  					  
    
    /**
     * Takes matching entries from the space, up to maxEntries.
     * @return entries matching the template
     */
     public Entry[] takeMultiple(Entry tmpl,
	               Transaction txn,
	               int maxEntries)     			                                            
                   throws net.jini.core.entry.UnusableEntryException, net.jini.core.transaction.TransactionException, java.rmi.RemoteException;

    /**
     * Performs a SQL-type update statement on a matching entry in the space. Tries to
     * match template without regard to entry's VersionID, and updates the matching entry's
     * non-final fields with the non-final values from the newEntry object.
     *
     * @param template    Entry        an Object containing the specifications
     *                             for comparison
     * @param newEntry Entry    an Object containing the fields to update based
     *                             on matches with final values of template
     * @param txn         Transaction    world  transaction
     * @param timeout     number     longest time to wait
     */
     public Object[]   update(Entry template, Entry newEntry, Transaction txn, long timeout)                
                   throws net.jini.core.entry.UnusableEntryException, 
                            net.jini.core.transaction.TransactionException,
                            java.rmi.RemoteException;
    /**
     * Performs a SQL-type update statement on a matching entry in the space. Tries to
     * match tmpl without regard to entry's VersionID, and updates the matching entry's
     * non-final fields with the non-final values from the updateEntry object.
     *
     * @param tmpl    Entry        an Object containing the specifications
     *                             for comparison
     * @param updateEntry Entry    an Object containing the fields to update based
     *                             on matches with final values of tmpl
     * @param txn         Transaction    world  transaction
     * @param lease       the requested lease time
     * @param timeout     number     longest time to wait
     */
      public Entry  update(final Entry tmpl, final Entry updateEntry, final Transaction txn, final long lease, final long timeout)                
                      throws net.jini.core.entry.UnusableEntryException, net.jini.core.transaction.TransactionException, java.rmi.RemoteException, InterruptedException;      
      
    /**
     * Updates an entry.
     *
     * @param entry   the entry containing the new values
     * @param txn     world transaction
     * @param lease   the requested lease time
     * @param timeout longest time to wait
     */
      public Entry  update(final Entry entry, final Transaction txn, final long lease, final long timeout)                
              throws net.jini.core.entry.UnusableEntryException, net.jini.core.transaction.TransactionException, java.rmi.RemoteException, InterruptedException;                 

    /**
     * Updates an entry.
     *
     * @param entry   the entry containing the new values
     * @param txn     world transaction
     * @param lease   the requested lease time
     * @param timeout longest time to wait
     * @param ifExists whether the update applies only if the entry exists
     */
      public Entry  update(final Entry entry, final Transaction txn, final long lease, final long timeout, boolean ifExists)                
              throws net.jini.core.entry.UnusableEntryException, net.jini.core.transaction.TransactionException, java.rmi.RemoteException, InterruptedException;                 
          
          
    /**
     * Updates a group of entries in the space.
     *
     * @param entries   the entries containing the new values
     * @param txn       Transaction    the transactional world, or null
     * @param leases    the requested lease times
     */
     public Object[]   updateMultiple(Entry[] entries,
                                    Transaction txn, long[] leases)
                   throws net.jini.core.entry.UnusableEntryException,
                          net.jini.core.transaction.TransactionException,
                          java.rmi.RemoteException;    
     
    /**
     * Updates a group of entries in the space.
     *
     * @param entries   the entries containing the new values
     * @param txn       Transaction    the transactional world, or null
     * @param leases    the requested lease times
     * @param modifiers update modifiers
     */
     public Object[]   updateMultiple(Entry[] entries,
                                    Transaction txn, long[] leases, int modifiers)
                   throws net.jini.core.entry.UnusableEntryException,
                          net.jini.core.transaction.TransactionException,
                          java.rmi.RemoteException;            
     
    /**
     * Writes out the specified objects (called "Entries") into the JavaSpace.
     * The Objects are stored in the Space until their lease expires. (When
     * a lease expires, the object is removed from the space.)
     *
     * @param entries  Entries use Entry[] instead of Object[]
     * @param txn            Transaction    world transaction, or null
     * @param leases         number or Lease.FOREVER   the requested lease
     * @return Lease         Store the individual Lease objects created for each
     *                       passed entry
     */
    public Lease[] writeMultiple(Entry[] entries, Transaction txn, long leases)
                    throws net.jini.core.transaction.TransactionException,
                           java.rmi.RemoteException;
         
   /**
     * Update entry 
     *
     * @param entry   the entry containing the new values
     * @param txn         Transaction    world  transaction
     * @param lease       the requested lease time
     * @param timeout     number     longest time to wait
     * @param modifiers - update modifiers
     */
    public Entry update(Entry entry, Transaction txn, long lease , long timeout, int modifiers)
                throws TransactionException, UnusableEntryException, RemoteException, InterruptedException;  
}
