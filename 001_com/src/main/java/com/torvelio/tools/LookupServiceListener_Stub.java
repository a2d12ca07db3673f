/*
 * Client-side RMI proxy for the listener's single remote method, notify. Each call goes through
 * the RemoteRef given to the constructor, and only exceptions that notify declares are thrown back
 * unchanged.
 */
package com.torvelio.tools;

public final class LookupServiceListener_Stub extends java.rmi.server.RemoteStub
        implements net.jini.core.event.RemoteEventListener
{
    private static final long serialVersionUID = 2;

    /**
     * Resolved once, during class initialization, and shared by every stub instance.
     */
    private static java.lang.reflect.Method $method_notify_0;

    public static Class remoteEventListenerClass;
    public static Class remoteEventClass;

    static
    {
        try
        {
            // The two classes are loaded by name and cached; if notify cannot be found, class
            // initialization fails with NoSuchMethodError.
            $method_notify_0 = ((remoteEventListenerClass != null) ? remoteEventListenerClass : (remoteEventListenerClass = loadClass("net.jini.core.event.RemoteEventListener"))).getMethod("notify", new java.lang.Class[]{remoteEventClass != null ? remoteEventClass : (remoteEventClass = loadClass("net.jini.core.event.RemoteEvent"))});
        }
        catch (NoSuchMethodException e)
        {
            throw new NoSuchMethodError(
                    "stub class initialization failed");
        }
    }

    // constructors
    public LookupServiceListener_Stub(java.rmi.server.RemoteRef ref)
    {
        super(ref);
    }

    /**
     * A missing class becomes NoClassDefFoundError, so the failure surfaces as a linkage error
     * from the static initializer.
     */
    public static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // methods from remote interfaces

    // implementation of notify(RemoteEvent)
    public void notify(net.jini.core.event.RemoteEvent event)
            throws java.rmi.RemoteException, net.jini.core.event.UnknownEventException {
        try {
            // The long argument identifies the method to the remote side.
            ref.invoke(this, $method_notify_0, new java.lang.Object[]{event}, 1042791172444620860L);
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (net.jini.core.event.UnknownEventException e) {
            throw e;
        } catch (Exception e) {
            // Any other checked exception is wrapped, because notify declares only RemoteException
            // and UnknownEventException.
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }
}
