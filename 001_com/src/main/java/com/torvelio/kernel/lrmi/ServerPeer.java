package com.torvelio.kernel.lrmi;

/**
 * The server side of a connection: the peer that receives the remote calls of one client.
 */
public interface ServerPeer extends Peer {
}
