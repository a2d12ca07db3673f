/*
 * Forwards each call on a dynamic proxy to a remote object through a pooled client peer,
 * translating the Java Method into a numeric id and unwrapping remote failures into the exception
 * the caller sees.
 */
package com.torvelio.support;

import com.torvelio.kernel.lrmi.ApplicationException;
import com.torvelio.kernel.lrmi.ClientPeer;
import com.torvelio.kernel.lrmi.ProtocolException;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class RemoteInvocationHandler implements InvocationHandler {
    private MethodMapping methodIds;

    private ClientPeerPool peerFactory;

    public RemoteInvocationHandler(ClientPeerPool peerFactory) {
        this.peerFactory = peerFactory;
    }

    public Object invoke(Object proxy,
                         Method method,
                         Object[] args) throws Throwable {
        ClientPeer peer = null;
        try {
            peer = peerFactory.getPeer();
            if (!peer.isConnected())
                peer.reconnect();
            if (methodIds == null)
                synchronized (this) {
                    if (methodIds == null)
                        methodIds = StubFactory.createMethodMapping(peer.getObjectId(), proxy);
                }
            return peer.invoke(methodIds.getMethodId(method), args);
        } catch (ProtocolException e) {
            throw e.getCause();
        } catch (ApplicationException e) {
            throw e.getApplException();
        } finally {
            // Runs on success and on every exception, so a borrowed peer is always handed back to
            // the pool.
            if (peer != null)
                peerFactory.releasePeer(peer);
        }
    }
}
