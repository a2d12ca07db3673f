package com.torvelio.core.cluster.dynamic;

import com.torvelio.core.cluster.LoadBalanceBroadcastInfo;
import com.torvelio.core.cluster.LoadBalanceImpl;
import com.torvelio.core.IJSpace;
import com.torvelio.core.cluster.BroadcastTarget;
import com.torvelio.core.cluster.ClusterException;
import com.torvelio.core.cluster.ClusterPolicy;
import com.torvelio.core.cluster.JSpaceClusteredProxy;
import com.torvelio.core.cluster.ScatterTarget;
import com.torvelio.core.cluster.dynamic.mapping.LogicSpaceMap;
import com.torvelio.core.cluster.dynamic.mapping.TargetLogicSpaceMap;
import com.torvelio.core.cluster.dynamic.kernel.IDynamicRemoteJSpace;

import java.rmi.RemoteException;

import java.util.concurrent.ConcurrentHashMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Picks a logical member number through the base class (or takes a scatter target's) and maps it
 * to the physical member that currently holds it.
 */
public class DynamicLoadBalanceImpl extends LoadBalanceImpl{
	
	private TargetLogicSpaceMap _logicMap;

	/**
	 * The logic map is a copy of the map of the member space the clustered proxy was found at,
	 * taken before the base init runs on the converted policy. This method always returns null.
	 */
	public List<String> init(ClusterPolicy policy,IJSpace proxy) throws ClusterException {
		try {
			this._logicMap = new TargetLogicSpaceMap(((IDynamicRemoteJSpace) ((JSpaceClusteredProxy) proxy).getRemoteJSpace()).getLogicMap());
		} catch (RemoteException e) {
			throw new ClusterException("Failed to get the logic map of cluster " + policy.m_ClusterName, e);
		}
		super.init(convertToDynamic(policy),proxy);
		return null;
	}
	
	/**
	 * Rewrites the policy in place. Logical members are named "0".."n-1" and their backups
	 * "j_1".."j_k". For example, 2 members with 1 backup give 0, 0_1, 1, 1_1, and a backup-only
	 * list of 0_1, 1_1.
	 */
	private ClusterPolicy convertToDynamic(ClusterPolicy policy) {
		policy.m_AllClusterMemberList = new ArrayList<String>(policy._logicMembers);
		ArrayList<String> totalBackupList = new ArrayList<String>();
		HashMap<String,List<String>> backupMemberNames = new HashMap<String,List<String>>();
		for (int j=0;j<policy._logicMembers;j++){
			String name = Integer.toString(j);
			policy.m_AllClusterMemberList.add(name);
			if (policy.m_FailOverPolicy._numberOfBackups > 0){
				ArrayList<String> backups = new ArrayList<String>();
				for (int i=1;i<=policy.m_FailOverPolicy._numberOfBackups;i++){
					String backupName = name+"_"+i;
					totalBackupList.add(backupName);
					policy.m_AllClusterMemberList.add(backupName);
					backups.add(backupName);
				}
				backupMemberNames.put(name, backups);
			}
		}
		// The load-balance and fail-over groups share this same list instance, and both get empty
		// URL lists.
		policy.m_LoadBalancingPolicy.loadBalanceGroupMembersNames = policy.m_AllClusterMemberList;
		policy.m_LoadBalancingPolicy.loadBalanceGroupMembersURLs = new ArrayList<>();
		policy.m_FailOverPolicy.failOverGroupMembersNames = policy.m_AllClusterMemberList;
		policy.m_FailOverPolicy.failOverGroupMembersURLs = new ArrayList<>();
		policy.m_FailOverPolicy.m_DefaultFOPolicy.m_BackupOnly = totalBackupList;
		policy.m_FailOverPolicy.m_DefaultFOPolicy.m_BackupMemberNames = backupMemberNames;
		return policy;
	}
	
	public Object selectMemberForOperation(int operation, int operationType,
			Object entryObject, String underXtnMemberName,
			ScatterTarget scatterTarget, BroadcastTarget broadcastTarget,
			String nullHashIndexIndicator) {
		
		// a scattered multi-object operation's target is the logical member its objects hash to
		String logic = scatterTarget != null ? scatterTarget.getTargetName()
				: (String) super.selectMemberForOperation(operation, operationType,
				entryObject, underXtnMemberName, scatterTarget, broadcastTarget,
				nullHashIndexIndicator);
		// no member, or the caller's indicator of a template with no routing value, is answered as is
		if (logic == null || logic == nullHashIndexIndicator)
			return logic;
		// The base selection must return a plain decimal name; a backup name such as "0_1" would
		// throw NumberFormatException here.
		int logicID = Integer.parseInt(logic);
		String physcial = this._logicMap.getPhysicalName(logicID);
		
		return new LBMember(logicID,physcial);
	}
	
	/**
	 * Only adds or removes the physical name in the logic map; the standby flag is ignored.
	 */
	public void setMemberAvailability(String memberName, boolean isAvailable,
			boolean isStandBySpace) {
		if (isAvailable)
			this._logicMap.addPhysical(memberName);
		else this._logicMap.removePhysical(memberName);
	}

	public LoadBalanceBroadcastInfo getLoadBalanceBroadcastInfo(int operationType) {
		LoadBalanceBroadcastInfo info = super.getLoadBalanceBroadcastInfo(operationType);
		// Target groups come from the logic map, replacing those set by the base class (none
		// when the operation type is not broadcast).
		if (info != null)
			info.setTargetGroups(this._logicMap.getTargetGroups());
		return info;
	}

	public static class LBMember{
		public LBMember(int logicID,String memeberName){
			this._logicID = logicID;
			this._memeberName = memeberName;
		}
		private final int _logicID; 
		private final String _memeberName;
		public final int getLogicID()
		{
			return this._logicID;
		}
		public final String getMemeberName(){
			return this._memeberName;
		}
		
	}
	
	public final ConcurrentHashMap<String, JSpaceClusteredProxy.LBProxyHolder> setLBproxies(ConcurrentHashMap<String, JSpaceClusteredProxy.LBProxyHolder> lbproxies){
		return this._logicMap.setLBproxies(lbproxies);
	}
	
	public void change(String oldPhysicalName,String newPhysicalName,Integer logicalID,int backupNum){
		this._logicMap.changeMapping(oldPhysicalName, newPhysicalName, logicalID, backupNum);
	}

}
