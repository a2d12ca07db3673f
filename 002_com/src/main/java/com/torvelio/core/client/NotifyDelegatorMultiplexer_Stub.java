/*
 * Client-side proxy for a remote listener exposing the five remote methods of
 * ManagedRemoteEventListener and BatchRemoteEventListener: init, notify, notifyBatch, shutdown and
 * supports. The static initializer looks up each interface Method once. Each call then passes the
 * matching Method, its arguments in an Object array and a per-method hash to RemoteRef.invoke.
 * RuntimeException and RemoteException pass through unchanged, as does UnknownEventException for
 * notify and notifyBatch, and any other checked exception is wrapped in UnexpectedException. Only
 * supports returns a value, which it unboxes from the invoke result.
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

/**
 * Extends RemoteStub, so each instance keeps its RemoteRef in the inherited ref field that every
 * method below calls.
 */
public final class NotifyDelegatorMultiplexer_Stub extends RemoteStub implements ManagedRemoteEventListener, BatchRemoteEventListener {
    private static final long serialVersionUID = 2L;
    /**
     * These five Method fields are assigned only in the static initializer and are only read by
     * the matching call below.
     */
    private static Method $method_init_0;
    private static Method $method_notify_1;
    private static Method $method_notifyBatch_2;
    private static Method $method_shutdown_3;
    private static Method $method_supports_4;
    /**
     * Class caches are filled by class$ the first time the static initializer needs each type.
     * init and shutdown share the GSEventRegistration entry, and the ManagedRemoteEventListener
     * entry is used three times but loaded once.
     */
    static Class class$com$mileren$events$ManagedRemoteEventListener;
    static Class class$com$mileren$events$GSEventRegistration;
    static Class class$net$jini$core$event$RemoteEventListener;
    static Class class$net$jini$core$event$RemoteEvent;
    static Class class$com$mileren$events$batching$BatchRemoteEventListener;
    static Class class$com$mileren$events$batching$BatchRemoteEvent;
    static Class class$com$mileren$events$ManagedRemoteEventListener$Feature;

    static {
        try {
            $method_init_0 = (class$com$mileren$events$ManagedRemoteEventListener != null ? class$com$mileren$events$ManagedRemoteEventListener : (class$com$mileren$events$ManagedRemoteEventListener = NotifyDelegatorMultiplexer_Stub.class$("com.mileren.events.ManagedRemoteEventListener"))).getMethod("init", new Class[]{class$com$mileren$events$GSEventRegistration != null ? class$com$mileren$events$GSEventRegistration : (class$com$mileren$events$GSEventRegistration = NotifyDelegatorMultiplexer_Stub.class$("com.mileren.events.GSEventRegistration"))});
            $method_notify_1 = (class$net$jini$core$event$RemoteEventListener != null ? class$net$jini$core$event$RemoteEventListener : (class$net$jini$core$event$RemoteEventListener = NotifyDelegatorMultiplexer_Stub.class$("net.jini.core.event.RemoteEventListener"))).getMethod("notify", new Class[]{class$net$jini$core$event$RemoteEvent != null ? class$net$jini$core$event$RemoteEvent : (class$net$jini$core$event$RemoteEvent = NotifyDelegatorMultiplexer_Stub.class$("net.jini.core.event.RemoteEvent"))});
            $method_notifyBatch_2 = (class$com$mileren$events$batching$BatchRemoteEventListener != null ? class$com$mileren$events$batching$BatchRemoteEventListener : (class$com$mileren$events$batching$BatchRemoteEventListener = NotifyDelegatorMultiplexer_Stub.class$("com.mileren.events.batching.BatchRemoteEventListener"))).getMethod("notifyBatch", new Class[]{class$com$mileren$events$batching$BatchRemoteEvent != null ? class$com$mileren$events$batching$BatchRemoteEvent : (class$com$mileren$events$batching$BatchRemoteEvent = NotifyDelegatorMultiplexer_Stub.class$("com.mileren.events.batching.BatchRemoteEvent"))});
            $method_shutdown_3 = (class$com$mileren$events$ManagedRemoteEventListener != null ? class$com$mileren$events$ManagedRemoteEventListener : (class$com$mileren$events$ManagedRemoteEventListener = NotifyDelegatorMultiplexer_Stub.class$("com.mileren.events.ManagedRemoteEventListener"))).getMethod("shutdown", new Class[]{class$com$mileren$events$GSEventRegistration != null ? class$com$mileren$events$GSEventRegistration : (class$com$mileren$events$GSEventRegistration = NotifyDelegatorMultiplexer_Stub.class$("com.mileren.events.GSEventRegistration"))});
            // supports takes the nested Feature type, which Class.forName loads by its binary name
            // with a dollar sign.
            $method_supports_4 = (class$com$mileren$events$ManagedRemoteEventListener != null ? class$com$mileren$events$ManagedRemoteEventListener : (class$com$mileren$events$ManagedRemoteEventListener = NotifyDelegatorMultiplexer_Stub.class$("com.mileren.events.ManagedRemoteEventListener"))).getMethod("supports", new Class[]{class$com$mileren$events$ManagedRemoteEventListener$Feature != null ? class$com$mileren$events$ManagedRemoteEventListener$Feature : (class$com$mileren$events$ManagedRemoteEventListener$Feature = NotifyDelegatorMultiplexer_Stub.class$("com.mileren.events.ManagedRemoteEventListener$Feature"))});
        } catch (NoSuchMethodException e) {
            // Any missing method aborts initialization of the whole stub, not just the one call.
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }

    static Class class$(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // A missing class becomes NoClassDefFoundError carrying the original message, which
            // fails the static initializer the same way.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    public NotifyDelegatorMultiplexer_Stub(RemoteRef ref) {
        super(ref);
    }

    public void init(GSEventRegistration $param_GSEventRegistration_1) throws RemoteException {
        try {
            // No result is read; the call either completes or throws. init declares only
            // RemoteException, so an UnknownEventException would fall into the wrapping branch
            // below.
            this.ref.invoke(this, $method_init_0, new Object[]{$param_GSEventRegistration_1}, -7906388015895855264L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            // Checked exceptions outside the throws clause are wrapped, so callers see only
            // RemoteException subtypes; UnexpectedException extends RemoteException.
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public void notify(RemoteEvent $param_RemoteEvent_1) throws RemoteException, UnknownEventException {
        try {
            // This is the same hash as the notify calls in the other stubs, since the method
            // signature is identical.
            this.ref.invoke(this, $method_notify_1, new Object[]{$param_RemoteEvent_1}, 1042791172444620860L);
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

    public void notifyBatch(BatchRemoteEvent $param_BatchRemoteEvent_1) throws RemoteException, UnknownEventException {
        try {
            // The whole BatchRemoteEvent travels as a single argument, so a batch costs one remote
            // call.
            this.ref.invoke(this, $method_notifyBatch_2, new Object[]{$param_BatchRemoteEvent_1}, -7407430039962174231L);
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

    public void shutdown(GSEventRegistration $param_GSEventRegistration_1) throws RemoteException {
        try {
            this.ref.invoke(this, $method_shutdown_3, new Object[]{$param_GSEventRegistration_1}, 8266527171987245537L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public boolean supports(Feature $param_Feature_1) throws RemoteException {
        try {
            // invoke returns Object, and the cast to Boolean is unboxed into the primitive result.
            // A ClassCastException from a wrong type is rethrown unchanged by the RuntimeException
            // branch.
            Object $result = this.ref.invoke(this, $method_supports_4, new Object[]{$param_Feature_1}, 5177406598412826981L);
            return (Boolean) $result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
}
