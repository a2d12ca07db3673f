/*
 * Client-side stub for the externalizable batch listener: every operation is sent over the
 * inherited RemoteRef with ref.invoke, passing a Method resolved at class load, the call's single
 * argument and a fixed operation hash. Beyond the two listener interfaces it also declares
 * INotifyDelegator and Remote, so it can be passed wherever either of those types is expected. The
 * static block and the class$ helper fill the shared Method and Class fields before any instance
 * is built; an instance holds no state beyond ref. Exceptions are rethrown or wrapped by the same
 * rules in every operation.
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
import net.jini.core.event.UnknownEventException;

/**
 * Implements only the five operations init, notify, notifyBatch, shutdown and supports; the extra
 * interfaces add no further methods to this class.
 */
public final class ExternalizableBatchNotifyEventListener_Stub extends RemoteStub implements BatchRemoteEventListener, INotifyDelegator, ManagedRemoteEventListener, Remote {
    /**
     * Serialized stubs are read back only by a class with the same value, so changing it breaks
     * that exchange.
     */
    private static final long serialVersionUID = 2L;
    /**
     * Written only in the static block, so every instance and call sees the same Method for each
     * operation.
     */
    private static java.lang.reflect.Method $method_init_0;
    private static java.lang.reflect.Method $method_notify_1;
    private static java.lang.reflect.Method $method_notifyBatch_2;
    private static java.lang.reflect.Method $method_shutdown_3;
    private static java.lang.reflect.Method $method_supports_4;
    /**
     * Class cache used by the static block: a null field triggers a class$ lookup whose result is
     * stored, so a type needed twice, such as GSEventRegistration for init and shutdown, is loaded
     * once.
     */
    static java.lang.Class class$com$mileren$events$ManagedRemoteEventListener;
    static java.lang.Class class$com$mileren$events$GSEventRegistration;
    static java.lang.Class class$net$jini$core$event$RemoteEventListener;
    static java.lang.Class class$net$jini$core$event$RemoteEvent;
    static java.lang.Class class$com$mileren$events$batching$BatchRemoteEventListener;
    static java.lang.Class class$com$mileren$events$batching$BatchRemoteEvent;
    static java.lang.Class class$com$mileren$events$ManagedRemoteEventListener$Feature;

    public ExternalizableBatchNotifyEventListener_Stub(final RemoteRef remoteRef) {
        super(remoteRef);
    }

    /**
     * Resolves a class by name for the static block; ClassNotFoundException becomes
     * NoClassDefFoundError, an Error that bypasses the NoSuchMethodException catch and fails class
     * initialization.
     */
    static java.lang.Class class$(final String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    public void init(final GSEventRegistration gsEventRegistration) throws RemoteException {
        try {
            // The long hash goes to the remote side together with the Method to name the
            // operation; it equals the init hash in the other stubs of this package.
            ref.invoke(this, ExternalizableBatchNotifyEventListener_Stub.$method_init_0, new Object[]{gsEventRegistration}, -7906388015895855264L);
        } catch (RuntimeException e) {
            // Unchecked exceptions and the declared RemoteException pass through untouched; these
            // catches come first because the final Exception catch would otherwise wrap them.
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            // Checked exceptions that init does not declare are wrapped in UnexpectedException, a
            // RemoteException subtype, so callers still see only RemoteException.
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Like init, but UnknownEventException is declared here, so it too is rethrown before the
     * wrapping catch.
     */
    public void notify(final RemoteEvent remoteEvent) throws RemoteException, UnknownEventException {
        try {
            ref.invoke(this, ExternalizableBatchNotifyEventListener_Stub.$method_notify_1, new Object[]{remoteEvent}, 1042791172444620860L);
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

    public void notifyBatch(final BatchRemoteEvent batchRemoteEvent) throws RemoteException, UnknownEventException {
        try {
            // The batch is sent as one argument in a single remote call; its exceptions follow
            // notify's rules.
            ref.invoke(this, ExternalizableBatchNotifyEventListener_Stub.$method_notifyBatch_2, new Object[]{batchRemoteEvent}, -7407430039962174231L);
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

    public void shutdown(final GSEventRegistration gsEventRegistration) throws RemoteException {
        try {
            // Same handling as init, under shutdown's own Method and hash.
            ref.invoke(this, ExternalizableBatchNotifyEventListener_Stub.$method_shutdown_3, new Object[]{gsEventRegistration}, 8266527171987245537L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public boolean supports(final Feature feature) throws RemoteException {
        try {
            final Object invoke = ref.invoke(this, ExternalizableBatchNotifyEventListener_Stub.$method_supports_4, new Object[]{feature}, 5177406598412826981L);
            // Unboxes the invoke result by casting it to boolean; null yields NullPointerException
            // and a non-Boolean ClassCastException, both rethrown by the RuntimeException catch.
            return (boolean) invoke;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    static {
        try {
            // getMethod receives the parameter type as a varargs argument; each Method is looked
            // up on the interface declaring it, so init, shutdown and supports come from
            // ManagedRemoteEventListener.
            ExternalizableBatchNotifyEventListener_Stub.$method_init_0 = ((ExternalizableBatchNotifyEventListener_Stub.class$com$mileren$events$ManagedRemoteEventListener != null) ? ExternalizableBatchNotifyEventListener_Stub.class$com$mileren$events$ManagedRemoteEventListener : (ExternalizableBatchNotifyEventListener_Stub.class$com$mileren$events$ManagedRemoteEventListener = class$("com.mileren.events.ManagedRemoteEventListener"))).getMethod("init", ExternalizableBatchNotifyEventListener_Stub.class$com$mileren$events$GSEventRegistration != null ? ExternalizableBatchNotifyEventListener_Stub.class$com$mileren$events$GSEventRegistration : (ExternalizableBatchNotifyEventListener_Stub.class$com$mileren$events$GSEventRegistration = class$("com.mileren.events.GSEventRegistration")));
            ExternalizableBatchNotifyEventListener_Stub.$method_notify_1 = ((ExternalizableBatchNotifyEventListener_Stub.class$net$jini$core$event$RemoteEventListener != null) ? ExternalizableBatchNotifyEventListener_Stub.class$net$jini$core$event$RemoteEventListener : (ExternalizableBatchNotifyEventListener_Stub.class$net$jini$core$event$RemoteEventListener = class$("net.jini.core.event.RemoteEventListener"))).getMethod("notify", ExternalizableBatchNotifyEventListener_Stub.class$net$jini$core$event$RemoteEvent != null ? ExternalizableBatchNotifyEventListener_Stub.class$net$jini$core$event$RemoteEvent : (ExternalizableBatchNotifyEventListener_Stub.class$net$jini$core$event$RemoteEvent = class$("net.jini.core.event.RemoteEvent")));
            ExternalizableBatchNotifyEventListener_Stub.$method_notifyBatch_2 = ((ExternalizableBatchNotifyEventListener_Stub.class$com$mileren$events$batching$BatchRemoteEventListener != null) ? ExternalizableBatchNotifyEventListener_Stub.class$com$mileren$events$batching$BatchRemoteEventListener : (ExternalizableBatchNotifyEventListener_Stub.class$com$mileren$events$batching$BatchRemoteEventListener = class$("com.mileren.events.batching.BatchRemoteEventListener"))).getMethod("notifyBatch", ExternalizableBatchNotifyEventListener_Stub.class$com$mileren$events$batching$BatchRemoteEvent != null ? ExternalizableBatchNotifyEventListener_Stub.class$com$mileren$events$batching$BatchRemoteEvent : (ExternalizableBatchNotifyEventListener_Stub.class$com$mileren$events$batching$BatchRemoteEvent = class$("com.mileren.events.batching.BatchRemoteEvent")));
            ExternalizableBatchNotifyEventListener_Stub.$method_shutdown_3 = ((ExternalizableBatchNotifyEventListener_Stub.class$com$mileren$events$ManagedRemoteEventListener != null) ? ExternalizableBatchNotifyEventListener_Stub.class$com$mileren$events$ManagedRemoteEventListener : (ExternalizableBatchNotifyEventListener_Stub.class$com$mileren$events$ManagedRemoteEventListener = class$("com.mileren.events.ManagedRemoteEventListener"))).getMethod("shutdown", ExternalizableBatchNotifyEventListener_Stub.class$com$mileren$events$GSEventRegistration != null ? ExternalizableBatchNotifyEventListener_Stub.class$com$mileren$events$GSEventRegistration : (ExternalizableBatchNotifyEventListener_Stub.class$com$mileren$events$GSEventRegistration = class$("com.mileren.events.GSEventRegistration")));
            ExternalizableBatchNotifyEventListener_Stub.$method_supports_4 = ((ExternalizableBatchNotifyEventListener_Stub.class$com$mileren$events$ManagedRemoteEventListener != null) ? ExternalizableBatchNotifyEventListener_Stub.class$com$mileren$events$ManagedRemoteEventListener : (ExternalizableBatchNotifyEventListener_Stub.class$com$mileren$events$ManagedRemoteEventListener = class$("com.mileren.events.ManagedRemoteEventListener"))).getMethod("supports", ExternalizableBatchNotifyEventListener_Stub.class$com$mileren$events$ManagedRemoteEventListener$Feature != null ? ExternalizableBatchNotifyEventListener_Stub.class$com$mileren$events$ManagedRemoteEventListener$Feature : (ExternalizableBatchNotifyEventListener_Stub.class$com$mileren$events$ManagedRemoteEventListener$Feature = class$("com.mileren.events.ManagedRemoteEventListener$Feature")));
        } catch (NoSuchMethodException e) {
            // Turns a missing method into NoSuchMethodError so the stub class fails to load rather
            // than at its first remote call.
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }
}
