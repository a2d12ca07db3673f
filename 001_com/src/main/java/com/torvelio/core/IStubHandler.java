package com.torvelio.core;

import java.io.Serializable;
import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * IStubHandler interface used to set and get protocol-related stub 
 * of embedded IJSpace.
 * 
 */
public interface IStubHandler extends Serializable {

    /**
     * External RMI protocol.
     */
    final static public String RMI_PROTOCOL = "RMI";

    /**
     * External NIO protocol.
     */
    final static public String NIO_PROTOCOL = "NIO";

    /**
     * Initialize stub handler.
     */
    void init(String spaceName);

    /**
     * Gets protocol name.
     */
    String getProtocolName();

    /**
     * Export remote object.
     *
     * @param remoteObj Object to export.
     * @return Stub of exported object.
     */
    Remote exportObject(Remote remoteObj)
            throws RemoteException;

    /**
     * Unexport previously exported object.
     *
     * @param remoteObj Object to unexport.
     * @param force   Forces unexport object independently of references.
     */
    void unexportObject(Remote remoteObj, boolean force)
            throws RemoteException;

    /**
     * Whether given remote object is protocol-related stub.
     *
     * @param remoteObj Object to check for stub.
     * @return true if given object is protocol-related stub.
     */
    boolean isStub(Remote remoteObj);
}
