package com.torvelio.core;

import java.io.Serializable;
import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * IStubHandler instances are exposed to external processes for exporting stubs based on the
 * InvocationHandler provided by the LRMI framework.
 */
public interface IStubHandler extends Serializable {
    /**
     * The two protocol strings init expects; pass these constants rather than retyping the
     * literals. The interface is Serializable, so a handler can be sent to the external processes
     * that export stubs.
     */
    String RMI_PROTOCOL = "RMI";
    String NIO_PROTOCOL = "NIO";

    /**
     * Init the handler with the specified server name and protocol
     *
     * @param serverName the server name
     * @param protocol   "RMI" or "NIO"
     */
    void init(String serverName, String protocol);

    /**
     * Export a new proxy of the given remoteObj
     *
     * @param remoteObj new object to export
     */
    Remote exportObject(Remote remoteObj)
            throws RemoteException;

    /**
     * UnExport a  proxy of the given remoteObj
     *
     * @param remoteObj new object to unexport
     */
    void unexportObject(Remote remoteObj, boolean releaseSocket)
            throws RemoteException;


}
