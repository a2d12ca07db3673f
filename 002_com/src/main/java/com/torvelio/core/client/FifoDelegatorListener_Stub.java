/*
 * Forwards each ManagedRemoteEventListener call (init, notify, shutdown and supports) to a remote
 * object through the RemoteRef that RemoteStub holds. The static initializer resolves the four
 * interface Method objects once, when the class loads. Each call then passes its Method, its
 * arguments in an array and a fixed operation number to ref.invoke. RuntimeException,
 * RemoteException and any declared exception are rethrown unchanged, and any other exception is
 * wrapped in UnexpectedException.
 */
package com.torvelio.core.client;

import com.mileren.events.GSEventRegistration;
import com.mileren.events.ManagedRemoteEventListener;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

import net.jini.core.event.RemoteEvent;
import net.jini.core.event.UnknownEventException;

/**
 * Client stub for the Fifo notifications support.
 */

public final class FifoDelegatorListener_Stub extends RemoteStub implements ManagedRemoteEventListener {
    private static final long serialVersionUID = 2L;

    /**
     * These fields are set once in the static initializer; if any lookup fails, class
     * initialization fails instead of leaving a field null.
     */
    private static Method $method_init_0;
    private static Method $method_notify_1;
    private static Method $method_shutdown_2;
    private static Method $method_supports_3;

    /**
     * These cache Class objects for the ternaries below, so a non-null value is reused instead of
     * calling loadClass again.
     */
    static Class managedRemoteEventListenerClass;
    static Class gsEventRegistrationClass;
    static Class remoteEventListenerClass;
    static Class remoteEventClass;
    static Class featureClass;

    static {
        try {
            //initMethod
            Class x1 = managedRemoteEventListenerClass != null ?
                    managedRemoteEventListenerClass : (managedRemoteEventListenerClass = loadClass("com.mileren.events.ManagedRemoteEventListener"));
            Class x2 = gsEventRegistrationClass != null ?
                    gsEventRegistrationClass : (gsEventRegistrationClass = loadClass("com.mileren.events.GSEventRegistration"));
            // getMethod finds a public method by name and exact parameter types, so init must take
            // exactly one GSEventRegistration.
            $method_init_0 = x1.getMethod("init", new Class[]{x2});

            //notifyMethod
            x1 = remoteEventListenerClass != null ? remoteEventListenerClass : (remoteEventListenerClass = loadClass("net.jini.core.event.RemoteEventListener"));
            Class x3 = remoteEventClass != null ? remoteEventClass : (remoteEventClass = loadClass("net.jini.core.event.RemoteEvent"));
            // notify is looked up on the Jini RemoteEventListener interface, with RemoteEvent as
            // its only parameter.
            $method_notify_1 = x1.getMethod("notify", new Class[]{x3});

            //shutdownMethod
            x1 = managedRemoteEventListenerClass != null ?
                    managedRemoteEventListenerClass : (managedRemoteEventListenerClass = loadClass("com.mileren.events.ManagedRemoteEventListener"));
            x2 = gsEventRegistrationClass != null ?
                    gsEventRegistrationClass : (gsEventRegistrationClass = loadClass("com.mileren.events.GSEventRegistration"));
            $method_shutdown_2 = x1.getMethod("shutdown", new Class[]{x2});

            //supportsMethod
            x1 = managedRemoteEventListenerClass != null ?
                    managedRemoteEventListenerClass : (managedRemoteEventListenerClass = loadClass("com.mileren.events.ManagedRemoteEventListener"));
            // The nested Feature type is loaded by its binary name, with $ joining the outer and
            // inner class names.
            x2 = featureClass != null ? featureClass : (featureClass = loadClass("com.mileren.events.ManagedRemoteEventListener$Feature"));
            $method_supports_3 = x1.getMethod("supports", new Class[]{x2});
        } catch (NoSuchMethodException e) {
            // A missing method becomes an Error, so the class fails to initialize; loadClass
            // likewise turns a missing class into NoClassDefFoundError.
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }

    // constructors
    public FifoDelegatorListener_Stub(RemoteRef ref) {
        // Every remote method below calls invoke on this ref.
        super(ref);
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // methods from remote interfaces

    public void init(GSEventRegistration registration)
            throws RemoteException {
        try {
            // The argument goes in a one-element array that matches the parameter list given to
            // getMethod; the void result is ignored.
            ref.invoke(this, $method_init_0, new Object[]{registration}, -7906388015895855264L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            // Catch order matters: runtime and remote exceptions are already rethrown above, so
            // only other checked exceptions reach here, and they are wrapped because the method
            // declares only RemoteException.
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public void notify(RemoteEvent event)
            throws RemoteException, UnknownEventException {
        try {

            ref.invoke(this, $method_notify_1, new Object[]{event}, 1042791172444620860L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (UnknownEventException e) {
            // notify also declares UnknownEventException, so it is rethrown as is rather than
            // wrapped.
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public void shutdown(GSEventRegistration registration) throws RemoteException {
        try {
            ref.invoke(this, $method_shutdown_2, new Object[]{registration}, 8266527171987245537L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public boolean supports(ManagedRemoteEventListener.Feature feature) throws RemoteException {
        try {
            Object result = ref.invoke(this, $method_supports_3, new Object[]{feature}, 5177406598412826981L);
            // The remote boolean comes back boxed; a result of any other type would throw
            // ClassCastException, which the RuntimeException clause rethrows.
            return ((Boolean) result).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
}
