package com.torvelio.core.mirror;

import com.torvelio.core.JSpaceEngine;
import com.torvelio.core.UnknownTypeException;
import com.torvelio.core.cluster.RedoConfirmation;
import com.torvelio.core.cluster.Replicator;
import com.torvelio.core.cluster.SyncPacket;

import edu.emory.mathcs.backport.java.util.concurrent.atomic.AtomicLong;

import java.rmi.RemoteException;
import java.util.List;

/**
 * Replicator that applies incoming sync packets through the engine's bulkOperations.
 * checkConnection does nothing here.
 */
public class MirrorService extends Replicator {

	public MirrorService(JSpaceEngine engine) {
		super(engine);
	}

	/* (non-Javadoc)
	 * @see com.torvelio.core.cluster.Replicator#checkConnection(java.lang.String)
	 */
	@Override
	public void checkConnection(String memberName) {
	}

	/* (non-Javadoc)
	 * @see com.torvelio.core.cluster.Replicator#replicateAsync(java.util.List, java.lang.String, java.lang.String, long)
	 */
	@Override
	public void replicateAsync(List<SyncPacket> inputSyncPackets, String sourceSpaceMemberName,
							   String sourceSpaceGroupName, long sessionID)
			throws RemoteException, UnknownTypeException {
        // The key object is kept per source group and also serves as the lock, so batches from one
        // group are applied one at a time. oldValue is read inside the lock, so no other batch can
        // move the key in between.
        AtomicLong lastReceivedSyncPacket = getLastReceivedSyncPacketKey(sourceSpaceGroupName);
        synchronized (lastReceivedSyncPacket) {
            //backup current key, for decreasing on re-execution failure
            long oldValue = lastReceivedSyncPacket.get();

            //remove duplicated sync. packets
            removeDuplicateSyncPackets(inputSyncPackets, sourceSpaceGroupName);

            // Every packet was a duplicate, so there is nothing to apply and the key is not
            // restored.
            if (inputSyncPackets.isEmpty())
                return;

            //create redo-confirmation for the current source, from the last sync-packet
            SyncPacket sp = inputSyncPackets.get(inputSyncPackets.size() - 1);
            // The confirmation carries the key of the last packet, so it covers the whole batch.
            RedoConfirmation rc = new RedoConfirmation(sourceSpaceMemberName, sp.m_Key, 0);
            //perform actions from sync.packets on the backend storage
            boolean processedSuccessfully = false;
            try {
                //replicate actions from sync. packets to backend
                m_Engine.bulkOperations(inputSyncPackets, rc);

                // This is set only after bulkOperations returns. Any exception, checked or
                // unchecked, leaves it false, so finally puts the key back and the exception still
                // propagates.
                processedSuccessfully = true;

            } //in case of failure, we decrease last received sync.packet key, to be able to receive again
            //this sync.packets from source.
            finally {
                if (!processedSuccessfully){
                    lastReceivedSyncPacket.set(oldValue);
                }
            }
        }//synchronized (lastReceivedSyncPacket)
	}

	@Override
	public void close() {
		//unexport this object 
		unexportStub();
	}

}
