/*
 * Stand-in for the JDK's java.rmi.activation API, which JDK 17 no longer has: the Jini 2.1 service starter,
 * lookup service and JRMP exporter name these types. Patched into module java.rmi at run time
 * (--patch-module java.rmi=target/jdk-activation); activation itself is not offered.
 */
package java.rmi.activation;

import java.rmi.MarshalledObject;
import java.rmi.Remote;
import java.rmi.RemoteException;

public interface Activator extends Remote {
    MarshalledObject<? extends Remote> activate(ActivationID id, boolean force)
        throws ActivationException, UnknownObjectException, RemoteException;
}
