package com.torvelio.core.cluster.sync_replication;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote interface: every call can fail with RemoteException.
 */
public interface IHeartBeatHandler extends Remote {
	/**
	 * retrieves estimated outstanding data on target
	 */
	void fireHeartBeatStatus(long lastProcessedKey, long lastUnConsumedReceivedKey, 
							 long lastMissedKey) throws RemoteException;	

	/**
	 * retrieve specific not delivered data by dispatcher as requested by heart-beat
	 * packet (ACK), the heart beat data is retrieved by full recovery engine
	 * when the known missed packets were failed for a period.
	 * The recovery engine will retrieve the specific data from the dispatcher
	 */
	Object retrieveFullSyncEvent(Object syncEvent)  throws RemoteException;
}
