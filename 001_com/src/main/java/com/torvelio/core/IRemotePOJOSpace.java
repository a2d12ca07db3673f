/*
 * Declares the remote operations a space offers for plain objects: write, read, update, notify,
 * clear and count, each taking a transaction and usually an int of modifiers. Read and
 * readMultiple serve both read and take, chosen by the isTake flag. Write, write-multiple and
 * clear also have oneway forms that return void. The nested OneWayOperationType lists WRITE, CLEAR
 * and UPDATE as the oneway kinds, and OneWayAnnotationCondition carries one of those kinds.
 */
package com.torvelio.core;

import java.rmi.MarshalledObject;
import java.rmi.Remote;
import java.rmi.RemoteException;

import net.jini.core.entry.UnusableEntryException;
import net.jini.core.event.EventRegistration;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.lease.Lease;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionException;
import net.sf.retrotranslator.runtime.java.lang.annotation.Annotation_;

public interface IRemotePOJOSpace extends Remote {

    /** marks oneway operations */
    interface OneWayAnnotationCondition extends Annotation_ {
        /**
         * Gives the oneway operation kind of whatever this annotation marks.
         */
        OneWayOperationType operationType();
    }

    /**
     * enum for types of supported oneway operation
     *
     */
    static final class OneWayOperationType extends net.sf.retrotranslator.runtime.java.lang.Enum_ {

        /**
         * The constructor is private, so WRITE, CLEAR and UPDATE are the only instances; s is the
         * constant's name and i its ordinal, both handed to Enum_.
         */
        private OneWayOperationType(String s, int i)
        {
            super(s, i);
        }

        /**
         * Ordinals 0, 1 and 2 match each constant's position in VALUES.
         */
        public static final OneWayOperationType WRITE = new OneWayOperationType("WRITE", 0);
        public static final OneWayOperationType CLEAR = new OneWayOperationType("CLEAR", 1);
        public static final OneWayOperationType UPDATE = new OneWayOperationType("UPDATE", 2);
        /**
         * Static initializers run in text order, so VALUES must be declared after the constants
         * and before the static block. If it moved above the constants it would hold nulls, and if
         * it moved below the block, values() would clone a null array.
         */
        private static final OneWayOperationType[] VALUES = {
            WRITE, CLEAR, UPDATE
        };
        static 
        {
            // Registers the constants with Enum_ by calling values(); valueOf depends on this
            // registration.
            net.sf.retrotranslator.runtime.java.lang.Enum_.setEnumConstants(OneWayOperationType.class, values());
        }

        public static final OneWayOperationType[] values()
        {
            // Returns a clone, so callers can reorder or overwrite the returned array without
            // changing VALUES.
            return (OneWayOperationType[]) VALUES.clone();
        }

        public static OneWayOperationType valueOf(String s)
        {
            // Looks the name up through Enum_ among the registered constants; for example, "CLEAR"
            // yields CLEAR.
            return (OneWayOperationType) net.sf.retrotranslator.runtime.java.lang.Enum_.valueOf(OneWayOperationType.class, s);
        }
    }

    /**
     * write methods
     */
    
    public Lease write(Object entry, Transaction txn, long lease , int modifiers ) 	
    throws TransactionException, RemoteException;
    
    /**
     * One lease duration and one modifiers value apply to the whole array of objects.
     */
    public Lease[] writeMultiple(Object[] entries,
                             Transaction txn,
                             long lease, int modifiers)
                      throws net.jini.core.transaction.TransactionException,
                             java.rmi.RemoteException;
    
    /* write oneway methods */
    
    public void oneWayWrite(Object entry, Transaction txn, long lease , int modifiers )     
        throws TransactionException, RemoteException;
      
      /**
       * Like writeMultiple, but returns void, so no leases come back to the caller.
       */
      public void oneWayWriteMultiple(Object[] entries,
                               Transaction txn,
                               long lease, int modifiers)
                        throws net.jini.core.transaction.TransactionException,
                               java.rmi.RemoteException;
      
      /**
       * read methods
       */
      
      public Object read(Object tmpl, Transaction txn, long timeout, boolean fetch, boolean isTake, int modifiers) 
      throws UnusableEntryException, TransactionException, InterruptedException, RemoteException;
      
      // reads multiple elements
      public Object[] readMultiple(Object tmpl, Transaction txn, int maxObjects, boolean isTake, int modifiers) 
            throws TransactionException, UnusableEntryException, RemoteException;
      
      
        /**
         * update methods
         */

    public Object update(Object entry, Transaction txn, long lease , long timeout , int modifiers)    
    throws TransactionException, UnusableEntryException, RemoteException, InterruptedException;

    
    // update multiple entries
    public Object[]  updateMultiple(Object[] entriesArray, Transaction txn,
                                    long[] leasesArray, int modifiers)
                    throws UnusableEntryException, net.jini.core.transaction.TransactionException,
                           java.rmi.RemoteException;    
    
    /**
     * notify methods
     * Register interest in matching objects.
     *
     */
    public EventRegistration notify(Object tmpl, Transaction txn, RemoteEventListener listener,
                                    long lease, MarshalledObject handback, int join)
                      throws TransactionException, RemoteException;

       
    /**
     * clear methods
     */
    public void clear(Object tmpl, Transaction txn, int modifiers)
    throws RemoteException, TransactionException, UnusableEntryException;

    /* clear oneway methods */
    public void oneWayClear(Object tmpl, Transaction txn, int modifiers)
    throws RemoteException, TransactionException, UnusableEntryException;    
    
    /**
     * count methods
     */
    public int count(Object tmpl,Transaction txn, int modifiers )
        throws RemoteException, TransactionException, UnusableEntryException;
 
}
