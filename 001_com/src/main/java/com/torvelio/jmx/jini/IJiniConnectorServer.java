/*
 * Remote service a client finds through Jini lookup to obtain the invoker that carries its calls.
 */
package com.torvelio.jmx.jini;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface IJiniConnectorServer extends Remote {

	public IJiniConnectorInvoker getInvocationHandlerStub()
			throws RemoteException;

}
