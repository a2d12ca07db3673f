/*
 * Forwards the four IRemoteLocalTransactionManager operations (cancel, cancelAll, renew and
 * renewAll) to a remote object through the RemoteRef given to the constructor. The static
 * initializer resolves each operation's Method once. Every call then boxes its arguments into an
 * Object array and passes them to ref.invoke with that Method and a fixed per-method hash. Results
 * come back as Object and are cast to the declared return type. Runtime exceptions, remote
 * exceptions and declared lease exceptions propagate unchanged, and any other checked exception is
 * wrapped in UnexpectedException.
 */
package com.torvelio.core.client;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

import net.jini.core.lease.LeaseDeniedException;
import net.jini.core.lease.UnknownLeaseException;

public final class RemoteLocalTransactionManagerImpl_Stub extends RemoteStub
        implements IRemoteLocalTransactionManager {
    private static final long serialVersionUID = 2;


    /**
     * These handles are set once in the static initializer and shared by every instance, and
     * ref.invoke uses them to name the operation.
     */
    private static Method $method_cancel_0;
    private static Method $method_cancelAll_1;
    private static Method $method_renew_2;
    private static Method $method_renewAll_3;

    // constructors
    public RemoteLocalTransactionManagerImpl_Stub(RemoteRef paramRemoteRef) {
        super(paramRemoteRef);
    }


    static Class remoteLocalTransactionManagerClass;
    /**
     * Holds the Class for long[], loaded by its JVM name "[J". It is cached so renewAll's two
     * long[] parameters share a single lookup.
     */
    static Class longArrayClass;

    // methods
    static {
        try {
            // Primitive parameters use Long.TYPE, the class for long, because getMethod matches
            // parameter types exactly and Long.class would not find cancel(long).
            $method_cancel_0 = (remoteLocalTransactionManagerClass != null ? remoteLocalTransactionManagerClass : (remoteLocalTransactionManagerClass = loadClass("com.torvelio.core.client.IRemoteLocalTransactionManager"))).getMethod("cancel", new Class[]{Long.TYPE});
            $method_cancelAll_1 = (remoteLocalTransactionManagerClass != null ? remoteLocalTransactionManagerClass : (remoteLocalTransactionManagerClass = loadClass("com.torvelio.core.client.IRemoteLocalTransactionManager"))).getMethod("cancelAll", new Class[]{longArrayClass != null ? longArrayClass : (longArrayClass = loadClass("[J"))});
            $method_renew_2 = (remoteLocalTransactionManagerClass != null ? remoteLocalTransactionManagerClass : (remoteLocalTransactionManagerClass = loadClass("com.torvelio.core.client.IRemoteLocalTransactionManager"))).getMethod("renew", new Class[]{Long.TYPE, Long.TYPE});
            $method_renewAll_3 = (remoteLocalTransactionManagerClass != null ? remoteLocalTransactionManagerClass : (remoteLocalTransactionManagerClass = loadClass("com.torvelio.core.client.IRemoteLocalTransactionManager"))).getMethod("renewAll", new Class[]{longArrayClass != null ? longArrayClass : (longArrayClass = loadClass("[J")), longArrayClass != null ? longArrayClass : (longArrayClass = loadClass("[J"))});
        } catch (NoSuchMethodException e) {
            throw new NoSuchMethodError(
                    "stub class initialization failed");
        }
    }



    // implementation of cancel(long)
    public void cancel(long $param_long_1)
            throws RemoteException, UnknownLeaseException {
        try {
            // invoke takes an Object array, so the primitive id is boxed into a Long before it is
            // sent.
            ref.invoke(this, $method_cancel_0,
                    new Object[]{new Long($param_long_1)}, -8188682852076359616L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (UnknownLeaseException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception",
                    e);
        }
    }

    // implementation of cancelAll(long[])
    public Exception[] cancelAll(long[] $param_arrayOf_long_1)
            throws RemoteException {
        try {
            Object $result = ref.invoke(this, $method_cancelAll_1,
                    new Object[]{$param_arrayOf_long_1},
                    -3345799347423957501L);
            // The result comes back as Object and is cast to the declared Exception[] type.
            return ((Exception[]) $result);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception",
                    e);
        }
    }

    /**
     * Converts ClassNotFoundException into NoClassDefFoundError so that a missing class aborts the
     * static initializer with an Error.
     */
    static Class loadClass(String className) {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // implementation of renew(long, long)
    public void renew(long $param_long_1, long $param_long_2)
            throws RemoteException, LeaseDeniedException, UnknownLeaseException {
        try {
            // Both primitive arguments are boxed and sent in declaration order, id first and then
            // duration.
            ref.invoke(this, $method_renew_2, new Object[]{new Long($param_long_1),
                    new Long($param_long_2)}, -8396613078949367971L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (LeaseDeniedException e) {
            throw e;
        } catch (UnknownLeaseException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception",
                    e);
        }
    }

    // implementation of renewAll(long[], long[])
    public Object[] renewAll(long[] $param_arrayOf_long_1,
                             long[] $param_arrayOf_long_2) throws RemoteException {
        try {
            // The two arrays are sent as separate arguments in order, and any pairing between them
            // is left to the remote side.
            Object $result = ref.invoke(this, $method_renewAll_3,
                    new Object[]{$param_arrayOf_long_1, $param_arrayOf_long_2},
                    6292742789291522365L);
            return ((Object[]) $result);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception",
                    e);
        }
    }
}
