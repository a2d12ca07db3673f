/*
 * Connection state, disconnect and protocol adapter access shared by peers such as ClientPeer.
 */
package com.torvelio.kernel.lrmi;

public interface Peer {
    boolean isConnected();

    void disconnect() throws java.rmi.RemoteException;

    ProtocolAdapter getProtocolAdapter();
}
