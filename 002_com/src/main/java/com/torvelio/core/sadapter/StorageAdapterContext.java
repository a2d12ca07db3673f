package com.torvelio.core.sadapter;

import com.torvelio.core.cluster.SyncPacket;
import com.torvelio.core.cluster.SyncPacketList;

import java.util.List;

/**
 * supply '_context' information for storage adapter..
 *
 */

public class StorageAdapterContext {
    /**
     * m_StorageAdapterInternalObject is an internal space object, that storage adapter can
     * save for its internal manipulation, so it can be used for optimizations..
     *
     */

    public Object m_StorageAdapterInternalObject;

    /**
     * a flag, determining if Storage Adapter has maintained its own connection to datasource
     */

    public boolean m_Connected;

    /**
     * -1 means no redo key has been assigned for the current single operation.
     */
    private long _memoryRedoKey = -1;
    private long[] _memoryRedoKeys;

    public List<SyncPacket> m_SyncPacketsForSyncReplication;

    public StorageAdapterContext() {
        m_Connected = false;  // by default we are not connected
    }

    /**
     * set/get assigned key from redo log
     */
    public long getMemoryRedoKey() {
        return _memoryRedoKey;
    }

    /**
     * set/get assigned key from redo log
     */
    public void setMemoryRedoKey(long key) {
        _memoryRedoKey = key;
    }

    /**
     * add syncPacket for sync-replication targets
     */
    public void addToSyncPacketsForSyncReplication(SyncPacket syncPacket) {
        // The list is created on the first add.
        if (m_SyncPacketsForSyncReplication == null)
            m_SyncPacketsForSyncReplication = new SyncPacketList();
        m_SyncPacketsForSyncReplication.add(syncPacket);
    }

    /**
     * Replaces any earlier array. Every slot starts at -1, so unlogged entries read back as -1;
     * size 3 with only index 1 logged gives {-1, k, -1}.
     */
    public void createMemoryRedoKeyArray(int size) {
        _memoryRedoKeys = new long[size];
        for (int i = 0; i < _memoryRedoKeys.length;
             i++)
            _memoryRedoKeys[i] = -1;

    }

    public void setMemoryRedoKeyAt(int i, long key) {
        // createMemoryRedoKeyArray must have been called first with a size greater than i.
        _memoryRedoKeys[i] = key;

    }

    public long getMemoryRedoKeyAt(int i) {
        return _memoryRedoKeys[i];
    }
}
