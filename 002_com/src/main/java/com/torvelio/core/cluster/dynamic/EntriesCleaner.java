/*
 * Collects sync packets for a logical space that is being sent to a target member and cancels
 * those entries in the local space once the sending finishes. The constructor starts the sending
 * for the logical ID and backup number on the cluster manager. clean finishes the sending first
 * and only then cancels, so a NotLogicOwnerException from finishSendingSpace leaves every entry in
 * place.
 */
package com.torvelio.core.cluster.dynamic;

import com.torvelio.core.cluster.SyncPacket;
import com.torvelio.core.cluster.dynamic.kernel.DynamicJSpaceEngine;

import java.util.LinkedList;
import java.util.List;

public class EntriesCleaner {
	
	private final LinkedList<SyncPacket> _entriesList = new LinkedList<SyncPacket>();
	private final int _logicID;
	private final int _backupNum;
	private final DynamicJSpaceEngine _engine; 
	private final String _targetMember;
	
	public EntriesCleaner(String targetMember,int logicID,int backupNum,DynamicJSpaceEngine engine) throws NotLogicOwnerException{
		this._logicID = logicID;
		this._backupNum = backupNum;
		this._engine = engine;
		this._targetMember = targetMember;
		this._engine._clusterManager.startSendingSpace(Integer.valueOf(logicID),Integer.valueOf(backupNum));

	}
	
	public void add(List<SyncPacket> list){
		this._entriesList.addAll(list);
	}
	
	public void clean() throws NotLogicOwnerException{
		_engine._clusterManager.finishSendingSpace(this._targetMember,Integer.valueOf(this._logicID),this._backupNum);
		for (SyncPacket packet : this._entriesList){
			try {
				this._engine.m_JSpaceImpl.cancel(packet.m_UID, packet.m_Classname, packet.m_ObjectType);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
}
