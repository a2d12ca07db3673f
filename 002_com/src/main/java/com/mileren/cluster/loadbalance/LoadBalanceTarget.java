/*
 * Identifies one cluster member by name and holds its remote space handle. Both values are null
 * until set; LoadBalanceRequest starts with such an empty instance.
 */
package com.mileren.cluster.loadbalance;

import com.torvelio.core.IRemoteJSpace;

/**
 * 
 * Represents space in cluster topology
 *
 */
public class LoadBalanceTarget {
	private IRemoteJSpace _remoteSpace;
	private String memberName;

	public IRemoteJSpace getRemoteSpace() {
		return _remoteSpace;
	}
	public void setRemoteSpace(IRemoteJSpace rj) {
		_remoteSpace = rj;
		
	}
	public String getMemberName() {
		return memberName;
	}
	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}

}
