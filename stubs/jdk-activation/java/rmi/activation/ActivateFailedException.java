/*
 * Stand-in for the JDK's java.rmi.activation API, which JDK 17 no longer has: the Jini 2.1 service starter,
 * lookup service and JRMP exporter name these types. Patched into module java.rmi at run time
 * (--patch-module java.rmi=target/jdk-activation); activation itself is not offered.
 */
package java.rmi.activation;

public class ActivateFailedException extends java.rmi.RemoteException {
    public ActivateFailedException(String s) { super(s); }

    public ActivateFailedException(String s, Exception ex) { super(s, ex); }
}
