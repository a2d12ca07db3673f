package com.torvelio.kernel.lrmi;

/**
 * A transport protocol of remote calls: it creates the client peers that connect to remote
 * objects over it.
 */
public interface ProtocolAdapter {
    /**
     * @return a new, not yet connected, client peer of this protocol
     */
    ClientPeer getClientPeer();
}
