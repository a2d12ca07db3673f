/*
 * Client-side RMI proxy for RemoteEventListener that forwards notify calls through a RemoteRef to
 * a remote LocalSpaceView. The static initializer resolves the notify Method once, caching the
 * Class objects it loads, and notify passes the event with that method and a fixed hash to
 * ref.invoke.
 */
package com.torvelio.core.client.view;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

import net.jini.core.event.RemoteEvent;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.event.UnknownEventException;

/**
 * RMI stub forwarding remote event notifications to LocalSpaceView.
 */

public final class LocalSpaceView_Stub extends RemoteStub 
    implements RemoteEventListener
{
    private static final long serialVersionUID = 2;

    // methods
    private static Method $method_notify_0;

    public static Class remoteEventListenerClass;
    public static Class remoteEventClass;

    static {
	try {
	// Each Class field is loaded only while it is still null, and then reused.
	$method_notify_0 =  (remoteEventListenerClass != null ? 
            remoteEventListenerClass : 
            (remoteEventListenerClass = classForName("net.jini.core.event.RemoteEventListener"))).
            getMethod("notify", new Class[] { (remoteEventClass != null ? 
            remoteEventClass : (remoteEventClass = classForName("net.jini.core.event.RemoteEvent"))) });
	} catch (NoSuchMethodException e) {
	    // A missing notify method becomes a NoSuchMethodError that fails class initialization.
	    throw new NoSuchMethodError(
		"stub class initialization failed");
	}
    }

    // constructors
    public LocalSpaceView_Stub(RemoteRef ref) {
	super(ref);
    }


    public void notify(RemoteEvent $param_RemoteEvent_1) 
	throws RemoteException, UnknownEventException
    {
	try {
	    // Runtime, remote and unknown-event exceptions are rethrown unchanged; any other checked
	    // exception is wrapped in UnexpectedException.
	    ref.invoke(this, $method_notify_0, new Object[] {$param_RemoteEvent_1}, 1042791172444620860L);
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

    public static Class classForName(String className)
    {
	try {
	    return Class.forName(className);
	}
	catch (ClassNotFoundException e) {
	    // A missing class becomes a NoClassDefFoundError, since the static initializer cannot
	    // throw checked exceptions.
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }
}
