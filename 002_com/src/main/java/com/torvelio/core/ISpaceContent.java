package com.torvelio.core;

import com.torvelio.core.cluster.SyncPacket;
import com.torvelio.core.sadapter.SAException;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

/**
 * This class represents the interface of any space content data source. A space content source is a
 * data source that is connected to the space to provide content to be loaded into the space.
 *
 */
public interface ISpaceContent extends Remote {
    /**
     * Initializes the data source
     */
    void init(String spaceMemberName, EntryPacket template, boolean sync, boolean clean, boolean blobstoreRecovery)
            throws RemoteException, SAException, Exception;

    /**
     * Initializes notify templates during space recovery
     */
    void initNotifyTemplates() throws RemoteException, SAException, Exception;

    /**
     * Gets the next chunk of entries from the pump
     */
    List<SyncPacket> get(int maxElements) throws RemoteException, SAException, Exception;

    /**
     * Close iterator and preform cleare proccedures if needed db conection ..etc
     */
    void close() throws RemoteException, SAException, Exception;

    /**
     * Is this pump contains recovery as index
     */
    boolean isPersistent() throws RemoteException;
}
