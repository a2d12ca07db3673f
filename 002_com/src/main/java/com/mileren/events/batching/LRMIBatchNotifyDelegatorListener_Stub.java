/*
 * Client-side stub for the LRMI batch delegator, forwarding init, notify, notifyBatch, shutdown
 * and supports through the inherited RemoteRef with ref.invoke. Its static block resolves each
 * Method from class literals, so no class$ cache is needed. Every operation passes its Method,
 * single argument and fixed hash, and rethrows or wraps exceptions under the same rules.
 */
package com.mileren.events.batching;

import com.mileren.events.GSEventRegistration;
import com.mileren.events.ManagedRemoteEventListener;
import com.torvelio.core.client.INotifyDelegator;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

import net.jini.core.event.RemoteEvent;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.event.UnknownEventException;

public final class LRMIBatchNotifyDelegatorListener_Stub
        extends RemoteStub
       implements BatchRemoteEventListener, INotifyDelegator, ManagedRemoteEventListener, Remote
{
    /**
     * Written as the int literal 2 and widened to long; it is the value that has to match for
     * serialized stubs to be read back.
     */
    private static final long serialVersionUID = 2;
    
    /**
     * Filled once by the static block and shared by every instance and call.
     */
    private static java.lang.reflect.Method $method_init_0;
    private static java.lang.reflect.Method $method_notify_1;
    private static java.lang.reflect.Method $method_notifyBatch_2;
    private static java.lang.reflect.Method $method_shutdown_3;
    private static java.lang.reflect.Method $method_supports_4;

    static {
	try {
	    // Methods come from their declaring interfaces: RemoteEventListener supplies notify,
	    // BatchRemoteEventListener supplies notifyBatch, and ManagedRemoteEventListener supplies
	    // the other three.
	    $method_init_0 = ManagedRemoteEventListener.class.getMethod("init", new java.lang.Class[] {com.mileren.events.GSEventRegistration.class});
	    $method_notify_1 = RemoteEventListener.class.getMethod("notify", new java.lang.Class[] {net.jini.core.event.RemoteEvent.class});
	    $method_notifyBatch_2 = BatchRemoteEventListener.class.getMethod("notifyBatch", new java.lang.Class[] {com.mileren.events.batching.BatchRemoteEvent.class});
	    $method_shutdown_3 = ManagedRemoteEventListener.class.getMethod("shutdown", new java.lang.Class[] {com.mileren.events.GSEventRegistration.class});
	    $method_supports_4 = ManagedRemoteEventListener.class.getMethod("supports", new java.lang.Class[] {ManagedRemoteEventListener.Feature.class});
	} catch (NoSuchMethodException e) {
	    // A missing interface method fails class initialization here instead of surfacing on a
	    // later remote call.
	    throw new NoSuchMethodError(
		"stub class initialization failed");
	}
    }

    // constructor
    public LRMIBatchNotifyDelegatorListener_Stub(RemoteRef ref) {
	super(ref);
    }

    // methods from remote interfaces

    // implementation of init(GSEventRegistration)
    public void init(GSEventRegistration $param_GSEventRegistration_1)
	throws RemoteException
    {
	try {
	    // The hash accompanies the Method in RemoteRef.invoke and matches the init hash in the
	    // other stubs of this package.
	    ref.invoke(this, $method_init_0, new Object[] {
		$param_GSEventRegistration_1}, -7906388015895855264L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    // Only checked exceptions outside init's throws clause reach this branch, wrapped as
	    // UnexpectedException, a RemoteException.
	    throw new UnexpectedException("undeclared checked exception",
					  e);
	}
    }

    // implementation of notify(RemoteEvent)
    public void notify(RemoteEvent $param_RemoteEvent_1)
	throws RemoteException, UnknownEventException
    {
	try {
	    ref.invoke(this, $method_notify_1, new Object[] {
		$param_RemoteEvent_1}, 1042791172444620860L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (UnknownEventException e) {
	    // Declared by notify, so rethrown rather than wrapped.
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception",
					  e);
	}
    }

    public void notifyBatch(BatchRemoteEvent $param_BatchRemoteEvent_1)
	throws RemoteException, UnknownEventException
    {
	try {
	    // The whole BatchRemoteEvent goes as one argument of a single remote call.
	    ref.invoke(this, $method_notifyBatch_2, new Object[] {
		$param_BatchRemoteEvent_1}, -7407430039962174231L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (UnknownEventException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception",
					  e);
	}
    }


    // implementation of shutdown(GSEventRegistration)
    public void shutdown(GSEventRegistration $param_GSEventRegistration_1)
	throws RemoteException
    {
	try {
	    ref.invoke(this, $method_shutdown_3, new Object[] {
		$param_GSEventRegistration_1}, 8266527171987245537L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception",
					  e);
	}
    }

    // implementation of supports(Feature)
    public boolean supports(ManagedRemoteEventListener.Feature $param_Feature_1)
	throws RemoteException
    {
	try {
	    Object $result = ref.invoke(this, $method_supports_4,
					new Object[] {$param_Feature_1},
					5177406598412826981L);
	    // Explicit unboxing: a null result throws NullPointerException and a non-Boolean result
	    // ClassCastException, both rethrown by the next catch.
	    return ((Boolean) $result).booleanValue();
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
