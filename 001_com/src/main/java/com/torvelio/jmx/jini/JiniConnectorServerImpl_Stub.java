/*
 * Client side of the IJiniConnectorServer remote interface. It holds a RemoteRef and turns each
 * interface call into ref.invoke with a Method object and a method hash. The Method object is
 * resolved once at class initialization and shared by all instances. Exceptions the interface
 * allows are passed through, and any other checked exception is wrapped.
 */
package com.torvelio.jmx.jini;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

/**
 * RMI stub extending java.rmi.server.RemoteStub for the IJiniConnectorServer interface (the
 * JiniConnectorServerImpl exports itself with UnicastRemoteObject.exportObject(Remote), which
 * takes a stub class).
 */
public final class JiniConnectorServerImpl_Stub
    extends RemoteStub
    implements IJiniConnectorServer
{

    /**
     * Fixed so that a serialized stub stays compatible when this class is recompiled.
     */
    private static final long serialVersionUID = 2;

    /**
     * Resolved once in the static block and shared by every stub instance as the method identity
     * passed to ref.invoke.
     */
    private static Method $method_getInvocationHandlerStub_0;

    static {
        try {
            $method_getInvocationHandlerStub_0 = IJiniConnectorServer.class.getMethod("getInvocationHandlerStub", new Class[] {});
        } catch (NoSuchMethodException e) {
            // If the interface lacks the method, the stub class cannot be used, so initialization
            // fails with an Error instead of the checked exception.
            throw new NoSuchMethodError(
                "stub class initialization failed");
        }
    }

    // constructors
    public JiniConnectorServerImpl_Stub(RemoteRef ref) {
        // The reference to the exported server object that every remote call goes through.
        super(ref);
    }

    // methods from remote interfaces

    // implementation of getInvocationHandlerStub()
    public IJiniConnectorInvoker getInvocationHandlerStub()
        throws RemoteException
    {
        try {
            // the long is the hash of "getInvocationHandlerStub()Lcom/torvelio/jmx/jini/IJiniConnectorInvoker;"
            return (IJiniConnectorInvoker) ref.invoke(this, $method_getInvocationHandlerStub_0, null, -5835857102215361606L);
        } catch (RuntimeException e) {
            // Unchecked exceptions and RemoteException are rethrown as they are because the
            // method's signature allows them.
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            // Any other checked exception cannot be declared by this method, so it is wrapped in
            // UnexpectedException, which is itself a RemoteException.
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
}
