/*
 * Client-side stub that forwards each listener operation over its RemoteRef to a remote object
 * able to take single events, event batches and lifecycle calls. The static initializer resolves
 * one reflective Method per operation, loading the needed interface classes through class$ and
 * caching them in the class$ fields; each operation then hands its Method, its one argument and a
 * fixed hash to ref.invoke. The operations share nothing but these static lookups and the
 * inherited ref. Declared and unchecked exceptions from invoke reach the caller unchanged, while
 * any other checked exception is wrapped in UnexpectedException.
 */
package com.mileren.events.batching;

import com.mileren.events.GSEventRegistration;
import com.mileren.events.ManagedRemoteEventListener;

import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

import net.jini.core.event.RemoteEvent;
import net.jini.core.event.UnknownEventException;

public final class BatchRemoteEventAdaptor_Stub extends RemoteStub implements BatchRemoteEventListener, ManagedRemoteEventListener {
    /**
     * Serialized stubs only deserialize against a class with the same value, so changing it breaks
     * exchange with peers still holding 2.
     */
    private static final long serialVersionUID = 2L;
    /**
     * Set once by the static block before any instance exists, and read by every call to tell
     * ref.invoke which interface method is meant.
     */
    private static java.lang.reflect.Method $method_init_0;
    private static java.lang.reflect.Method $method_notify_1;
    private static java.lang.reflect.Method $method_notifyBatch_2;
    private static java.lang.reflect.Method $method_shutdown_3;
    private static java.lang.reflect.Method $method_supports_4;
    /**
     * Each Class field starts null and is filled by class$ the first time the static block needs
     * that type; later lookups reuse it, so ManagedRemoteEventListener is loaded once for init and
     * then reused for shutdown and supports.
     */
    static java.lang.Class class$com$mileren$events$ManagedRemoteEventListener;
    static java.lang.Class class$com$mileren$events$GSEventRegistration;
    static java.lang.Class class$net$jini$core$event$RemoteEventListener;
    static java.lang.Class class$net$jini$core$event$RemoteEvent;
    static java.lang.Class class$com$mileren$events$batching$BatchRemoteEventListener;
    static java.lang.Class class$com$mileren$events$batching$BatchRemoteEvent;
    static java.lang.Class class$com$mileren$events$ManagedRemoteEventListener$Feature;
    
    public BatchRemoteEventAdaptor_Stub(final RemoteRef remoteRef) {
        super(remoteRef);
    }
    
    /**
     * A missing class becomes NoClassDefFoundError, an Error, so it is not caught by the static
     * block's NoSuchMethodException handler and stops the class from initializing.
     */
    static java.lang.Class class$(final String s) {
        try {
            return Class.forName(s);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
    public void init(final GSEventRegistration gsEventRegistration) throws RemoteException {
        try {
            // The long is the operation hash RemoteRef.invoke takes alongside the Method; init
            // uses the same value in every stub in this package.
            this.ref.invoke(this, BatchRemoteEventAdaptor_Stub.$method_init_0, new Object[] { gsEventRegistration }, -7906388015895855264L);
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (RemoteException e) {
            throw e;
        }
        catch (Exception e) {
            // Any other checked exception cannot leave under init's signature, so it is wrapped in
            // UnexpectedException, which is itself a RemoteException.
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Same path as init, except that UnknownEventException, declared by notify, is also rethrown
     * as-is instead of being wrapped.
     */
    public void notify(final RemoteEvent remoteEvent) throws RemoteException, UnknownEventException {
        try {
            this.ref.invoke(this, BatchRemoteEventAdaptor_Stub.$method_notify_1, new Object[] { remoteEvent }, 1042791172444620860L);
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (RemoteException e) {
            throw e;
        }
        catch (UnknownEventException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    public void notifyBatch(final BatchRemoteEvent batchRemoteEvent) throws RemoteException, UnknownEventException {
        try {
            // The whole BatchRemoteEvent travels as the single argument, so one remote call
            // carries the batch.
            this.ref.invoke(this, BatchRemoteEventAdaptor_Stub.$method_notifyBatch_2, new Object[] { batchRemoteEvent }, -7407430039962174231L);
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (RemoteException e) {
            throw e;
        }
        catch (UnknownEventException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Handled like init, with its own Method and hash.
     */
    public void shutdown(final GSEventRegistration gsEventRegistration) throws RemoteException {
        try {
            this.ref.invoke(this, BatchRemoteEventAdaptor_Stub.$method_shutdown_3, new Object[] { gsEventRegistration }, 8266527171987245537L);
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (RemoteException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    public boolean supports(final Feature feature) throws RemoteException {
        try {
            final Object invoke = this.ref.invoke(this, BatchRemoteEventAdaptor_Stub.$method_supports_4, new Object[] { feature }, 5177406598412826981L);
            // Casting the Object result to boolean unboxes a Boolean; a null result throws
            // NullPointerException and any other type ClassCastException, both leaving through the
            // RuntimeException catch.
            return (boolean)invoke;
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (RemoteException e) {
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    static {
        try {
            // Each Method is taken from the interface that declares it: init, shutdown and
            // supports from ManagedRemoteEventListener, notify from RemoteEventListener and
            // notifyBatch from BatchRemoteEventListener.
            final Class managedListenerClass = (BatchRemoteEventAdaptor_Stub.class$com$mileren$events$ManagedRemoteEventListener != null) ? BatchRemoteEventAdaptor_Stub.class$com$mileren$events$ManagedRemoteEventListener : (BatchRemoteEventAdaptor_Stub.class$com$mileren$events$ManagedRemoteEventListener = class$("com.mileren.events.ManagedRemoteEventListener"));
            final String methodName = "init";
            final Class[] parameterTypes = new Class[1];
            parameterTypes[0] = ((BatchRemoteEventAdaptor_Stub.class$com$mileren$events$GSEventRegistration != null) ? BatchRemoteEventAdaptor_Stub.class$com$mileren$events$GSEventRegistration : (BatchRemoteEventAdaptor_Stub.class$com$mileren$events$GSEventRegistration = class$("com.mileren.events.GSEventRegistration")));
            BatchRemoteEventAdaptor_Stub.$method_init_0 = managedListenerClass.getMethod(methodName, (Class[])parameterTypes);
            BatchRemoteEventAdaptor_Stub.$method_notify_1 = ((BatchRemoteEventAdaptor_Stub.class$net$jini$core$event$RemoteEventListener != null) ? BatchRemoteEventAdaptor_Stub.class$net$jini$core$event$RemoteEventListener : (BatchRemoteEventAdaptor_Stub.class$net$jini$core$event$RemoteEventListener = class$("net.jini.core.event.RemoteEventListener"))).getMethod("notify", new Class[] { (BatchRemoteEventAdaptor_Stub.class$net$jini$core$event$RemoteEvent != null) ? BatchRemoteEventAdaptor_Stub.class$net$jini$core$event$RemoteEvent : (BatchRemoteEventAdaptor_Stub.class$net$jini$core$event$RemoteEvent = class$("net.jini.core.event.RemoteEvent")) });
            BatchRemoteEventAdaptor_Stub.$method_notifyBatch_2 = ((BatchRemoteEventAdaptor_Stub.class$com$mileren$events$batching$BatchRemoteEventListener != null) ? BatchRemoteEventAdaptor_Stub.class$com$mileren$events$batching$BatchRemoteEventListener : (BatchRemoteEventAdaptor_Stub.class$com$mileren$events$batching$BatchRemoteEventListener = class$("com.mileren.events.batching.BatchRemoteEventListener"))).getMethod("notifyBatch", new Class[] { (BatchRemoteEventAdaptor_Stub.class$com$mileren$events$batching$BatchRemoteEvent != null) ? BatchRemoteEventAdaptor_Stub.class$com$mileren$events$batching$BatchRemoteEvent : (BatchRemoteEventAdaptor_Stub.class$com$mileren$events$batching$BatchRemoteEvent = class$("com.mileren.events.batching.BatchRemoteEvent")) });
            BatchRemoteEventAdaptor_Stub.$method_shutdown_3 = ((BatchRemoteEventAdaptor_Stub.class$com$mileren$events$ManagedRemoteEventListener != null) ? BatchRemoteEventAdaptor_Stub.class$com$mileren$events$ManagedRemoteEventListener : (BatchRemoteEventAdaptor_Stub.class$com$mileren$events$ManagedRemoteEventListener = class$("com.mileren.events.ManagedRemoteEventListener"))).getMethod("shutdown", new Class[] { (BatchRemoteEventAdaptor_Stub.class$com$mileren$events$GSEventRegistration != null) ? BatchRemoteEventAdaptor_Stub.class$com$mileren$events$GSEventRegistration : (BatchRemoteEventAdaptor_Stub.class$com$mileren$events$GSEventRegistration = class$("com.mileren.events.GSEventRegistration")) });
            BatchRemoteEventAdaptor_Stub.$method_supports_4 = ((BatchRemoteEventAdaptor_Stub.class$com$mileren$events$ManagedRemoteEventListener != null) ? BatchRemoteEventAdaptor_Stub.class$com$mileren$events$ManagedRemoteEventListener : (BatchRemoteEventAdaptor_Stub.class$com$mileren$events$ManagedRemoteEventListener = class$("com.mileren.events.ManagedRemoteEventListener"))).getMethod("supports", new Class[] { (BatchRemoteEventAdaptor_Stub.class$com$mileren$events$ManagedRemoteEventListener$Feature != null) ? BatchRemoteEventAdaptor_Stub.class$com$mileren$events$ManagedRemoteEventListener$Feature : (BatchRemoteEventAdaptor_Stub.class$com$mileren$events$ManagedRemoteEventListener$Feature = class$("com.mileren.events.ManagedRemoteEventListener$Feature")) });
        }
        catch (NoSuchMethodException e) {
            // A missing interface method becomes NoSuchMethodError, so the stub fails when its
            // class loads instead of on the first call.
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }
}
