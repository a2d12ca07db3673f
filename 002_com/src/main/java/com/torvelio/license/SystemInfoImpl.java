/*
 * Reads the license key and the member count from a running space engine for the member-limit
 * check in verifySystemInfo.
 */
package com.torvelio.license;

import com.torvelio.core.JSpaceEngine;
import com.torvelio.core.cluster.ClusterPolicy;

/**
 * Basic implementation of {@link ISystemInfo} required by {@link LicenseManagerVerifier}.
 * 
 */
public class SystemInfoImpl implements ISystemInfo
{
	private JSpaceEngine	engine;

	public SystemInfoImpl(JSpaceEngine engine)
	{
		this.engine = engine;
	}

	public String getLicenseKey()
	{
		return engine.m_JSpaceImpl.getLicenseKey();
	}

	public int getMembersNumber()
	{
		final ClusterPolicy clusterPolicy = engine.getClusterPolicy();
		if (clusterPolicy == null)
		{
			// no cluster policy - a single member
			return 1;
		}
		// Counts every member listed in the cluster policy, so the limit applies to the whole
		// cluster rather than to this process alone.
		return clusterPolicy.m_AllClusterMemberList.size();
	}
}
