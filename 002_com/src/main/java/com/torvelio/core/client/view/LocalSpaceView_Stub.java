/*
 * Client-side RMI stub for RemoteEventListener: calls to notify are sent over the remote reference
 * to the exported listener. The static block resolves the Method once per class load, and each
 * call passes it to ref.invoke. Declared exceptions are rethrown unchanged; any other checked
 * exception is wrapped in UnexpectedException.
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

public final
class LocalSpaceView_Stub
    extends RemoteStub
    implements RemoteEventListener
{

    private static final long serialVersionUID = 2L;
    private static Method $method_notify_0;
    static Class remoteEventListenerClass;
    static Class remoteEventClass;
    
    static 
    {
	try {
	    // Each Class field is loaded on first use; if notify cannot be found, class initialization
	    // fails with NoSuchMethodError.
	    $method_notify_0 = ((remoteEventListenerClass != null) ? remoteEventListenerClass : (remoteEventListenerClass = loadClass("net.jini.core.event.RemoteEventListener"))).getMethod("notify", new Class[] {((remoteEventClass != null) ? remoteEventClass : (remoteEventClass = loadClass("net.jini.core.event.RemoteEvent")))});
	} catch (NoSuchMethodException e) {
	    throw new NoSuchMethodError(
		"stub class initialization failed");
	}
    }

    // constructors
    public LocalSpaceView_Stub(RemoteRef ref) {
	super(ref);
    }

    /**
     * A missing class is turned into NoClassDefFoundError, an Error that the static block does not
     * catch.
     */
    static Class loadClass(String cl) {
	try {
	    return Class.forName(cl);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }

    // methods from remote interfaces

    // implementation of notify(RemoteEvent) from RemoteEventListener
    public void notify(RemoteEvent event)
	throws RemoteException,
	       UnknownEventException
    {
	try {
	    // Under RMI the long argument is the method hash the server uses to pick notify, so it
	    // must match what the server expects.
	    ref.invoke(this, $method_notify_0, new Object[] {event}, 1042791172444620860L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (UnknownEventException e) {
	    throw e;
	} catch (Exception e) {
	    // Only undeclared checked exceptions reach here.
	    throw new UnexpectedException("undeclared checked exception",
					  e);
	}
    }
}
