/*
 * Client-side proxy for WeakRemoteEventListener that forwards notify calls over a RemoteRef. The
 * static initializer resolves the notify(RemoteEvent) Method once, caching the looked-up classes
 * in public static fields through findClass. Each notify call then hands the event to ref.invoke,
 * rethrows the declared exceptions unchanged and wraps any other checked exception.
 */
package com.torvelio.kernel.weaklistener;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

import net.jini.core.event.RemoteEvent;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.event.UnknownEventException;

/**
 * Stub for {@link WeakRemoteEventListener}
 * 
 */
public final class WeakRemoteEventListener_Stub 
extends RemoteStub implements RemoteEventListener {
    private static final long serialVersionUID = 2;

    private static Method $method_notify_0;

public static Class remoteEventListenerClass;

public static Class remoteEventClass;

    static {
	try {
	    // Each class field is filled only if it is still null, then notify(RemoteEvent) is found
	    // by reflection; this runs once at class initialization, so every later call reuses the
	    // same Method.
	    $method_notify_0 = ((remoteEventListenerClass!=null)?remoteEventListenerClass:(remoteEventListenerClass=findClass("net.jini.core.event.RemoteEventListener"))).getMethod("notify", new Class[] {((remoteEventClass!=null)?remoteEventClass:(remoteEventClass=findClass("net.jini.core.event.RemoteEvent")))});
	} catch (NoSuchMethodException e) {
	    // A missing method becomes an Error, so class initialization fails and the stub cannot be
	    // used at all.
	    throw new NoSuchMethodError(
		"stub class initialization failed");
	}
    }

    // constructors
    public WeakRemoteEventListener_Stub(RemoteRef ref) {
	super(ref);
    }

    public static Class findClass(String className){
	    try {
		return Class.forName(className);
	    } catch (ClassNotFoundException e){
	    	// Turning ClassNotFoundException into the unchecked NoClassDefFoundError lets this be
	    	// called from the static initializer.
	    	throw new NoClassDefFoundError(e.getMessage());
	    }
    }

    // methods from remote interfaces

    // implementation of notify(RemoteEvent)
    public void notify(RemoteEvent event)
	throws RemoteException, UnknownEventException
    {
	// Runtime, remote and unknown-event exceptions pass through as thrown; only other checked
	// exceptions reach the last catch.
	try {
	    ref.invoke(this, $method_notify_0, new Object[] {event}, 
						 1042791172444620860L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (UnknownEventException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
}
