/*
 * Stand-in for the JDK's java.rmi.activation API, which JDK 17 no longer has: the Jini 2.1 service starter,
 * lookup service and JRMP exporter name these types. Patched into module java.rmi at run time
 * (--patch-module java.rmi=target/jdk-activation); activation itself is not offered.
 */
package java.rmi.activation;

import java.io.Serializable;
import java.rmi.Remote;
import java.rmi.RemoteException;

public class ActivationID implements Serializable {
    private static final long serialVersionUID = -4608673054848209235L;
    private final transient Activator activator;
    public ActivationID(Activator activator) { this.activator = activator; }
    /**
     * Always throws here, where the JDK's class asks its activator to activate the object.
     */
    public Remote activate(boolean force) throws ActivationException, UnknownObjectException, RemoteException {
        throw new ActivationException("RMI activation is not available on this JDK");
    }
}
