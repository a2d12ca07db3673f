/*
 * Client-side proxy for a RemoteEventListener: each notify call is sent over Java RMI through the
 * RemoteRef given to the constructor, using a Method object looked up once by reflection in the
 * static initializer.
 */
package com.torvelio.worker.multicast;

import java.rmi.server.RemoteStub;

import net.jini.core.event.RemoteEventListener;

public final class MulticastNotifyWorker_Stub
        extends RemoteStub
        implements RemoteEventListener {
    private static final long serialVersionUID = 2L;

    private static java.lang.reflect.Method $method_notify_0;

    static java.lang.Class $class$net$jini$core$event$RemoteEventListener;

    static java.lang.Class $class$net$jini$core$event$RemoteEvent;

    static {
        try {
            // Class objects are kept in static fields and loaded by name through $class when first
            // needed; if notify cannot be found, class initialization fails with
            // NoSuchMethodError.
            $method_notify_0 = ($class$net$jini$core$event$RemoteEventListener != null ? $class$net$jini$core$event$RemoteEventListener : ($class$net$jini$core$event$RemoteEventListener = $class("net.jini.core.event.RemoteEventListener"))).getMethod("notify", new java.lang.Class[]{$class$net$jini$core$event$RemoteEvent != null ? $class$net$jini$core$event$RemoteEvent : ($class$net$jini$core$event$RemoteEvent = $class("net.jini.core.event.RemoteEvent"))});
        } catch (java.lang.NoSuchMethodException e) {
            throw new NoSuchMethodError(
                    "stub class initialization failed");
        }
    }

    // constructors
    public MulticastNotifyWorker_Stub(java.rmi.server.RemoteRef ref) {
        super(ref);
    }

    // methods from remote interfaces

    // implementation of notify(RemoteEvent)
    public void notify(net.jini.core.event.RemoteEvent $param_RemoteEvent_1)
            throws java.rmi.RemoteException,
            net.jini.core.event.UnknownEventException {
        try {
            // RuntimeException, RemoteException and UnknownEventException pass through unchanged;
            // any other checked exception is wrapped in UnexpectedException, since notify declares
            // only the latter two.
            ref.invoke(this, $method_notify_0, new java.lang.Object[]{$param_RemoteEvent_1}, 1042791172444620860L);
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

    /**
     * Converts ClassNotFoundException to NoClassDefFoundError, an unchecked error that can leave
     * the static initializer.
     */
    static java.lang.Class $class(String name) {
        try {
            return java.lang.Class.forName(name);
        } catch (java.lang.ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
