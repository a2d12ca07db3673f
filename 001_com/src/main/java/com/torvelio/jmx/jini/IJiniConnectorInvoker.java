/*
 * Remote interface that takes a method name and its arguments and returns the call's result.
 */
package com.torvelio.jmx.jini;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface IJiniConnectorInvoker extends Remote {

    public Object invoke(String methodName, Object[] args)
            throws RemoteException;

}
