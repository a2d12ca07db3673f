package com.torvelio.core;

import com.torvelio.core.client.SpaceURL;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * This interface contains MileRen specific methods for a Embedded Space mode.
 * MileRen LRMI container to support embedded space (i.e. will run in the client vm)
 */
public interface IJSpaceContainer extends Remote {

    /**
     * Every method declares RemoteException because the container is a Remote interface, even when
     * the space runs in the client VM.
     */
    public IJSpace createSpace(String spaceName, JSpaceAttributes spaceAttributes)
            throws CreateException, RemoteException;

    public void destroySpace(String spaceName)
            throws DestroyedFailedException, RemoteException;

    public JSpaceAttributes getSpaceAttributes(String spaceName)
            throws NoSuchNameException, RemoteException;

    public String[] getSpaceNames()
            throws RemoteException;

    public String getName()
            throws RemoteException;

    /**
     * Only these two overloads take createIfNotExist; the one-argument getSpace and
     * getClusteredSpace below offer no such flag.
     */
    public IJSpace getSpace(String spaceName, boolean createIfNotExist)
            throws NoSuchNameException, RemoteException;

    public IJSpace getClusteredSpace(String spaceName, boolean createIfNotExist)
            throws NoSuchNameException, RemoteException;

    public IJSpace getSpace(String spaceName)
            throws NoSuchNameException, RemoteException;

    public IJSpace getClusteredSpace(String spaceName)
            throws NoSuchNameException, RemoteException;

    public void shutdown()
            throws RemoteException;

    public boolean isEmbedded()
            throws RemoteException;

    public com.torvelio.core.client.SpaceURL getURL()
            throws RemoteException;

    /**
     * ping remote service for classInstanceNotFound detection
     *
     * @throws RemoteException
     */
    public void ping()
            throws RemoteException;
}
