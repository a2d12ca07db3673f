/*
 * Client side of a peer: it is set up with a transport config, connected by URL (reconnect retries
 * are adjustable), then used to invoke remote methods. It also tracks an object id and pool-usage
 * flags.
 */
package com.torvelio.kernel.lrmi;

import com.mileren.transport.ITransportConfig;
import com.torvelio.support.RemoteMethod;

public interface ClientPeer extends Peer {

    void init(ITransportConfig config);

    void connect(String connectionURL) throws java.net.MalformedURLException, java.rmi.RemoteException;

    String getConnectionURL();

    void reconnect() throws java.net.MalformedURLException, java.rmi.RemoteException;

    int getConnectRetries();

    void setConnectRetries(int retries);

    /**
     * Failures are split into ApplicationException, ProtocolException and RemoteException.
     */
    Object invoke(RemoteMethod remoteMethod, Object[] args) throws ApplicationException, ProtocolException, java.rmi.RemoteException;

    //special object id handling
    long getObjectId();

    void setObjectId(long objectId);

    //pool usage
    boolean isInUse();

    boolean compareAndSetInUse(boolean inUse);

    void setUsed(boolean inUse);

    void setFromPool();

    boolean isFromPool();

    boolean sendKeepAlive();
}
