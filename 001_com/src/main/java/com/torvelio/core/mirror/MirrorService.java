package com.torvelio.core.mirror;

import com.torvelio.core.UnknownTypeException;
import com.torvelio.core.cluster.RedoConfirmation;
import com.torvelio.core.cluster.Replicator;
import com.torvelio.core.cluster.SyncPacket;
import com.torvelio.support.SpaceEngine;

import java.rmi.RemoteException;
import java.util.List;

/*
 * This class is used by the mirror service and represents a replication 
 * Service/Receiver.
 * 
 */

public class MirrorService extends Replicator
{
	/**
	 * Constructor
	 * 
	 * @param spaceEngine
	 */
	public MirrorService(SpaceEngine spaceEngine) 
	{
		// Replication state and the spaceEngine field come from Replicator.
		super(spaceEngine);	
	}
	
	
    //=====================================
	// Public Api methods
    //=====================================	

	/**
	 * Replicate the data asynchronously
	 * 
	 * @param batchRequest - a data object to be replicated
	 * @param regionName
	 * @throws RemoteException
	 */
    public void replicateAsync(List batchRequest, String regionName) throws RemoteException, UnknownTypeException
    {
    	// batchRequest must be non-empty and end with a SyncPacket; an empty list throws
    	// IndexOutOfBoundsException.
    	SyncPacket lastSyncPacket = (SyncPacket)batchRequest.get(batchRequest.size() -1);
    	
    	// The whole batch is confirmed up to the last packet's key for this region.
    	RedoConfirmation testRedoConfirm = new RedoConfirmation(regionName,lastSyncPacket.m_Key,0L);
    	spaceEngine.consumeMirrorBulk(batchRequest,testRedoConfirm);
    }	
	
    public void close()
    {
    	// The stub is released through Replicator.
    	unexportStub();
    }
}
