/*
 * Client-side RMI proxy that forwards notify(RemoteEvent) through its RemoteRef to the exported
 * listener object. The static block looks up RemoteEventListener.notify once, through
 * classForName, and every call reuses that Method. Runtime, remote and UnknownEventException
 * failures reach the caller unchanged, while any other checked exception is wrapped in
 * UnexpectedException.
 */
package com.torvelio.core.client;

public final class NotifyDelegator_Stub
    extends java.rmi.server.RemoteStub
    implements com.torvelio.core.client.INotifyDelegator
{

   private static final long serialVersionUID = 2;
   
    private static java.lang.reflect.Method notifyMethod;
    
    public static java.lang.Class remoteEventListenerClass;
    
    public static java.lang.Class remoteEventClass;
    
    static {
	try {
	    // Both Class fields start null, so this loads each one by name and stores it for reuse by
	    // the ternaries.
	    notifyMethod = (remoteEventListenerClass != null ? remoteEventListenerClass : (remoteEventListenerClass = classForName("net.jini.core.event.RemoteEventListener"))).getMethod("notify", new java.lang.Class[] {(remoteEventClass != null ? remoteEventClass : (remoteEventClass = classForName("net.jini.core.event.RemoteEvent")))});
	} catch (java.lang.NoSuchMethodException e) {
	    // A missing method becomes an Error, so the class fails to initialize rather than running
	    // without its Method.
	    throw new java.lang.NoSuchMethodError(
		"stub class initialization failed");
	}
    }
    
    
    public NotifyDelegator_Stub(java.rmi.server.RemoteRef ref) {
	super(ref);
    }
 
    
	
    public static java.lang.Class classForName(java.lang.String className)
    {
	try {
		return java.lang.Class.forName(className);
	} catch (java.lang.ClassNotFoundException e) {
		throw new java.lang.NoClassDefFoundError(e.getMessage());
	}
    } 
    
	
    public void notify(net.jini.core.event.RemoteEvent event) throws java.rmi.RemoteException, net.jini.core.event.UnknownEventException
    {
	try {
	    // The long argument identifies the invoked method to the remote side, so it must stay
	    // matched to the notify signature.
	    ref.invoke(this, notifyMethod, new java.lang.Object[] {event}, 1042791172444620860L);
	} catch (java.lang.RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (net.jini.core.event.UnknownEventException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException(
		"undeclared checked exception", e);
	}
    }
    
}
