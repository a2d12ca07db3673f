package com.torvelio.core.cluster;

import com.torvelio.core.UnknownTypeException;
import com.torvelio.core.cluster.sync_replication.IHeartBeatHandler;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

/**
 * The remote face of a space's replicator, called by the replicators of the other members of its
 * replication group.
 */
public interface IReplicator extends Remote {
    /**
     * Returns the replication progress this member keeps for the given source member.
     */
    RedoConfirmation getRedoConfirmation(String fromSpaceName, boolean recoverFromGlobalMemoryOnly)
            throws RemoteException;

    /**
     * Applies a batch of redo-log packets sent by the source member.
     */
    void replicateAsync(List replEvents, String sourceMember)
            throws RemoteException, UnknownTypeException;

    /**
     * Registers the heart-beat handler of the given source member.
     */
    void setHeartBeatHandler(String memberName, IHeartBeatHandler handler)
            throws RemoteException, ReplicationException;
}
