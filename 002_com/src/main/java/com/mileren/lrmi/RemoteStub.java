/*
 * Tells whether a remote reference held by a proxy is the local object itself or goes through a
 * transport.
 */
package com.mileren.lrmi;

import java.lang.reflect.Proxy;

/**
 * Helpers for the remote references a proxy holds.
 */
public final class RemoteStub
{
    private RemoteStub()
    {
    }

    /**
     * A reference is collocated when it is the remote object itself rather than a stub of it: an
     * embedded space hands its proxy the object, a remote space hands it an RMI stub or a dynamic
     * proxy, whose calls go through the transport even within this VM.
     *
     * @return true if calls on the reference run directly on the object in this VM
     */
    public static boolean isCollocatedStub(Object stub)
    {
        // A null reference counts as not collocated.
        if (stub == null)
            return false;
        // RMI stubs and java.lang.reflect dynamic proxies count as remote, whatever VM their
        // target is in; any other object is taken as the target itself.
        return !(stub instanceof java.rmi.server.RemoteStub) && !Proxy.isProxyClass(stub.getClass());
    }
}
