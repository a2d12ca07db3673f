/*
 * Daemon thread that broadcasts mapping changes to every member proxy of a LogicSpaceMap.
 * notifyChange, called from any thread, queues an immutable Change, and run takes the changes one
 * at a time in queue order and calls changeMapping on each proxy's remote space, so callers do not
 * wait on remote calls. A member that fails with RemoteException is logged at FINE and skipped for
 * that change only. shutdown stops the loop through the flag and an interrupt that wakes the
 * blocking take.
 */
package com.torvelio.core.cluster.dynamic.mapping;

import com.torvelio.core.cluster.JSpaceClusteredProxy;
import com.torvelio.core.cluster.dynamic.kernel.IDynamicRemoteJSpace;

import java.util.concurrent.LinkedBlockingQueue;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ChangeNotfier extends Thread {
	
	private final LogicSpaceMap  _map;
	private final LinkedBlockingQueue<Change> queue = new LinkedBlockingQueue<Change>();
	private static final Logger _logger = 
		Logger.getLogger("com.mileren.core.cluster.dynamic"); 
	
	private boolean _shutdown = false;

	public ChangeNotfier(LogicSpaceMap  map) {
		super();
		_map = map;
		setDaemon(true);
		setName("Change-notifier");
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		try {
			while(!_shutdown && !isInterrupted()){
				
				  Change change = queue.take();
	                    // Reads the live proxy map for each change, so members added or removed
	                    // between changes are picked up.
	                    for (JSpaceClusteredProxy.LBProxyHolder physicalSpace : _map.getProxies().values()) {
	                        try {
								((IDynamicRemoteJSpace)physicalSpace.m_rj).changeMapping(change._oldPhysicalName, change._newPhysicalName, change._logicalID, change._backupID);
							} catch (RemoteException e) {
								if (_logger.isLoggable(Level.FINE)) {
									_logger.log(Level.FINE,e.toString(),e);
								}
							}
	                    }
			}
		} catch (InterruptedException ie) {					
			if (_logger.isLoggable(Level.FINEST)) {
				_logger.log(Level.FINEST,getName() + " interrupted.",ie);
			}
			
			// Restores the interrupt status that the caught exception cleared.
			interrupt();
		}
	}
	
	public void notifyChange(String oldPhysicalName,String newPhysicalName, int logicalID, int backupID){
		try {
			queue.put(new Change(oldPhysicalName, newPhysicalName, logicalID, backupID));
		} catch (InterruptedException ie) {
			if (_logger.isLoggable(Level.FINEST)) {
				_logger.log(Level.FINEST,getName() + " interrupted.",ie);
			}
			
			// The queue is unbounded, so offer does not block and keeps the change despite the
			// interrupt.
			queue.offer(new Change(oldPhysicalName, newPhysicalName, logicalID, backupID));
			Thread.currentThread().interrupt();
		}
	}
	
	public void shutdown(){
		_shutdown = true;
		interrupt();
	}
	
	private static class Change implements Serializable{
		private final String 			 _oldPhysicalName;
		private final String 			 _newPhysicalName;
		private final int    			 _logicalID     ;
		private final int    			 _backupID      ;
		public Change(String oldPhysicalName, String newPhysicalName,
				int logicalID, int backupID) {
			super();
			_oldPhysicalName = oldPhysicalName;
			_newPhysicalName = newPhysicalName;
			_logicalID = logicalID;
			_backupID = backupID;
		}
			
	}

}
