/*
 * Client-side RMI proxy for IRemoteLocalTransactionManager: cancel, cancelAll, renew, renewAll and
 * getStub each send their arguments through the inherited RemoteRef to the exported object and
 * return its result. The static block looks up every Method once from the interface, loading the
 * interface and the long[] class by name through classForName, and each call then reuses them.
 * RuntimeExceptions, RemoteExceptions and a method's declared lease exceptions are rethrown as
 * they are, and any other checked exception is wrapped in UnexpectedException.
 */
package com.torvelio.core.client;

public final class RemoteLocalTransactionManagerImpl_Stub
    extends java.rmi.server.RemoteStub
    implements com.torvelio.core.client.IRemoteLocalTransactionManager
{

   private static final long serialVersionUID = 2;
   
    /**
     * Set once in the static block; the RemoteRef needs the interface Method to build each call.
     */
    private static java.lang.reflect.Method cancelMethod;
    private static java.lang.reflect.Method cancelAllMethod;
    private static java.lang.reflect.Method getStubMethod;
    private static java.lang.reflect.Method renewMethod;
    private static java.lang.reflect.Method renewAllMethod;
    
    /**
     * Starts null and is filled by the first lookup; the ternaries in the static block reuse it
     * for the later lookups.
     */
    public static java.lang.Class remoteLocalTransactionManagerClass;
    
    /**
     * Class of long[], loaded from its JVM name "[J"; cancelAll uses it for its parameter and
     * renewAll for both of its parameters.
     */
    public static java.lang.Class longArrayClass;
    
    static {
	try {
	    cancelMethod = (remoteLocalTransactionManagerClass != null ? remoteLocalTransactionManagerClass : (remoteLocalTransactionManagerClass = classForName("com.torvelio.core.client.IRemoteLocalTransactionManager"))).getMethod("cancel", new java.lang.Class[] {long.class});
	    cancelAllMethod = (remoteLocalTransactionManagerClass != null ? remoteLocalTransactionManagerClass : (remoteLocalTransactionManagerClass = classForName("com.torvelio.core.client.IRemoteLocalTransactionManager"))).getMethod("cancelAll", new java.lang.Class[] {(longArrayClass != null ? longArrayClass : (longArrayClass = classForName("[J")))});
	    getStubMethod = (remoteLocalTransactionManagerClass != null ? remoteLocalTransactionManagerClass : (remoteLocalTransactionManagerClass = classForName("com.torvelio.core.client.IRemoteLocalTransactionManager"))).getMethod("getStub", new java.lang.Class[] {});
	    renewMethod = (remoteLocalTransactionManagerClass != null ? remoteLocalTransactionManagerClass : (remoteLocalTransactionManagerClass = classForName("com.torvelio.core.client.IRemoteLocalTransactionManager"))).getMethod("renew", new java.lang.Class[] {long.class, long.class});
	    renewAllMethod = (remoteLocalTransactionManagerClass != null ? remoteLocalTransactionManagerClass : (remoteLocalTransactionManagerClass = classForName("com.torvelio.core.client.IRemoteLocalTransactionManager"))).getMethod("renewAll", new java.lang.Class[] {(longArrayClass != null ? longArrayClass : (longArrayClass = classForName("[J"))), (longArrayClass != null ? longArrayClass : (longArrayClass = classForName("[J")))});
	} catch (java.lang.NoSuchMethodException e) {
	    throw new java.lang.NoSuchMethodError(
		"stub class initialization failed");
	}
    }
    
    
    /**
     * The RemoteRef passed here carries every call made by the methods below.
     */
    public RemoteLocalTransactionManagerImpl_Stub(java.rmi.server.RemoteRef ref) {
	super(ref);
    }

    
    public void cancel(long leaseExpiration) throws java.rmi.RemoteException, net.jini.core.lease.UnknownLeaseException
    {
	try {
	    // The long primitive is boxed into a Long because invoke takes an Object array; the long
	    // literal identifies the method to the remote side.
	    ref.invoke(this, cancelMethod, new java.lang.Object[] {new java.lang.Long(leaseExpiration)}, -8188682852076359616L);
	} catch (java.lang.RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (net.jini.core.lease.UnknownLeaseException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException(
		"undeclared checked exception", e);
	}
    }
    
    public java.lang.Exception[] cancelAll(long[] leaseArray) throws java.rmi.RemoteException
    {
	try {
	    // The array is sent as a single argument, and the result is cast back to Exception[] as
	    // the interface declares.
	    Object result = ref.invoke(this, cancelAllMethod, new java.lang.Object[] {leaseArray}, -3345799347423957501L);
	    return ((java.lang.Exception[]) result);
	} catch (java.lang.RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException(
		"undeclared checked exception", e);
	}
    }
    
	
    /**
     * A ClassNotFoundException becomes NoClassDefFoundError, an unchecked Error, so it can be
     * thrown from the static block without a checked clause.
     */
    public static java.lang.Class classForName(java.lang.String className)
    {
	try {
		return java.lang.Class.forName(className);
	} catch (java.lang.ClassNotFoundException e) {
		throw new java.lang.NoClassDefFoundError(e.getMessage());
	}
    }
    
	
    public com.torvelio.core.client.IRemoteLocalTransactionManager getStub() throws java.rmi.RemoteException
    {
	try {
	    // null stands for no arguments, matching the empty parameter list looked up for getStub.
	    Object result = ref.invoke(this, getStubMethod, null, -2082335341935999764L);
	    return ((com.torvelio.core.client.IRemoteLocalTransactionManager) result);
	} catch (java.lang.RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException(
		"undeclared checked exception", e);
	}
    }
    

    public void renew(long leaseExpiration, long extension) throws java.rmi.RemoteException, net.jini.core.lease.LeaseDeniedException, net.jini.core.lease.UnknownLeaseException
    {
	try {
	    // Two Longs go in the same order as the looked-up (long, long) signature: expiration
	    // first, then extension.
	    ref.invoke(this, renewMethod, new java.lang.Object[] {new java.lang.Long(leaseExpiration), new java.lang.Long(extension)}, -8396613078949367971L);
	} catch (java.lang.RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    // Both lease exceptions are declared by renew, so they pass through; only undeclared
	    // checked exceptions reach the final catch.
	    throw e;
	} catch (net.jini.core.lease.LeaseDeniedException e) {
	    throw e;
	} catch (net.jini.core.lease.UnknownLeaseException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException(
		"undeclared checked exception", e);
	}
    }
    
 
    public java.lang.Object[] renewAll(long[] leaseArray, long[] duration) throws java.rmi.RemoteException
    {
	try {
	    // leaseArray and duration go as two separate arguments, and the result is cast to Object[]
	    // as the interface declares.
	    Object result = ref.invoke(this, renewAllMethod, new java.lang.Object[] {leaseArray, duration}, 6292742789291522365L);
	    return ((java.lang.Object[]) result);
	} catch (java.lang.RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException(
		"undeclared checked exception", e);
	}
    }
    
	
     
}
