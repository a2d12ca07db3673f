/*
 * Daemon thread that takes over logical spaces from other physical members, running a balance pass
 * at start and again after each sleep until shut down. Its ChangeNotfier is started in the
 * constructor and stopped by shutDown. Each space taken is reported to the notifier with the
 * source name, local name, logical ID and backup number.
 */
package com.torvelio.core.cluster.dynamic;

import com.torvelio.core.cluster.dynamic.mapping.ChangeNotfier;
import com.torvelio.core.cluster.dynamic.mapping.DynamicClusterManager;
import com.torvelio.core.cluster.dynamic.mapping.PhysicalSpace;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LogicSpacesRetriever extends Thread {

	private final DynamicClusterManager _map;
	private final ChangeNotfier _notifier;
	private boolean _isShutdown = false;
	private static Logger _logger = Logger
			.getLogger("com.mileren.core.cluster.dynamic");

	public LogicSpacesRetriever(DynamicClusterManager map) {
		this._map = map;
		this.setName("LogicSpacesRetriever");
		this.setDaemon(true);
		this._notifier = new ChangeNotfier(map);
		this._notifier.start();
		
	}

	public void run() {
		if (_logger.isLoggable(Level.FINE))
			_logger.fine("LogicSpacesRetriever started");
		while (!_isShutdown && !isInterrupted()) {
			balance();			
			try {
				Thread.sleep(10000000);
			} catch (InterruptedException ie) {
				if (_logger.isLoggable(Level.FINEST)) {
					_logger.log(Level.FINEST,
							this.getName() + " interrupted.", ie);
				}
				// The interrupt flag is set again before leaving the loop.
				interrupt();
				break;
			}
		}
	}
	
	private void balance() {
		for (int b = 0; b < this._map.backupSize(); b++) {// on each backup num
			// take over logical spaces from members holding at least their share
			
			int r = 0;
			// For each backup number at most ceil(logical/physical) spaces are taken, and only
			// from sources holding at least floor(logical/physical); with 10 logical and 4
			// physical members that is up to 3 spaces, from members holding 2 or more.
			for (int id = 0; r < Math.ceil((double)_map.logicalSize()/_map.physicalSize()) && id < this._map.logicalSize(); id++) {
				try{
				    // The lock is taken once per ID, and the finally releases it even when
				    // continue skips that ID.
				    _map.mightWriteLock();
				    
					if (_map.isOwner(Integer.valueOf(id)))
						continue;
					
					PhysicalSpace source = this._map.getPhysical(id, b);					
					
					if (source.numberOfLogics(b) < Math.floor((double)this._map.logicalSize()/this._map.physicalSize()))
						continue;
					
					if (this._map.retrieverSpace(id, b)){
						r++;
						this._notifier.notifyChange(source.getName(), this._map.getLocalName(), id, b);
					}
	
				}finally{
					this._map.mightWriteUnlock();
				}
			}
			if (_logger.isLoggable(Level.FINE))
				_logger.fine("Total number of logical spaces retrieved = " + r);
		}
	}

	public synchronized void shutDown() {
		
		this._isShutdown = true;
		this._notifier.shutdown();
		this.notifyAll();
		this.interrupt();
	}

}
