/*
 * Forwards each listener operation (init, notify, notifyBatch, shutdown and supports) to a remote
 * object through the RemoteRef given to the constructor. These are the ManagedRemoteEventListener
 * and BatchRemoteEventListener interfaces that RemoteEventListenerExporter.TransientDelegator
 * implements. The static initializer resolves one reflective Method per operation, and every call
 * hands that Method, its argument in an Object array and a fixed per-method hash to ref.invoke.
 * Runtime exceptions, remote exceptions and checked exceptions the interface declares reach the
 * caller unchanged. Any other checked exception is wrapped in UnexpectedException. Apart from the
 * inherited ref, the stub keeps only static Method handles.
 */
package com.torvelio.core.client;

import com.mileren.events.GSEventRegistration;
import com.mileren.events.ManagedRemoteEventListener;
import com.mileren.events.batching.BatchRemoteEvent;
import com.mileren.events.batching.BatchRemoteEventListener;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

import net.jini.core.event.RemoteEvent;
import net.jini.core.event.UnknownEventException;

public final class RemoteEventListenerExporter$TransientDelegator_Stub extends RemoteStub
        implements ManagedRemoteEventListener, BatchRemoteEventListener {
    private static final long serialVersionUID = 2;

    /**
     * Each handle is set once by the static initializer and shared by all stub instances, and it
     * tells ref.invoke which interface method is being called.
     */
    private static Method $method_init_0;
    private static Method $method_notify_1;
    private static Method $method_notifyBatch_2;
    private static Method $method_shutdown_3;
    private static Method $method_supports_4;

    // constructors
    public RemoteEventListenerExporter$TransientDelegator_Stub(RemoteRef paramRemoteRef) {
        super(paramRemoteRef);
    }


    /**
     * These cache the Class objects the static initializer needs. Each is loaded through loadClass
     * on first use and reused afterwards, so ManagedRemoteEventListener is looked up once although
     * three Method handles need it.
     */
    static Class managedRemoteEventListenerClass;
    static Class gsEventRegistrationClass;
    static Class remoteEventListenerClass;
    static Class remoteEventClass;
    static Class batchRemoteEventListenerClass;
    static Class batchRemoteEventClass;
    static Class managedRemoteEventListenerFeatureClass;

    // methods
    static {
        try {
            // init, shutdown and supports are looked up on ManagedRemoteEventListener, notify on
            // the Jini RemoteEventListener and notifyBatch on BatchRemoteEventListener, each by
            // its single parameter type.
            $method_init_0 = (managedRemoteEventListenerClass != null ? managedRemoteEventListenerClass : (managedRemoteEventListenerClass = loadClass("com.mileren.events.ManagedRemoteEventListener"))).getMethod("init", new Class[]{gsEventRegistrationClass != null ? gsEventRegistrationClass : (gsEventRegistrationClass = loadClass("com.mileren.events.GSEventRegistration"))});
            $method_notify_1 = (remoteEventListenerClass != null ? remoteEventListenerClass : (remoteEventListenerClass = loadClass("net.jini.core.event.RemoteEventListener"))).getMethod("notify", new Class[]{remoteEventClass != null ? remoteEventClass : (remoteEventClass = loadClass("net.jini.core.event.RemoteEvent"))});
            $method_notifyBatch_2 = (batchRemoteEventListenerClass != null ? batchRemoteEventListenerClass : (batchRemoteEventListenerClass = loadClass("com.mileren.events.batching.BatchRemoteEventListener"))).getMethod("notifyBatch", new Class[]{batchRemoteEventClass != null ? batchRemoteEventClass : (batchRemoteEventClass = loadClass("com.mileren.events.batching.BatchRemoteEvent"))});
            $method_shutdown_3 = (managedRemoteEventListenerClass != null ? managedRemoteEventListenerClass : (managedRemoteEventListenerClass = loadClass("com.mileren.events.ManagedRemoteEventListener"))).getMethod("shutdown", new Class[]{gsEventRegistrationClass != null ? gsEventRegistrationClass : (gsEventRegistrationClass = loadClass("com.mileren.events.GSEventRegistration"))});
            $method_supports_4 = (managedRemoteEventListenerClass != null ? managedRemoteEventListenerClass : (managedRemoteEventListenerClass = loadClass("com.mileren.events.ManagedRemoteEventListener"))).getMethod("supports", new Class[]{managedRemoteEventListenerFeatureClass != null ? managedRemoteEventListenerFeatureClass : (managedRemoteEventListenerFeatureClass = loadClass("com.mileren.events.ManagedRemoteEventListener$Feature"))});
        } catch (NoSuchMethodException e) {
            // If an interface lacks a method with the expected signature, class initialization
            // fails with this error and the stub class cannot be used at all.
            throw new NoSuchMethodError(
                    "stub class initialization failed");
        }
    }

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, an Error, because a static
     * initializer cannot throw a checked exception.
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

    // implementation of init(GSEventRegistration)
    public void init(GSEventRegistration $param_GSEventRegistration_1)
            throws RemoteException {
        try {
            // The long is the method hash the RMI runtime uses to identify the operation. The
            // single argument travels in a one-element array.
            ref.invoke(this, $method_init_0, new Object[]{$param_GSEventRegistration_1},
                    -7906388015895855264L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception",
                    e);
        }
    }

    // implementation of notify(RemoteEvent)
    public void notify(RemoteEvent $param_RemoteEvent_1)
            throws RemoteException, UnknownEventException {
        try {
            ref.invoke(this, $method_notify_1, new Object[]{$param_RemoteEvent_1},
                    1042791172444620860L);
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

    // implementation of notifyBatch(BatchRemoteEvent)
    public void notifyBatch(BatchRemoteEvent $param_BatchRemoteEvent_1)
            throws RemoteException, UnknownEventException {
        try {
            // Takes the same path as notify, but the whole batch goes as one argument in a single
            // remote call.
            ref.invoke(this, $method_notifyBatch_2,
                    new Object[]{$param_BatchRemoteEvent_1}, -7407430039962174231L);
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
            throws RemoteException {
        try {
            ref.invoke(this, $method_shutdown_3,
                    new Object[]{$param_GSEventRegistration_1}, 8266527171987245537L);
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
    public boolean supports(com.mileren.events.ManagedRemoteEventListener.Feature $param_Feature_1)
            throws RemoteException {
        try {
            Object $result = ref.invoke(this, $method_supports_4,
                    new Object[]{$param_Feature_1}, 5177406598412826981L);
            // The remote result arrives as a boxed Boolean and is unboxed here.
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
