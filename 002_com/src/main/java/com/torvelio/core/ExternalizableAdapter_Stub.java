/*
 * Acts as a client-side proxy for a remote object implementing IRemotePOJOSpace, turning each
 * interface call into a Java RMI call through the RemoteRef inherited from RemoteStub. When the
 * class is first initialized, a static block resolves one reflective Method per remote operation
 * from the interface, by name and exact parameter types. It caches those Methods and the Class
 * objects used to describe the parameters. Every public method then packs its arguments into an
 * Object array, boxing primitives, and passes that array, its cached Method and a fixed
 * per-operation hash to ref.invoke, which sends the call and returns the unmarshalled result.
 * Exceptions that come back are rethrown unchanged when they are unchecked or declared by that
 * method, and any other checked exception is wrapped in java.rmi.UnexpectedException.
 */
package com.torvelio.core;

import java.rmi.MarshalledObject;
import java.rmi.server.RemoteStub;

import net.jini.core.event.EventRegistration;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.transaction.Transaction;

/**
 * Each public method below forwards through exactly one Method field resolved in the static block.
 * Changing an operation's parameter list therefore means updating the field's getMethod lookup,
 * the forwarding method and its argument array together, with the same types in the same order, or
 * class initialization fails.
 */
public final class ExternalizableAdapter_Stub extends RemoteStub implements IRemotePOJOSpace {
    /**
     * Fixes the serialization identity of the stub class, so a stub serialized in one JVM
     * deserializes in another only when both see this same value; changing it makes previously
     * serialized stubs fail with InvalidClassException.
     */
    private static final long serialVersionUID = 2;

    /**
     * These Method fields are static, assigned once in the static initializer and then only read
     * by every instance. The numeric suffix follows the order of lookup, and each field is used by
     * one forwarding method, this one by clear.
     */
    private static java.lang.reflect.Method $method_clear_0;
    /**
     * Used only by count; resolved with the same parameter types as clear.
     */
    private static java.lang.reflect.Method $method_count_1;
    /**
     * Used only by notify, the one operation that takes a listener and a MarshalledObject.
     */
    private static java.lang.reflect.Method $method_notify_2;
    private static java.lang.reflect.Method $method_oneWayClear_3;
    private static java.lang.reflect.Method $method_oneWayWrite_4;
    /**
     * Used only by oneWayWriteMultiple, whose first parameter is an Object array rather than a
     * single Object.
     */
    private static java.lang.reflect.Method $method_oneWayWriteMultiple_5;
    private static java.lang.reflect.Method $method_read_6;
    private static java.lang.reflect.Method $method_readMultiple_7;
    /**
     * Used only by update, whose lookup lists two primitive long parameters in a row.
     */
    private static java.lang.reflect.Method $method_update_8;
    private static java.lang.reflect.Method $method_updateMultiple_9;
    private static java.lang.reflect.Method $method_write_10;
    private static java.lang.reflect.Method $method_writeMultiple_11;

    /**
     * Cache of Class objects for the interface and parameter types, filled lazily inside the
     * static block by the pattern "x != null ? x : (x = classForName(...))". As a result, each
     * name is resolved by Class.forName at most once, in the first lookup that needs it, and later
     * lookups just read the field.
     */
    static java.lang.Class iRemotePOJOSpaceClass;
    static java.lang.Class objectClass;
    static java.lang.Class transactionClass;
    static java.lang.Class spaceContextClass;
    static java.lang.Class remoteEventListenerClass;
    static java.lang.Class marshalledObjectClass;
    /**
     * The two array types are resolved from their JVM binary names, because the multiple-entry
     * operations declare Object[] and long[] parameters and getMethod needs those exact array
     * classes.
     */
    static java.lang.Class objectArrayClass;
    static java.lang.Class longArrayClass;

    static {
        // The try covers only NoSuchMethodException from getMethod; a class that cannot be loaded
        // surfaces instead as NoClassDefFoundError from classForName and passes through this block
        // untouched.
        try {
            // clear is matched on (Object, Transaction, int, SpaceContext). The int is given as
            // Integer.TYPE, the primitive class, not Integer.class, because getMethod requires the
            // exact declared types. This first lookup also fills the interface, Object,
            // Transaction and SpaceContext caches.
            $method_clear_0 = (iRemotePOJOSpaceClass != null
                    ? iRemotePOJOSpaceClass
                    : (iRemotePOJOSpaceClass = classForName(
                    "com.torvelio.core.IRemotePOJOSpace"))).getMethod("clear", new java.lang.Class[]{
                    objectClass != null
                            ? objectClass
                            : (objectClass = classForName(
                            "java.lang.Object")),
                    transactionClass != null
                            ? transactionClass
                            : (transactionClass = classForName(
                            "net.jini.core.transaction.Transaction")),
                    java.lang.Integer.TYPE,
                    spaceContextClass != null
                            ? spaceContextClass
                            : (spaceContextClass = classForName(
                            "com.torvelio.core.SpaceContext"))});

            // count has the same parameter list as clear; by now every needed Class cache is
            // filled, so each conditional just returns the cached value.
            $method_count_1 = (iRemotePOJOSpaceClass != null
                    ? iRemotePOJOSpaceClass
                    : (iRemotePOJOSpaceClass = classForName(
                    "com.torvelio.core.IRemotePOJOSpace"))).getMethod("count", new java.lang.Class[]{
                    objectClass != null
                            ? objectClass
                            : (objectClass = classForName(
                            "java.lang.Object")),
                    transactionClass != null
                            ? transactionClass
                            : (transactionClass = classForName(
                            "net.jini.core.transaction.Transaction")),
                    java.lang.Integer.TYPE,
                    spaceContextClass != null
                            ? spaceContextClass
                            : (spaceContextClass = classForName(
                            "com.torvelio.core.SpaceContext"))});

            // notify has seven parameters: template, transaction, listener, a primitive long lease
            // matched with Long.TYPE, a MarshalledObject handback, int modifiers and the context.
            // Its first use resolves the listener and MarshalledObject classes.
            $method_notify_2 = (iRemotePOJOSpaceClass != null
                    ? iRemotePOJOSpaceClass
                    : (iRemotePOJOSpaceClass = classForName(
                    "com.torvelio.core.IRemotePOJOSpace"))).getMethod("notify", new java.lang.Class[]{
                    objectClass != null
                            ? objectClass
                            : (objectClass = classForName(
                            "java.lang.Object")),
                    transactionClass != null
                            ? transactionClass
                            : (transactionClass = classForName(
                            "net.jini.core.transaction.Transaction")),
                    remoteEventListenerClass != null
                            ? remoteEventListenerClass
                            : (remoteEventListenerClass = classForName(
                            "net.jini.core.event.RemoteEventListener")),
                    java.lang.Long.TYPE,
                    marshalledObjectClass != null
                            ? marshalledObjectClass
                            : (marshalledObjectClass = classForName(
                            "java.rmi.MarshalledObject")),
                    java.lang.Integer.TYPE,
                    spaceContextClass != null
                            ? spaceContextClass
                            : (spaceContextClass = classForName(
                            "com.torvelio.core.SpaceContext"))});

            // oneWayClear is matched on the same four parameter types as clear and count.
            $method_oneWayClear_3 = (iRemotePOJOSpaceClass != null
                    ? iRemotePOJOSpaceClass
                    : (iRemotePOJOSpaceClass = classForName(
                    "com.torvelio.core.IRemotePOJOSpace"))).getMethod("oneWayClear", new java.lang.Class[]{
                    objectClass != null
                            ? objectClass
                            : (objectClass = classForName(
                            "java.lang.Object")),
                    transactionClass != null
                            ? transactionClass
                            : (transactionClass = classForName(
                            "net.jini.core.transaction.Transaction")),
                    java.lang.Integer.TYPE,
                    spaceContextClass != null
                            ? spaceContextClass
                            : (spaceContextClass = classForName(
                            "com.torvelio.core.SpaceContext"))});

            // oneWayWrite is matched on (Object, Transaction, long, int, SpaceContext), the same
            // shape as write further down.
            $method_oneWayWrite_4 = (iRemotePOJOSpaceClass != null
                    ? iRemotePOJOSpaceClass
                    : (iRemotePOJOSpaceClass = classForName(
                    "com.torvelio.core.IRemotePOJOSpace"))).getMethod("oneWayWrite", new java.lang.Class[]{
                    objectClass != null
                            ? objectClass
                            : (objectClass = classForName(
                            "java.lang.Object")),
                    transactionClass != null
                            ? transactionClass
                            : (transactionClass = classForName(
                            "net.jini.core.transaction.Transaction")),
                    java.lang.Long.TYPE,
                    java.lang.Integer.TYPE,
                    spaceContextClass != null
                            ? spaceContextClass
                            : (spaceContextClass = classForName(
                            "com.torvelio.core.SpaceContext"))});

            // The first lookup whose first parameter is Object[], so objectArrayClass is resolved
            // here and reused by updateMultiple and writeMultiple.
            $method_oneWayWriteMultiple_5 = (iRemotePOJOSpaceClass != null
                    ? iRemotePOJOSpaceClass
                    : (iRemotePOJOSpaceClass = classForName(
                    "com.torvelio.core.IRemotePOJOSpace"))).getMethod("oneWayWriteMultiple", new java.lang.Class[]{
                    objectArrayClass != null
                            ? objectArrayClass
                            : (objectArrayClass = classForName(
                            "[Ljava.lang.Object;")),
                    transactionClass != null
                            ? transactionClass
                            : (transactionClass = classForName(
                            "net.jini.core.transaction.Transaction")),
                    java.lang.Long.TYPE,
                    java.lang.Integer.TYPE,
                    spaceContextClass != null
                            ? spaceContextClass
                            : (spaceContextClass = classForName(
                            "com.torvelio.core.SpaceContext"))});

            // read is matched on (Object, Transaction, long, boolean, boolean, int, SpaceContext);
            // both booleans use Boolean.TYPE, and their order must mirror the interface
            // declaration.
            $method_read_6 = (iRemotePOJOSpaceClass != null
                    ? iRemotePOJOSpaceClass
                    : (iRemotePOJOSpaceClass = classForName(
                    "com.torvelio.core.IRemotePOJOSpace"))).getMethod("read", new java.lang.Class[]{
                    objectClass != null
                            ? objectClass
                            : (objectClass = classForName(
                            "java.lang.Object")),
                    transactionClass != null
                            ? transactionClass
                            : (transactionClass = classForName(
                            "net.jini.core.transaction.Transaction")),
                    java.lang.Long.TYPE,
                    java.lang.Boolean.TYPE,
                    java.lang.Boolean.TYPE,
                    java.lang.Integer.TYPE,
                    spaceContextClass != null
                            ? spaceContextClass
                            : (spaceContextClass = classForName(
                            "com.torvelio.core.SpaceContext"))});

            // readMultiple puts the int entry limit before the single boolean and the int
            // modifiers, so two Integer.TYPE entries surround Boolean.TYPE.
            $method_readMultiple_7 = (iRemotePOJOSpaceClass != null
                    ? iRemotePOJOSpaceClass
                    : (iRemotePOJOSpaceClass = classForName(
                    "com.torvelio.core.IRemotePOJOSpace"))).getMethod("readMultiple", new java.lang.Class[]{
                    objectClass != null
                            ? objectClass
                            : (objectClass = classForName(
                            "java.lang.Object")),
                    transactionClass != null
                            ? transactionClass
                            : (transactionClass = classForName(
                            "net.jini.core.transaction.Transaction")),
                    java.lang.Integer.TYPE,
                    java.lang.Boolean.TYPE,
                    java.lang.Integer.TYPE,
                    spaceContextClass != null
                            ? spaceContextClass
                            : (spaceContextClass = classForName(
                            "com.torvelio.core.SpaceContext"))});

            // update has two consecutive primitive longs, lease time and then timeout; the lookup
            // cannot tell them apart, so only their count and position matter here.
            $method_update_8 = (iRemotePOJOSpaceClass != null
                    ? iRemotePOJOSpaceClass
                    : (iRemotePOJOSpaceClass = classForName(
                    "com.torvelio.core.IRemotePOJOSpace"))).getMethod("update", new java.lang.Class[]{
                    objectClass != null
                            ? objectClass
                            : (objectClass = classForName(
                            "java.lang.Object")),
                    transactionClass != null
                            ? transactionClass
                            : (transactionClass = classForName(
                            "net.jini.core.transaction.Transaction")),
                    java.lang.Long.TYPE,
                    java.lang.Long.TYPE,
                    java.lang.Integer.TYPE,
                    spaceContextClass != null
                            ? spaceContextClass
                            : (spaceContextClass = classForName(
                            "com.torvelio.core.SpaceContext"))});

            // updateMultiple is the only lookup using long[], so longArrayClass is resolved once,
            // right here.
            $method_updateMultiple_9 = (iRemotePOJOSpaceClass != null
                    ? iRemotePOJOSpaceClass
                    : (iRemotePOJOSpaceClass = classForName(
                    "com.torvelio.core.IRemotePOJOSpace"))).getMethod("updateMultiple", new java.lang.Class[]{
                    objectArrayClass != null
                            ? objectArrayClass
                            : (objectArrayClass = classForName(
                            "[Ljava.lang.Object;")),
                    transactionClass != null
                            ? transactionClass
                            : (transactionClass = classForName(
                            "net.jini.core.transaction.Transaction")),
                    longArrayClass != null
                            ? longArrayClass
                            : (longArrayClass = classForName(
                            "[J")),
                    java.lang.Integer.TYPE,
                    spaceContextClass != null
                            ? spaceContextClass
                            : (spaceContextClass = classForName(
                            "com.torvelio.core.SpaceContext"))});

            // write is matched on (Object, Transaction, long, int, SpaceContext).
            $method_write_10 = (iRemotePOJOSpaceClass != null
                    ? iRemotePOJOSpaceClass
                    : (iRemotePOJOSpaceClass = classForName(
                    "com.torvelio.core.IRemotePOJOSpace"))).getMethod("write", new java.lang.Class[]{
                    objectClass != null
                            ? objectClass
                            : (objectClass = classForName(
                            "java.lang.Object")),
                    transactionClass != null
                            ? transactionClass
                            : (transactionClass = classForName(
                            "net.jini.core.transaction.Transaction")),
                    java.lang.Long.TYPE,
                    java.lang.Integer.TYPE,
                    spaceContextClass != null
                            ? spaceContextClass
                            : (spaceContextClass = classForName(
                            "com.torvelio.core.SpaceContext"))});

            // writeMultiple reuses the cached Object[] class and is matched on the same trailing
            // long, int and SpaceContext as write.
            $method_writeMultiple_11 = (iRemotePOJOSpaceClass != null
                    ? iRemotePOJOSpaceClass
                    : (iRemotePOJOSpaceClass = classForName(
                    "com.torvelio.core.IRemotePOJOSpace"))).getMethod("writeMultiple", new java.lang.Class[]{
                    objectArrayClass != null
                            ? objectArrayClass
                            : (objectArrayClass = classForName(
                            "[Ljava.lang.Object;")),
                    transactionClass != null
                            ? transactionClass
                            : (transactionClass = classForName(
                            "net.jini.core.transaction.Transaction")),
                    java.lang.Long.TYPE,
                    java.lang.Integer.TYPE,
                    spaceContextClass != null
                            ? spaceContextClass
                            : (spaceContextClass = classForName(
                            "com.torvelio.core.SpaceContext"))});
        } catch (java.lang.NoSuchMethodException e) {
            // Thrown from a static initializer, this Error propagates as-is and leaves the class
            // in a failed state, so later attempts to use it throw NoClassDefFoundError. A
            // mismatch between these lookups and the interface thus stops all use of the stub
            // rather than failing a single call.
            throw new java.lang.NoSuchMethodError(
                    "stub class initialization failed");
        }
    }


    /**
     * Wraps an existing remote reference; it carries the endpoint and object identity that every
     * forwarding method invokes through.
     */
    public ExternalizableAdapter_Stub(java.rmi.server.RemoteRef remoteRef) {
        // RemoteStub keeps this reference in its inherited ref field, which all forwarding methods
        // use.
        super(remoteRef);
    }


    /**
     * Returns the Class object for the given class name, or throws
     * NoClassDefFoundError if the class could not be found.
     */
    static java.lang.Class classForName(String s) {
        try {
            // Resolves through Class.forName with its single-argument form, so the class is loaded
            // by the caller's loader.
            return java.lang.Class.forName(s);
        } catch (ClassNotFoundException e) {
            // Turning the checked exception into an unchecked Error lets this helper appear inside
            // the field-initializing expressions of the static block without its own try; the
            // NoSuchMethodException handler there does not catch it.
            throw new java.lang.NoClassDefFoundError(e.getMessage());
        }
    }


    /**
     * For this void operation, whatever ref.invoke returns is ignored.
     */
    public void clear(Object template, Transaction txn, int modifiers, SpaceContext sessionContext)
            throws java.rmi.RemoteException, net.jini.core.entry.UnusableEntryException, net.jini.core.transaction.TransactionException {
        try {
            // The argument array must follow the Method's parameter order, with the int boxed. The
            // long is the operation hash ref.invoke sends so the remote side can identify the
            // method, and it has to agree with that side for this signature.
            ref.invoke(this, $method_clear_0,
                    new java.lang.Object[]{template, txn, new java.lang.Integer(modifiers), sessionContext},
                    -406265459691783134L);
        } catch (java.lang.RuntimeException e) {
            // RuntimeException is caught first so unchecked failures propagate unchanged instead
            // of reaching the final Exception handler and being wrapped.
            throw e;
        } catch (java.rmi.RemoteException e) {
            // RemoteException is rethrown as-is, so transport and remote failures reach the caller
            // with their own type.
            throw e;
        } catch (net.jini.core.entry.UnusableEntryException e) {
            throw e;
        } catch (net.jini.core.transaction.TransactionException e) {
            throw e;
        } catch (java.lang.Exception e) {
            // Any remaining checked exception is one the interface method does not declare.
            // Wrapping it in UnexpectedException, a RemoteException subclass, lets it travel
            // through the declared throws clause.
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Same arguments as clear, but the result is returned.
     */
    public int count(Object template, Transaction txn, int modifiers, SpaceContext sessionContext)
            throws java.rmi.RemoteException, net.jini.core.entry.UnusableEntryException, net.jini.core.transaction.TransactionException {
        try {
            // ref.invoke returns Object, so the result is cast to Integer and auto-unboxed; a null
            // reply would raise NullPointerException at the unboxing.
            return (java.lang.Integer) ref.invoke(this, $method_count_1,
                    new java.lang.Object[]{template, txn, new java.lang.Integer(modifiers), sessionContext},
                    -8569430819032979386L);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (net.jini.core.entry.UnusableEntryException e) {
            throw e;
        } catch (net.jini.core.transaction.TransactionException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Unlike clear, this method does not declare UnusableEntryException.
     */
    public EventRegistration notify(Object template, Transaction txn, RemoteEventListener listener, long leaseTime, MarshalledObject handBack, int modifiers, SpaceContext sessionContext)
            throws java.rmi.RemoteException, net.jini.core.transaction.TransactionException {
        try {
            // The lease time is boxed as Long, the modifiers as Integer, and the listener and
            // handback are passed as the objects given.
            return (EventRegistration) ref.invoke(this, $method_notify_2,
                    new java.lang.Object[]{template, txn, listener, new java.lang.Long(leaseTime), handBack,
                            new java.lang.Integer(modifiers), sessionContext},
                    -4986115547742370876L);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (net.jini.core.transaction.TransactionException e) {
            // Only the declared exception types are rethrown here.
            throw e;
        } catch (java.lang.Exception e) {
            // An UnusableEntryException raised for notify is not declared, so it lands here and
            // reaches the caller wrapped in UnexpectedException.
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Declares the same exceptions as clear.
     */
    public void oneWayClear(Object template, Transaction txn, int modifiers, SpaceContext sessionContext)
            throws java.rmi.RemoteException, net.jini.core.entry.UnusableEntryException, net.jini.core.transaction.TransactionException {
        try {
            // Differs from clear only in the Method and hash sent; on this side the call still
            // goes through ref.invoke and waits for it to return, like every other forwarding
            // method.
            ref.invoke(this, $method_oneWayClear_3,
                    new java.lang.Object[]{template, txn, new java.lang.Integer(modifiers), sessionContext},
                    8829418317362542879L);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (net.jini.core.entry.UnusableEntryException e) {
            throw e;
        } catch (net.jini.core.transaction.TransactionException e) {
            throw e;
        } catch (java.lang.Exception e) {
            // Any undeclared checked exception is wrapped, as in clear.
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Does not declare UnusableEntryException, so such an exception from the remote side would
     * arrive wrapped in UnexpectedException.
     */
    public void oneWayWrite(Object objEntry, Transaction txn, long leaseTime, int modifiers, SpaceContext sessionContext)
            throws java.rmi.RemoteException, net.jini.core.transaction.TransactionException {
        try {
            // Sends the entry with the lease boxed as Long and the modifiers as Integer; nothing
            // is returned.
            ref.invoke(this, $method_oneWayWrite_4,
                    new java.lang.Object[]{objEntry, txn, new java.lang.Long(leaseTime),
                            new java.lang.Integer(modifiers), sessionContext},
                    -5810555328086720063L);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (net.jini.core.transaction.TransactionException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Takes an array of entries and one lease time for all of them.
     */
    public void oneWayWriteMultiple(Object[] objArray, Transaction txn, long leaseTime, int modifiers, SpaceContext sessionContext)
            throws java.rmi.RemoteException, net.jini.core.transaction.TransactionException {
        try {
            // The entry array becomes one element of the argument array, so it is sent as a single
            // parameter, not spread across several.
            ref.invoke(this, $method_oneWayWriteMultiple_5,
                    new java.lang.Object[]{objArray, txn, new java.lang.Long(leaseTime),
                            new java.lang.Integer(modifiers), sessionContext},
                    2023192438476661000L);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (net.jini.core.transaction.TransactionException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * One of two operations, with update, that declares InterruptedException.
     */
    public Object read(Object template, Transaction txn, long timeout, boolean ifExists, boolean returnOnlyUids, int modifiers, SpaceContext sessionContext)
            throws java.lang.InterruptedException, java.rmi.RemoteException, net.jini.core.entry.UnusableEntryException, net.jini.core.transaction.TransactionException {
        try {
            // The result is returned uncast as Object, so the caller sees whatever the remote side
            // produced. The booleans are boxed in the order ifExists then returnOnlyUids to match
            // the lookup.
            return ref.invoke(this, $method_read_6,
                    new java.lang.Object[]{template, txn, new java.lang.Long(timeout),
                            new java.lang.Boolean(ifExists), new java.lang.Boolean(returnOnlyUids),
                            new java.lang.Integer(modifiers), sessionContext},
                    392205122552163978L);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.InterruptedException e) {
            // InterruptedException is listed in the throws clause, so it is rethrown unchanged
            // rather than wrapped.
            throw e;
        } catch (net.jini.core.entry.UnusableEntryException e) {
            throw e;
        } catch (net.jini.core.transaction.TransactionException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Unlike read, this method does not declare InterruptedException, so an interrupt reported by
     * the remote side arrives wrapped in UnexpectedException.
     */
    public Object[] readMultiple(Object template, Transaction txn, int maxEntries, boolean returnOnlyUids, int modifiers, SpaceContext sessionContext)
            throws java.rmi.RemoteException, net.jini.core.entry.UnusableEntryException, net.jini.core.transaction.TransactionException {
        try {
            // The reply is cast to Object[]; a reply of another runtime type would raise
            // ClassCastException, which passes through the RuntimeException handler unchanged.
            return (java.lang.Object[]) ref.invoke(this, $method_readMultiple_7,
                    new java.lang.Object[]{template, txn, new java.lang.Integer(maxEntries),
                            new java.lang.Boolean(returnOnlyUids), new java.lang.Integer(modifiers), sessionContext},
                    3029236975099035182L);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (net.jini.core.entry.UnusableEntryException e) {
            throw e;
        } catch (net.jini.core.transaction.TransactionException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * leaseTime comes before timeout; both are long, so swapping them at a call site still
     * compiles.
     */
    public Object update(Object entry, Transaction txn, long leaseTime, long timeout, int modifiers, SpaceContext sessionContext)
            throws java.lang.InterruptedException, java.rmi.RemoteException, net.jini.core.entry.UnusableEntryException, net.jini.core.transaction.TransactionException {
        try {
            // The two Long boxes must stay in this order, lease then timeout, to line up with the
            // two Long.TYPE parameters in the lookup.
            return ref.invoke(this, $method_update_8,
                    new java.lang.Object[]{entry, txn, new java.lang.Long(leaseTime), new java.lang.Long(timeout),
                            new java.lang.Integer(modifiers), sessionContext},
                    434154550934146442L);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.InterruptedException e) {
            // Like read, update passes InterruptedException through unchanged.
            throw e;
        } catch (net.jini.core.entry.UnusableEntryException e) {
            throw e;
        } catch (net.jini.core.transaction.TransactionException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Takes one lease per entry as a long array instead of a single lease time.
     */
    public Object[] updateMultiple(Object[] entries, Transaction txn, long[] leases, int modifiers, SpaceContext sessionContext)
            throws java.rmi.RemoteException, net.jini.core.entry.UnusableEntryException, net.jini.core.transaction.TransactionException {
        try {
            // The leases array is placed in the argument array as-is without boxing, because an
            // array is already an Object.
            return (java.lang.Object[]) ref.invoke(this, $method_updateMultiple_9,
                    new java.lang.Object[]{entries, txn, leases, new java.lang.Integer(modifiers), sessionContext},
                    8259741211579026216L);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (net.jini.core.entry.UnusableEntryException e) {
            throw e;
        } catch (net.jini.core.transaction.TransactionException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Returns the LeaseContext produced remotely.
     */
    public LeaseContext write(Object entry, Transaction txn, long leaseTime, int modifiers, SpaceContext sessionContext)
            throws java.rmi.RemoteException, net.jini.core.transaction.TransactionException {
        try {
            // The reply is cast to LeaseContext, so a null reply comes back as null.
            return (LeaseContext) ref.invoke(this, $method_write_10,
                    new java.lang.Object[]{entry, txn, new java.lang.Long(leaseTime),
                            new java.lang.Integer(modifiers), sessionContext},
                    3628839024352410128L);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (net.jini.core.transaction.TransactionException e) {
            throw e;
        } catch (java.lang.Exception e) {
            // UnusableEntryException is not declared here either and would be wrapped.
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Writes several entries under a single lease time and returns LeaseContext values.
     */
    public LeaseContext[] writeMultiple(Object[] objArray, Transaction txn, long leaseTime, int modifiers, SpaceContext sessionContext)
            throws java.rmi.RemoteException, net.jini.core.transaction.TransactionException {
        try {
            // The reply is cast to LeaseContext[], so its runtime type must be that array type or
            // a subtype; an Object[] holding LeaseContext elements would still fail the cast with
            // ClassCastException.
            return (com.torvelio.core.LeaseContext[]) ref.invoke(this, $method_writeMultiple_11,
                    new java.lang.Object[]{objArray, txn, new java.lang.Long(leaseTime),
                            new java.lang.Integer(modifiers), sessionContext},
                    4214372763108711935L);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (net.jini.core.transaction.TransactionException e) {
            throw e;
        } catch (java.lang.Exception e) {
            // Anything not already rethrown above ends up here wrapped, as in every other
            // forwarding method.
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }


}
