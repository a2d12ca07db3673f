/*
 * Declares remote space operations on plain objects: write, read and take, update, notify, clear
 * and count. Every operation takes an int modifiers value and ends with a SpaceContext argument.
 * read and readMultiple serve both reads and takes through a boolean take flag, and read also
 * takes an ifExists flag. Write and clear have void one-way variants, and two of these carry the
 * nested OneWayAnnotationCondition naming their OneWayOperationType.
 */
package com.torvelio.core;

import java.rmi.MarshalledObject;
import java.rmi.Remote;
import java.rmi.RemoteException;

import net.jini.core.entry.UnusableEntryException;
import net.jini.core.event.EventRegistration;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionException;

/**
 *this interface provides pure POJO operations on the Space (Operations on POJO (PlainOldJavaObjects), and no MileRen specific entities like EntryPacket,XtnEntry,..)
 */
public interface IRemotePOJOSpace extends Remote {

    public LeaseContext write(Object entry, Transaction txn,
                              long lease, int modifiers, SpaceContext sc)
            throws TransactionException, RemoteException;

    /**
     * A single long lease covers the whole entries array, unlike updateMultiple, which takes a
     * long[].
     */
    public LeaseContext[] writeMultiple(Object[] entries, Transaction txn,
                                        long lease, int modifiers, SpaceContext sc)
            throws TransactionException, RemoteException;

    /**
     * Returns void instead of a LeaseContext; the annotation tags it with WRITE.
     */
    @OneWayAnnotationCondition(operationType = OneWayOperationType.WRITE)
    public void oneWayWrite(Object entry, Transaction txn,
                            long lease, int modifiers, SpaceContext sc)
            throws TransactionException, RemoteException;

    /**
     * Same parameters as writeMultiple but returns void, and it carries no
     * OneWayAnnotationCondition.
     */
    public void oneWayWriteMultiple(Object[] entries, Transaction txn,
                                    long lease, int modifiers, SpaceContext sc)
            throws TransactionException, RemoteException;

    /**
     * @param ifExists - if true - return only if it exists in the space
     */
    public Object read(Object template, Transaction txn,
                       long timeout, boolean ifExists, boolean take, int modifiers, SpaceContext sc)
            throws UnusableEntryException, TransactionException, InterruptedException, RemoteException;

    /**
     * Serves reads and takes through the take flag, but unlike read it has no timeout or ifExists
     * flag.
     */
    public Object[] readMultiple(Object template, Transaction txn,
                                 int maxEntries, boolean take, int modifiers, SpaceContext sc)
            throws TransactionException, UnusableEntryException, RemoteException;

    /**
     * Declares InterruptedException, as read does, since both take a timeout.
     */
    public Object update(Object entry, Transaction txn,
                         long lease, long updateTimeout, int modifiers, SpaceContext sc)
            throws TransactionException, UnusableEntryException, RemoteException, InterruptedException;

    public Object[] updateMultiple(Object[] entries, Transaction txn,
                                   long[] lease, int modifiers, SpaceContext sc)
            throws UnusableEntryException, TransactionException, RemoteException;

    public EventRegistration notify(Object template, Transaction txn,
                                    RemoteEventListener listener, long lease,
                                    MarshalledObject handback, int modifiers, SpaceContext sc)
            throws TransactionException, RemoteException;

    public void clear(Object template, Transaction txn, int modifiers, SpaceContext sc)
            throws RemoteException, TransactionException, UnusableEntryException;

    /**
     * Same parameters as clear, returns void, and is tagged CLEAR.
     */
    @OneWayAnnotationCondition(operationType = OneWayOperationType.CLEAR)
    public void oneWayClear(Object template, Transaction txn, int modifiers, SpaceContext sc)
            throws RemoteException, TransactionException, UnusableEntryException;

    /**
     * @return number of entries in the space that match the template
     */
    public int count(Object template, Transaction txn, int modifiers, SpaceContext sc)
            throws RemoteException, TransactionException, UnusableEntryException;

    public enum OneWayOperationType {
        WRITE, CLEAR, UPDATE
    }

    /**
     * A lone semicolon in a type body is an empty declaration that Java allows; it declares
     * nothing.
     */
    ;

    @interface OneWayAnnotationCondition {
        /**
         * The element has no default value, so every use must name an operationType.
         */
        OneWayOperationType operationType();
    }
}
