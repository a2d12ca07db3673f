/*
 * RemoteException carrying the holder of a logical space's owner together with the logical ID and
 * backup number that were requested.
 */
package com.torvelio.core.cluster.dynamic;

import com.torvelio.core.cluster.JSpaceClusteredProxy;

import java.rmi.RemoteException;

public class NotLogicOwnerException extends RemoteException {

	
	private final JSpaceClusteredProxy.LBProxyHolder _owner;
	private final int _logicID;
	private final int _backupNum;
	
	public NotLogicOwnerException(JSpaceClusteredProxy.LBProxyHolder owner,int logicID,int backupNum) {
		this._owner = owner;
		this._logicID = logicID;
		this._backupNum = backupNum;
	}
	
	public JSpaceClusteredProxy.LBProxyHolder getOwner(){
		return this._owner;
	}
	
	public int getLogicID(){
		return this._logicID;
	}
	
	public int getBackupNum(){
		return this._backupNum;
	}
	
	/**
	 * The message names only the ID and backup number; for example, logic 3 with backup 1 gives
	 * "No owner of logic space: 3,1".
	 */
	public String getMessage(){
		return "No owner of logic space: "+this._logicID+","+this._backupNum;
	}

}
