/*
 * Declares the client space contract on top of the Jini JavaSpace. It adds counting,
 * read-if-exists, multi-entry reads, takes and writes, replace, update, clear and notify
 * operations. Most come in two forms: one typed on Entry, and one on Object that accepts any
 * template or entry. Most operations take a Transaction, and many have a sibling overload that
 * adds an int modifiers argument. Alongside the data operations it exposes boolean settings as
 * setter and query pairs, a default transaction, update and read modifier values, and links to its
 * container, URLs and stub handler.
 */
package com.torvelio.core;

import com.mileren.events.NotifyInfo;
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

/**
 * This interface contains GigaSpace specific methods
 */
public interface IJSpace extends JavaSpace {

    public String getName();

    /**
     * Counting is an addition over JavaSpace, which has no count. This Entry form passes no
     * modifiers; the next overload adds an int modifiers argument.
     */
    public int count(Entry tmpl, Transaction txn)
            throws UnusableEntryException, TransactionException, RemoteException;

    public int count(Entry tmpl, Transaction txn, int modifiers)
            throws UnusableEntryException, TransactionException, RemoteException;

    /**
     * Object-template form. A call whose argument has static type Entry binds to the Entry
     * overload above, because Java picks the most specific match, so a cast to Object switches
     * forms.
     */
    public int count(Object template, Transaction txn)
            throws UnusableEntryException, TransactionException, RemoteException;

    public int count(Object template, Transaction txn, int modifiers)
            throws UnusableEntryException, TransactionException, RemoteException;

    /**
     * JavaSpace already declares read(Entry, Transaction, long); this adds a modifiers int. The
     * Object forms below accept any template and return a plain Object.
     */
    public Entry read(Entry template, Transaction txn, long timeout, int modifiers)
            throws UnusableEntryException, TransactionException, InterruptedException, RemoteException;

    public Object read(Object template, Transaction txn, long timeout)
            throws UnusableEntryException, TransactionException, InterruptedException, RemoteException;

    public Object read(Object template, Transaction txn, long timeout, int modifiers)
            throws UnusableEntryException, TransactionException, InterruptedException, RemoteException;

    public Entry readIfExists(Entry template, Transaction txn, long timeout, int modifiers)
            throws UnusableEntryException, TransactionException, InterruptedException, RemoteException;

    public Object readIfExists(Object template, Transaction txn, long timeout)
            throws UnusableEntryException, TransactionException, InterruptedException, RemoteException;

    public Object readIfExists(Object template, Transaction txn, long timeout, int modifiers)
            throws UnusableEntryException, TransactionException, InterruptedException, RemoteException;

    /**
     * Returns an array of matches rather than one. Unlike read, it takes maxEntries and no
     * timeout, and it does not declare InterruptedException.
     */
    public Entry[] readMultiple(Entry tmpl, Transaction txn, int maxEntries)
            throws TransactionException, UnusableEntryException, RemoteException;

    public Entry[] readMultiple(Entry tmpl, Transaction txn, int maxEntries, int modifier)
            throws TransactionException, UnusableEntryException, RemoteException;

    public Object[] readMultiple(Object template, Transaction txn, int maxEntries)
            throws TransactionException, UnusableEntryException, RemoteException;

    public Object[] readMultiple(Object template, Transaction txn, int maxEntries, int modifiers)
            throws TransactionException, UnusableEntryException, RemoteException;

    public void clean()
            throws RemoteException;

    public Object getAdmin()
            throws RemoteException;

    public void ping()
            throws RemoteException;

    /**
     * Takes both a template and a replacement Entry and returns Object[] rather than an Entry.
     */
    public Object[] replace(Entry template, Entry newEntry, Transaction trx, long lease)
            throws TransactionException, UnusableEntryException, RemoteException;

    /**
     * Unlike replace, this update takes no template, only the new object, a lease and a timeout,
     * and it declares InterruptedException.
     */
    public Object update(Object newEntry, Transaction trx, long lease, long timeout)
            throws TransactionException, UnusableEntryException, RemoteException, InterruptedException;

    public Object update(Object newEntry, Transaction trx, long lease, long timeout, int modifiers)
            throws TransactionException, UnusableEntryException, RemoteException, InterruptedException;

    /**
     * Leases arrive as a long array, not as the single long lease that writeMultiple takes.
     */
    public Object[] updateMultiple(Object[] newGSEntries, Transaction trx, long[] leases)
            throws UnusableEntryException, TransactionException, RemoteException;

    /**
     * Can fail with SpaceSecurityException as well as RemoteException, while isSecured declares no
     * exception.
     */
    public void setSecurityContext(SecurityContext securityContext)
            throws SpaceSecurityException, RemoteException;

    public boolean isSecured();

    public void dropClass(String className)
            throws RemoteException, DropClassException;

    public boolean isEmbedded();

    /**
     * setOptimisticLocking, setFifo and setNOWriteLeaseMode each take a boolean and have a
     * matching is-query right below; none of the six declares an exception.
     */
    public void setOptimisticLocking(boolean state);

    public boolean isOptimisticLockingEnabled();

    public void setFifo(boolean state);

    public boolean isFifo();

    public void setNOWriteLeaseMode(boolean state);

    public boolean isNOWriteLeaseMode();

    /**
     * @return stub handler
     */
    public IStubHandler getStubHandler();

    public Uuid getReferentUuid();

    /**
     * The interface offers no getter for the default transaction.
     */
    public void setDefaultTransaction(Transaction defaultTx);

    public IJSpaceContainer getContainer();

    /**
     * SpaceURL is imported, yet getURL and getFinderURL name it fully qualified; both spellings
     * denote the same type.
     */
    public com.torvelio.core.client.SpaceURL getURL();

    public com.torvelio.core.client.SpaceURL getFinderURL();

    /**
     * The setter returns an int rather than void; getUpdateModifiers reads the value back, as
     * getReadModifiers and getReadTakeModifiers do for the two setters below.
     */
    public int setUpdateModifiers(int updateModifiers);

    public int getUpdateModifiers();

    public int setReadModifiers(int updateModifiers);

    public int setReadTakeModifiers(int updateModifiers);

    public int getReadModifiers();

    public int getReadTakeModifiers();

    /**
     * @throws RemoteException
     * @see JavaSpace#notify(Entry, Transaction, RemoteEventListener, long, MarshalledObject)
     */
    public EventRegistration notify(Object template, Transaction txn, RemoteEventListener listener,
                                    long lease, MarshalledObject handback)
            throws TransactionException, RemoteException;

    /**
     * @throws RemoteException
     * @see JavaSpace#snapshot(Entry)
     */
    public Object snapshot(Object object)
            throws RemoteException;

    /**
     * Extension to {@link JavaSpace#notify(Entry, Transaction,
     * RemoteEventListener, long, MarshalledObject)} with notify modifiers available.
     *
     * @throws RemoteException
     */
    public EventRegistration notify(Object template, Transaction txn, RemoteEventListener listener,
                                    long lease, MarshalledObject handback, int modifiers)
            throws TransactionException, RemoteException;

    /**
     * This notify overload takes a NotifyInfo in place of the listener, handback and modifiers.
     */
    public EventRegistration notify(Object template, Transaction txn,
                                    long lease, NotifyInfo info)
            throws TransactionException, RemoteException;

    @SuppressWarnings("deprecation")
    public Object[] takeMultiple(Object template, Transaction txn, int maxEntries)
            throws TransactionException, UnusableEntryException, RemoteException;

    /**
     * Object-typed take and takeIfExists; the Entry-typed forms come from JavaSpace.
     */
    public Object take(Object template, Transaction txn, long timeout)
            throws UnusableEntryException, TransactionException, InterruptedException, RemoteException;

    public Object takeIfExists(Object template, Transaction txn, long timeout)
            throws UnusableEntryException, TransactionException, InterruptedException, RemoteException;

    public void clear(Object template, Transaction txn)
            throws RemoteException, TransactionException, UnusableEntryException;

    /**
     * Returns LeaseContext[] for Object entries, while the Entry writeMultiple below returns
     * Lease[]; one lease value covers the whole array.
     */
    public LeaseContext[] writeMultiple(Object[] entries, Transaction txn, long lease)
            throws TransactionException, RemoteException;

    /**
     * write(Object) returns a LeaseContext, whereas JavaSpace write(Entry) returns a Lease.
     */
    public LeaseContext write(Object entry, Transaction txn, long lease)
            throws TransactionException, RemoteException;

    public LeaseContext write(Object entry, Transaction txn, long lease, long timeout, int modifiers)
            throws TransactionException, RemoteException;

    public Object[] updateMultiple(Object[] newEntries, Transaction trx, long[] leases, int modifiers)
            throws UnusableEntryException, TransactionException, RemoteException;

    public void clear(Entry entry, Transaction txn)
            throws RemoteException, TransactionException, UnusableEntryException;

    public EventRegistration notify(Entry template, Transaction txn,
                                    RemoteEventListener listener, long lease,
                                    MarshalledObject handback, int modifiers)
            throws TransactionException, RemoteException;

    @SuppressWarnings("deprecation")
    public Entry[] takeMultiple(Entry tmpl, Transaction txn, int maxEntries)
            throws TransactionException, UnusableEntryException, RemoteException;

    /**
     * Same parameters as replace above and the same Object[] result.
     */
    public Object[] update(Entry entry, Entry newEntry, Transaction trx, long lease)
            throws TransactionException, UnusableEntryException, RemoteException;

    /**
     * Adding updateTimeout makes this form return a single Entry and declare InterruptedException.
     */
    public Entry update(Entry entry, Entry newEntry, Transaction trx, long lease, long updateTimeout)
            throws TransactionException, UnusableEntryException, RemoteException, InterruptedException;

    public Entry update(Entry newEntry, Transaction trx, long lease, long timeout)
            throws TransactionException, UnusableEntryException, RemoteException, InterruptedException;

    /**
     * This boolean returnEntry overload and the int modifiers overload at the end differ only in
     * the type of their last argument, so passing true or 1 selects different methods.
     */
    public Entry update(Entry newEntry, Transaction trx, long lease, long timeout, boolean returnEntry)
            throws TransactionException, UnusableEntryException, RemoteException, InterruptedException;

    public Object[] updateMultiple(Entry[] newEntries, Transaction trx, long[] leases)
            throws UnusableEntryException, TransactionException, RemoteException;

    public Object[] updateMultiple(Entry[] newEntries, Transaction trx, long[] leases, int modifiers)
            throws UnusableEntryException, TransactionException, RemoteException;

    public Lease[] writeMultiple(Entry[] entries, Transaction txn, long lease)
            throws TransactionException, RemoteException;

    public Entry update(Entry newEntry, Transaction trx, long lease, long timeout, int modifiers)
            throws TransactionException, UnusableEntryException, RemoteException, InterruptedException;

}
