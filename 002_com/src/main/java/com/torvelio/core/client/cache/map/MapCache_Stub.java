/*
 * RMI client stub that forwards RemoteEventListener.notify calls over the wire through the
 * RemoteRef inherited from RemoteStub. The static initializer resolves the reflective
 * notify(RemoteEvent) Method once, filling the two Class caches on the way, and every notify call
 * then hands that Method and the event to ref.invoke.
 */
package com.torvelio.core.client.cache.map;

import java.rmi.server.RemoteStub;

import net.jini.core.event.RemoteEventListener;

public final class MapCache_Stub
    extends RemoteStub
    implements RemoteEventListener
{
    private static final long serialVersionUID = 2;
    /**
     * Resolved once in the static block and never changed afterwards; every call to notify passes
     * this same Method to ref.invoke.
     */
    private static java.lang.reflect.Method $method_notify_0;

    /**
     * Lazily filled Class cache, set by classForName the first time the static initializer needs
     * it.
     */
    static java.lang.Class remoteEventListenerClass;

    static java.lang.Class remoteEventClass;

        static {
            // If notify(RemoteEvent) cannot be found, a NoSuchMethodError is thrown here, so the
            // stub class fails to initialise instead of failing at call time.
            try {
		$method_notify_0 = (remoteEventListenerClass != null ? remoteEventListenerClass : (remoteEventListenerClass = classForName("net.jini.core.event.RemoteEventListener"))).getMethod("notify", new Class[] { remoteEventClass != null ? remoteEventClass : (remoteEventClass = classForName("net.jini.core.event.RemoteEvent")) });
            } catch (NoSuchMethodException ex) {
                throw new NoSuchMethodError(
                    "stub class initialization failed");
            }
    }

    //--------------------------------------------------------------------------
    // Constructors
    //--------------------------------------------------------------------------

    // constructors
    public MapCache_Stub(java.rmi.server.RemoteRef ref) {
	super(ref);
    }

    /**
     * Wraps ClassNotFoundException in the unchecked NoClassDefFoundError because the static
     * initializer that calls this cannot throw checked exceptions.
     */
    static Class classForName(String className) {
    	try {
    		return Class.forName(className);
    		} catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage());
               }
    }

    public void notify(net.jini.core.event.RemoteEvent $param_RemoteEvent_1)
	throws java.rmi.RemoteException, net.jini.core.event.UnknownEventException
    {
	try {
	    // Declared exception types are rethrown unchanged; any other checked exception from invoke
	    // is wrapped in java.rmi.UnexpectedException.
	    ref.invoke(this, $method_notify_0, new java.lang.Object[] {$param_RemoteEvent_1}, 1042791172444620860L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (net.jini.core.event.UnknownEventException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }

}
