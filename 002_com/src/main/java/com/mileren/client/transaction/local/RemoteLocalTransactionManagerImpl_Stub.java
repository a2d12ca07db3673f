/*
 * Acts as the client-side RMI stub for IRemoteLocalTransactionManager. Each of the four methods
 * packs its arguments into an Object array, boxing longs as Long, and hands them to the RemoteRef
 * held by RemoteStub together with a reflective Method and a fixed long; any return value is then
 * cast to the declared type. The Method objects are resolved once, in the static initializer, so a
 * stub that does not match the interface fails when the class is first initialized. Declared and
 * runtime exceptions are rethrown unchanged, and any other checked exception is wrapped in
 * UnexpectedException.
 */
package com.mileren.client.transaction.local;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

import net.jini.core.lease.LeaseDeniedException;
import net.jini.core.lease.UnknownLeaseException;

public final class RemoteLocalTransactionManagerImpl_Stub extends RemoteStub implements IRemoteLocalTransactionManager 
{
	private static final long serialVersionUID = 2;
    
    /**
     * These are resolved once at class initialization and shared by every stub instance; each
     * identifies its remote call to RemoteRef.invoke.
     */
    private static java.lang.reflect.Method cancelMethod;
    private static java.lang.reflect.Method cancelAllMethod;
    private static java.lang.reflect.Method renewMethod;
    private static java.lang.reflect.Method renewAllMethod;

    /**
     * These are lazily filled class caches, reused across the getMethod lookups below so that each
     * name is loaded through loadClass at most once.
     */
    static Class longArrayClass;
    static Class remoteInterfaceClass;
    
    static {
	try {
	    cancelMethod = (remoteInterfaceClass == null ? (remoteInterfaceClass = loadClass("com.mileren.client.transaction.local.IRemoteLocalTransactionManager")) : remoteInterfaceClass).getMethod("cancel", new Class[] {long.class});
	    // getMethod needs the exact parameter types of the interface method, so the array
	    // parameter type is loaded through loadClass and cached in longArrayClass rather than
	    // written as a primitive class literal.
	    cancelAllMethod = (remoteInterfaceClass == null ? (remoteInterfaceClass = loadClass("com.mileren.client.transaction.local.IRemoteLocalTransactionManager")) : remoteInterfaceClass).getMethod("cancelAll", new Class[] {longArrayClass == null ? (longArrayClass = loadClass("[J")) : longArrayClass});
	    renewMethod = (remoteInterfaceClass == null ? (remoteInterfaceClass = loadClass("com.mileren.client.transaction.local.IRemoteLocalTransactionManager")) : remoteInterfaceClass).getMethod("renew", new Class[] {long.class, long.class});
	    renewAllMethod = (remoteInterfaceClass == null ? (remoteInterfaceClass = loadClass("com.mileren.client.transaction.local.IRemoteLocalTransactionManager")) : remoteInterfaceClass).getMethod("renewAll", new Class[] {longArrayClass == null ? (longArrayClass = loadClass("[J")) : longArrayClass, longArrayClass == null ? (longArrayClass = loadClass("[J")) : longArrayClass});
	} catch (NoSuchMethodException e) {
	    // A missing interface method is turned into an Error, so the stub class cannot be
	    // initialized and no stub can be used.
	    throw new NoSuchMethodError("stub class initialization failed");
	}
    }
    
    public RemoteLocalTransactionManagerImpl_Stub(RemoteRef ref) {
	super(ref);
    }

    public void cancel(long id) throws java.rmi.RemoteException,	net.jini.core.lease.UnknownLeaseException 
    {
	try {	    
	    // The id is boxed because invoke takes its parameters as an Object array; the fixed long
	    // is passed as invoke's operation number alongside the Method.
	    ref.invoke(this, cancelMethod, new Object[] {new Long(id)}, -8188682852076359616L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (net.jini.core.lease.UnknownLeaseException e) {
	    throw e;
	} catch (Exception e) {
	    // Only checked exceptions that cancel does not declare reach this point, because the
	    // earlier catches rethrow runtime, remote and UnknownLeaseException unchanged.
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    public java.lang.Exception[] cancelAll(long[] xtnIDs) throws java.rmi.RemoteException 
    {
	try {
	    Object $result = ref.invoke(this, cancelAllMethod, new Object[] {xtnIDs}, -3345799347423957501L);
	    // The cast assumes the remote cancelAll returned an Exception array; a null result passes
	    // through as null.
	    return ((java.lang.Exception[]) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // loads a class by name, rethrowing a missing class as NoClassDefFoundError
    static Class loadClass(String className) {
	try {
	    return Class.forName(className);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }

    public void renew(long xtnID, long duration) throws java.rmi.RemoteException,	net.jini.core.lease.LeaseDeniedException, net.jini.core.lease.UnknownLeaseException {
	try {	    
	    // Both longs are boxed in declaration order, so the remote side receives xtnID first and
	    // duration second.
	    ref.invoke(this, renewMethod, new Object[] {new Long(xtnID), new Long(duration)}, -8396613078949367971L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (net.jini.core.lease.LeaseDeniedException e) {
	    throw e;
	} catch (net.jini.core.lease.UnknownLeaseException e) {
	    throw e;
	} catch (Exception e) {
	    // Reached only by checked exceptions other than the remote and lease exceptions declared
	    // by renew.
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    public Object[] renewAll(long[] xtnIDs, long[] durations) throws java.rmi.RemoteException {
	try {
	    Object $result = ref.invoke(this, renewAllMethod, new Object[] {xtnIDs, durations}, 6292742789291522365L);
	    // The result is cast to Object[] as the interface declares; the element types depend on
	    // the remote renewAll.
	    return ((Object[]) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
}
