/*
 * Executes, on the local MBeanServer, an MBeanServerConnection call that arrives over RMI as a
 * method name and an argument array. invoke first resolves the method through MethodLookup, then
 * calls it reflectively. Failures of the lookup, of the call or of access all leave as
 * JiniConnectorException, except that an Error thrown by the call passes through unchanged.
 */
package com.torvelio.jmx.jini;

import com.torvelio.support.MethodLookup;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

import javax.management.MBeanServer;
import javax.management.MBeanServerConnection;

/**
 * Remote end of the Jini connector: runs the MBeanServerConnection call a client's
 * {@link JiniConnectorInvocationHandler} forwards (method name and arguments) on the local
 * MBeanServer. An exception of the call comes back wrapped in a {@link JiniConnectorException}.
 */
public class JiniConnectorInvokerImpl extends UnicastRemoteObject implements IJiniConnectorInvoker {

    /**
     * The server that every call runs on; set once in the constructor and used by every invoke.
     */
    private MBeanServer mBeanServer;

    public JiniConnectorInvokerImpl(MBeanServer mBeanServer) throws RemoteException {
        super();
        this.mBeanServer = mBeanServer;
    }

    public Object invoke(String methodName, Object[] args) throws RemoteException {
        Method method;
        try {
            // The method is resolved on the MBeanServerConnection interface from the name and the
            // runtime arguments, so only that interface's methods can be reached this way.
            method = MethodLookup.findMethod(MBeanServerConnection.class, methodName, args);
        } catch (NoSuchMethodException e) {
            throw new JiniConnectorException(e.getMessage(), e);
        }
        try {
            // The Method belongs to MBeanServerConnection, and the MBeanServer target implements
            // that interface, so the reflective call accepts it.
            return method.invoke(mBeanServer, args);
        } catch (InvocationTargetException e) {
            // The exception thrown by the MBeanServer method itself sits inside the reflection
            // wrapper and is unwrapped here.
            Throwable cause = e.getTargetException();
            // An Error is rethrown as it is, so it reaches the RMI runtime unwrapped.
            if (cause instanceof Error)
                throw (Error) cause;
            throw new JiniConnectorException(cause.toString(), (Exception) cause);
        } catch (IllegalAccessException e) {
            throw new JiniConnectorException(e.toString(), e);
        }
    }
}
