package com.mileren.ant;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * A service that runs Ant build files sent to it (the shell's "task" command).
 */
public interface RemoteAnt extends Remote {
    /**
     * Runs the task described.
     */
    void submit(TaskDescriptor task) throws RemoteException;
}
