/*
 * Client-side RMI stub for RemoteEventListener that forwards each notify call through the
 * RemoteRef given at construction to the remote listener object. The static initializer looks up
 * the notify(RemoteEvent) Method once by reflection and caches it, so every call reuses the same
 * Method.
 */
package com.mileren.serialization.pbs.executers.dataeventsession;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

import net.jini.core.event.RemoteEvent;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.event.UnknownEventException;

public final class AddListener$DispatcherCallbackRemoteEventListener_Stub
        extends RemoteStub
        implements RemoteEventListener {

    private static final long serialVersionUID = 2;

    /**
     * Cached reflective handle for notify, set once in the static initializer; if the lookup
     * fails, the class fails to initialize.
     */
    private static Method $method_notify_0;

    /**
     * Both class fields are filled by the static initializer, each loaded through classForName
     * only while it is still null.
     */
    static Class remoteEventListenerClass;
    static Class remoteEventClass;

    static {
        try {
            $method_notify_0 = (remoteEventListenerClass != null ? remoteEventListenerClass
                    : (remoteEventListenerClass = classForName("net.jini.core.event.RemoteEventListener"))).getMethod("notify", new Class[]{remoteEventClass != null ? remoteEventClass : (remoteEventClass = classForName("net.jini.core.event.RemoteEvent"))});
        } catch (NoSuchMethodException e) {
            throw new NoSuchMethodError(
                    "stub class initialization failed");
        }
    }

    public AddListener$DispatcherCallbackRemoteEventListener_Stub(RemoteRef ref) {
        super(ref);
    }

    static Class classForName(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            // Turns the checked lookup failure into an error, so a missing interface class makes
            // stub initialization fail.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    public void notify(RemoteEvent remoteEvent)
            throws RemoteException, UnknownEventException {
        try {
            // RemoteRef.invoke sends the single RemoteEvent argument, and the long is the method
            // identifier the reference uses to pick notify on the remote side.
            ref.invoke(this, $method_notify_0, new Object[]{remoteEvent}, 1042791172444620860L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (UnknownEventException e) {
            throw e;
        } catch (Exception e) {
            // Runtime, remote and unknown-event exceptions pass through unchanged because notify
            // declares them; any other checked exception is wrapped so callers only ever see
            // declared types.
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
}
