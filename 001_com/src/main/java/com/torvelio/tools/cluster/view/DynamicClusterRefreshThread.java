/*
 * Background poller for dynamic clusters. Callers register a clustered proxy per cluster name;
 * every five seconds run copies that registry, pings every member of each proxy's cluster policy
 * and posts the answering members to the browser on the Swing event thread. Registration and the
 * copy both lock the proxy map, so clusters may be added or cleared from any thread while a round
 * runs. A failure for one cluster is logged at FINE and does not stop the others.
 */
package com.torvelio.tools.cluster.view;

import com.torvelio.core.IRemoteJSpace;
import com.torvelio.core.client.SpaceURL;
import com.torvelio.core.cluster.ClusterPolicy;
import com.torvelio.core.cluster.JSpaceClusteredProxy;
import com.torvelio.core.cluster.dynamic.IMemberData;
import com.torvelio.core.cluster.dynamic.MemberDataImpl;
import com.torvelio.tools.spacebrowser.SpaceBrowser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * Periodically finds the live members of each dynamic cluster the browser shows (the members of
 * the cluster policy whose space answers a ping through the clustered proxy) and hands them to
 * SpaceBrowser.updateDynamicClusterMembers.
 */
public class DynamicClusterRefreshThread extends Thread
{
	private static final long REFRESH_INTERVAL = 5000;
	private static Logger _logger = Logger.getLogger("com.mileren.ui.cluster.view");

	private final SpaceBrowser _spaceBrowser;
	/** cluster name -> JSpaceClusteredProxy */
	private final Map _proxies = new HashMap();

	public DynamicClusterRefreshThread(SpaceBrowser spaceBrowser)
	{
		super("DynamicClusterRefreshThread");
		// Daemon, so this endless loop never keeps the application alive.
		setDaemon(true);
		_spaceBrowser = spaceBrowser;
	}

	public void addDynamicClusteredProxy(String clusterName, JSpaceClusteredProxy proxy)
	{
		synchronized (_proxies)
		{
			// A second proxy registered under the same cluster name replaces the first.
			_proxies.put(clusterName, proxy);
		}
	}

	public void clearDynamicClusteredProxy(String clusterName)
	{
		synchronized (_proxies)
		{
			_proxies.remove(clusterName);
		}
	}

	public void run()
	{
		while (true)
		{
			try
			{
				// Sleeps before each round, so the first refresh comes five seconds after start;
				// an interrupt ends the thread.
				Thread.sleep(REFRESH_INTERVAL);
			}
			catch (InterruptedException e)
			{
				return;
			}
			Map proxies;
			synchronized (_proxies)
			{
				// Copying under the lock keeps the slow pings outside it, so registration never
				// waits for a round.
				proxies = new HashMap(_proxies);
			}
			for (Iterator it = proxies.entrySet().iterator(); it.hasNext();)
			{
				Map.Entry entry = (Map.Entry) it.next();
				final String clusterName = (String) entry.getKey();
				try
				{
					final List liveMembers = getLiveMembers((JSpaceClusteredProxy) entry.getValue());
					// Swing components must only be touched on the event thread, so the list is
					// handed over there; clusterName and liveMembers are final so that the
					// anonymous class can use them.
					SwingUtilities.invokeLater(new Runnable() {
						public void run()
						{
							_spaceBrowser.updateDynamicClusterMembers(clusterName, liveMembers);
						}
					});
				}
				catch (Exception e)
				{
					if (_logger.isLoggable(Level.FINE))
						_logger.log(Level.FINE, "Failed to refresh dynamic cluster " + clusterName, e);
				}
			}
		}
	}

	/** @return IMemberData of each member of the proxy's cluster whose space answers a ping */
	private List getLiveMembers(JSpaceClusteredProxy proxy)
	{
		// Gives an empty list when the proxy has no policy or member list. A member with no target
		// proxy, or whose ping throws, is left out; each answering member is wrapped together with
		// its URL from getMemberURL, which may be null.
		List live = new ArrayList();
		ClusterPolicy policy = proxy.getClusterPolicy();
		if (policy == null || policy.m_AllClusterMemberList == null)
			return live;
		for (Iterator it = policy.m_AllClusterMemberList.iterator(); it.hasNext();)
		{
			String memberName = (String) it.next();
			IRemoteJSpace space = proxy.getTargetSpaceProxyByMemberName(memberName);
			if (space == null)
				continue;
			try
			{
				space.ping();
			}
			catch (Exception e)
			{
				continue;
			}
			live.add(new MemberDataImpl(memberName, getMemberURL(policy, memberName), false, null));
		}
		return live;
	}

	private static SpaceURL getMemberURL(ClusterPolicy policy, String memberName)
	{
		if (policy.m_ReplicationPolicy == null || policy.m_ReplicationPolicy.m_ReplicationGroupMembersNames == null
				|| policy.m_ReplicationPolicy.m_ReplicationGroupMembersURLs == null)
			return null;
		// Names and URLs are parallel lists, so a member at position 2 of the names gets the URL
		// at position 2; a name outside the replication group gives null.
		int index = policy.m_ReplicationPolicy.m_ReplicationGroupMembersNames.indexOf(memberName);
		return index < 0 ? null : policy.m_ReplicationPolicy.m_ReplicationGroupMembersURLs.get(index);
	}
}
