/*
 * Declares the remote callback pair a space calls around a mode change, each receiving the new
 * mode. Either call can throw RemoteException when the exported listener cannot be reached.
 */
package com.mileren.cluster.activeelection;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Told before and after a space member changes its mode (primary/backup). Remote: the
 * listener is exported by the client and called by the space.
 */
public interface ISpaceModeListener extends Remote {
    void beforeSpaceModeChange(SpaceMode newMode) throws RemoteException;

    void afterSpaceModeChange(SpaceMode newMode) throws RemoteException;
}
