/*
 * Static lookup helpers that turn space URLs and cluster policies into space proxies or Jini
 * service items. Lookups for jini: build attribute templates (container, name, host, state) and
 * query GS.getServiceFinder(), while rmi: and java: lookups resolve through SpaceFinder and check
 * state through the space's remote admin. The members of a cluster policy's fail-over,
 * load-balancing and replication groups are merged into ClusterMemberInfo sets and then resolved,
 * either by a cluster-name lookup or one member URL at a time. A negative searchedSpaceState means
 * any state throughout.
 */
package com.mileren.admin.cli;

import com.torvelio.core.IJSpace;
import com.torvelio.core.NoSuchNameException;
import com.torvelio.core.admin.IRemoteJSpaceAdmin;
import com.torvelio.core.client.FinderException;
import com.torvelio.core.client.IDirectSpaceProxy;
import com.torvelio.core.client.SpaceFinder;
import com.torvelio.core.client.SpaceURL;
import com.torvelio.core.client.SpaceURLParser;
import com.torvelio.core.cluster.ClusterPolicy;
import com.torvelio.core.cluster.FailOverPolicy;
import com.torvelio.core.cluster.LoadBalancingPolicy;
import com.torvelio.core.cluster.ReplicationPolicy;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.lookup.entry.ClusterName;
import com.torvelio.lookup.entry.ContainerName;
import com.torvelio.lookup.entry.HostName;
import com.torvelio.lookup.entry.State;
import com.torvelio.tools.cluster.ClusterMemberInfo;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceItem;
import net.jini.lookup.entry.Name;

public class CLIFinder
{
	public static final Logger _logger = Logger.getLogger("com.mileren.admin");

	/**
	 * Retrieves a remote reference from a given SpaceURL.
	 * 
	 * @param spaceURL
	 *            Whose protocol can be "jini:" or "rmi:". When "jini:" is used, returned
	 *            proxy can be either Container or Space. When "rmi:" is used, returned proxy can
	 *            only be Space.
	 * @param searchedSpaceState
	 *            required space state, or a negative value for any state
	 * @return the first matching service proxy, or null if no matching remote reference
	 *         can be found.
	 */
	public static Object find(SpaceURL spaceURL, int searchedSpaceState ) throws java.rmi.RemoteException,
			FinderException
	{
		String protocol = spaceURL.getProtocol();

		if (protocol.equals("jini:"))
		{
			String spaceName = spaceURL.getSpaceName();
			// Without a space name the URL names a container, so container services are looked up
			// instead.
			if (spaceName != null)
			{
				ServiceItem[] serviceItems = CLIFinder.findSpacesByJini(spaceURL.getContainerName(),
						spaceName, spaceURL.getHost(), searchedSpaceState);

				if (serviceItems == null || serviceItems.length == 0)
					return null;

				// When several spaces match, only the first item's proxy is returned.
				return serviceItems[0].service; // IJSpace
			}

			ServiceItem[] serviceItems = findContainerServices(spaceURL);
			if (serviceItems == null)
				return null;

			return serviceItems[0].service; // java.rmi.Remote
		}

		else if (protocol.equals("rmi:") || protocol.equals("java:"))
		{
			Object spaceProxy = com.torvelio.core.client.SpaceFinder.find(spaceURL);
			// The state is checked only for IJSpace proxies and a non-negative state; a space in
			// another state is reported as not found by returning null.
			if ((spaceProxy instanceof IJSpace)  &&  searchedSpaceState >= 0 &&
					((IRemoteJSpaceAdmin) ((IDirectSpaceProxy)spaceProxy).getRemoteJSpace()).getState() != searchedSpaceState)
					spaceProxy = null;
			return spaceProxy;
		}

		// Any other protocol finds nothing.
		return null;
	}

	public static ServiceItem[] findAllSpaceServices()
	{
		// Null templates put no attribute constraint on the lookup, so spaces in every state are
		// returned.
		return GS.getServiceFinder().findSpaces(null, null);
	}

	public static ServiceItem[] findSpaceServices(int searchedSpaceState)
	{
		Entry[] attributeSetTemplates = null;
		// The State template is added only for a non-negative state; otherwise the templates stay
		// null and state is not filtered.
		if (searchedSpaceState >= 0)
		{
			attributeSetTemplates = new Entry[1];
			attributeSetTemplates[0] = new State(searchedSpaceState);
		}
		return GS.getServiceFinder().findSpaces(null, attributeSetTemplates);
	}

	public static ServiceItem[] findSpaceServices(String url,int searchedSpaceState) throws RemoteException,
			FinderException
	{
		ServiceItem[] serviceItems = null;
		SpaceURL spaceURL =null;
		try {
			// A malformed URL is reported as a FinderException carrying the parse error's text.
			spaceURL = SpaceURLParser.parseURL(url);
		} catch (MalformedURLException e) {
			throw new FinderException( e.toString() );
		}

		String protocol = spaceURL.getProtocol();

		if (protocol.equals("jini:"))
		{
			String containerName = spaceURL.getContainerName();
			String spaceName = spaceURL.getSpaceName();
			String host = spaceURL.getHost();
			serviceItems = CLIFinder.findSpacesByJini(containerName, spaceName, host,searchedSpaceState);
			// For jini: an empty result prints a notice and returns null rather than an empty
			// array.
			if (serviceItems.length == 0)
			{
				System.out.println("Space '"+spaceName+"' under container '"+containerName+"' that running on host '"+host+"' was not found.");
				return null;
			}
			return serviceItems;
		}

		else if (protocol.equals("rmi:"))
		{
			// Unlike find, this branch does not handle java:, which falls through and returns
			// null.
			IJSpace spaceProxy = (IJSpace) com.torvelio.core.client.SpaceFinder.find(url);
			// The proxy is wrapped in a one-element array only when it exists and is either
			// unfiltered by state or in the searched state; otherwise null is returned.
			if ((spaceProxy != null) &&  
				(searchedSpaceState < 0 ||
				( ((searchedSpaceState >= 0)  && (((IRemoteJSpaceAdmin) ((IDirectSpaceProxy)spaceProxy).getRemoteJSpace()).getState() == searchedSpaceState)))))
			{
				// A null name makes createSpaceServiceItem use the proxy's own name.
				ServiceItem item = CLIFinder.createSpaceServiceItem(spaceProxy,null);
				serviceItems = new ServiceItem[1];
				serviceItems[0] = item;
			}
		}		

		return serviceItems;

	}
	
	/**
	 * Each criterion is added only when it is non-empty and not "*", so either acts as a wildcard.
	 * For example, container "c1", space "*", host "localhost:4160" and state -1 give the two
	 * templates ContainerName("c1") and HostName(this machine's name).
	 */
	public static ServiceItem[] findSpacesByJini( String containerName,String spaceName,String host,int searchedSpaceState )
	{
		List attributeSetTemplatesList = new ArrayList(3);

		if( !JSpaceUtilities.isEmpty(containerName) && !"*".equals(containerName) )
			attributeSetTemplatesList.add(new ContainerName(containerName));
				
		if( !JSpaceUtilities.isEmpty(spaceName) && !"*".equals(spaceName) )
			attributeSetTemplatesList.add(new Name(spaceName));

		if( !JSpaceUtilities.isEmpty(host) && !"*".equals(host) )
			attributeSetTemplatesList.add(new HostName(registeredHostName(host)));
		
		if (searchedSpaceState >= 0)
			attributeSetTemplatesList.add(new State(searchedSpaceState));
		
		// An empty list yields an empty array, which puts no attribute constraint on the space
		// lookup.
		Entry[] attributeSetTemplates = (Entry[]) attributeSetTemplatesList.toArray( new Entry[0] );

		return GS.getServiceFinder().findSpaces(null, attributeSetTemplates);
	}

	/**
	 * @return the HostName a container and its spaces register on the URL's host ("host" or
	 *         "host:port"): this machine's name for a loopback host such as localhost
	 */
	private static String registeredHostName(String host)
	{
		// The port is dropped first: "localhost:4160" becomes "localhost", which resolves to
		// loopback and so is replaced by the local host name.
		int colon = host.indexOf(':');
		String name = colon == -1 ? host : host.substring(0, colon);
		try
		{
			if (InetAddress.getByName(name).isLoopbackAddress())
				return InetAddress.getLocalHost().getHostName();
		}
		catch (UnknownHostException e)
		{
			// not a host this machine resolves: looked up as given
		}
		// Returned without its port, whether or not it resolves.
		return name;
	}

	/**
	 * The container is matched through a Name entry, not ContainerName, and the general find is
	 * used rather than findSpaces. An empty result prints a notice and returns null, which find
	 * checks for.
	 */
	private static ServiceItem[] findContainerServices(SpaceURL spaceURL)
		throws FinderException
	{
		String containerName = spaceURL.getContainerName();
		String host = spaceURL.getHost();

		List attributeSetTemplatesList = new ArrayList(2);

		if( !JSpaceUtilities.isEmpty(containerName) && !"*".equals(containerName) )
			attributeSetTemplatesList.add(new Name(containerName));

		if( !JSpaceUtilities.isEmpty(host) && !"*".equals(host) )
			attributeSetTemplatesList.add(new HostName(registeredHostName(host)));
		Entry[] attributeSetTemplates = (Entry[]) attributeSetTemplatesList.toArray( new Entry[0] );

		ServiceItem[] serviceItems = GS.getServiceFinder().find(null, attributeSetTemplates);

		if (serviceItems.length == 0)
		{
			System.out.println("Container '"+containerName+"' running on host '"+host+"' was not found.");
			return null;
		}

		return serviceItems;
	}

	/**
	 * The protocol is taken from whichever member the set iterates first, and all members are
	 * treated alike; an empty member set defaults to jini:. Any other protocol returns null.
	 */
	public static ServiceItem[] findClusterMembers( ClusterPolicy clusterPolicy, int searchedSpaceState )
	{
		Set clusterMembersInfo = getClusterMembersInfo(clusterPolicy);
		Iterator iterator = clusterMembersInfo.iterator();
		String containerProtocol = "jini:";
		if (iterator.hasNext())
			containerProtocol = ((ClusterMemberInfo) iterator.next()).memberURL.getProtocol();

		ServiceItem[] membersSpaceItems = null;
		if (containerProtocol.equals("jini:"))
		{
			String clusterMembersName = clusterPolicy.m_ClusterName;
			ClusterName clusterName = new ClusterName(clusterMembersName); 
			
			// The array holds one entry for any state and two when a State filter is added.
			Entry[] attrSetTemplates = new Entry[ searchedSpaceState < 0 ? 1:2 ];
			attrSetTemplates[0]=clusterName;
			if (searchedSpaceState >= 0)
				attrSetTemplates[1]= new State(searchedSpaceState);
			
			membersSpaceItems = GS.getServiceFinder().findSpaces(null, attrSetTemplates);
		}
		else if (containerProtocol.equals("rmi:") || containerProtocol.equals("java:"))
		{
			iterator = clusterMembersInfo.iterator();
			List spaceItems = new ArrayList(clusterMembersInfo.size());
			while (iterator.hasNext())
			{
				// Each member is resolved on its own; a lookup failure, including a proxy that is
				// not an IJSpace and fails the cast, is printed and logged, and the loop goes on
				// with the next member.
				SpaceURL url = memberSpaceURL(((ClusterMemberInfo) iterator.next()).memberURL);
				try
				{
					IJSpace proxy = (IJSpace) com.torvelio.core.client.SpaceFinder.find(url);
					// A member in another state is skipped outright, unlike
					// getClusterMembersSpaceProxies, which records it with a null proxy.
					if (searchedSpaceState >= 0 &&
						((IRemoteJSpaceAdmin) ((IDirectSpaceProxy)proxy).getRemoteJSpace()).getState() != searchedSpaceState)
						continue;					
					spaceItems.add(createSpaceServiceItem(proxy,null));
					
				}
				catch (Exception e)
				{
					System.out.println("Failed to find space cluster member:" + url);
					_logger.log(Level.SEVERE, e.toString(), e);
				}
			}

			membersSpaceItems = (ServiceItem[]) spaceItems.toArray(new ServiceItem[0]);
		}
		return membersSpaceItems;
	}

	/**
	 * Unlike findClusterMembers, this resolves every member by URL whatever its protocol, and a
	 * RemoteException or FinderException from any member aborts the whole map.
	 */
	public static Map getClusterMembersSpaceProxies( ClusterPolicy clusterPolicy, int searchedSpaceState )
		throws RemoteException, FinderException, NoSuchNameException
	{
		Set clusterMembersInfo = getClusterMembersInfo(clusterPolicy);
		int size = clusterMembersInfo.size();
		Map clusterMembersSpacePrxies = new HashMap(size);
		Iterator iterator = clusterMembersInfo.iterator();
		while (iterator.hasNext())
		{
			ClusterMemberInfo memberInfo = (ClusterMemberInfo) iterator.next();
			// Only a member in the searched state is matched; a member not found or in another
			// state is stored with a null proxy. A later member with the same name overwrites an
			// earlier one.
			IJSpace spaceProxy = (IJSpace) find(memberSpaceURL(memberInfo.memberURL),searchedSpaceState);
			clusterMembersSpacePrxies.put(memberInfo.memberName, spaceProxy);
		}
		return clusterMembersSpacePrxies;
	}

	/**
	 * The URL of a member's own space: a java: member URL of a cluster schema (another JVM's
	 * embedded member) without its cluster attribute, which would give the clustered proxy.
	 */
	private static SpaceURL memberSpaceURL(SpaceURL memberURL)
	{
		if (!memberURL.isEmbeddedProtocol() || memberURL.getClusterSchema() == null)
			return memberURL;
		// The attribute is removed from a clone, so the member URL held by the cluster policy
		// keeps its cluster schema.
		SpaceURL url = (SpaceURL) memberURL.clone();
		url.remove(SpaceURL.CLUSTER_SCHEMA);
		return url;
	}

	/**
	 * The result is the union of the three groups' members; a policy that is null contributes
	 * nothing.
	 */
	public static Set getClusterMembersInfo( ClusterPolicy clusterPolicy )
	{
		Set clusterMembersInfo = new HashSet();

		FailOverPolicy failOverPolicy = clusterPolicy.m_FailOverPolicy;
		LoadBalancingPolicy loadBalancingPolicy = clusterPolicy.m_LoadBalancingPolicy;
		ReplicationPolicy replicationPolicy = clusterPolicy.m_ReplicationPolicy;

        Set failOverMembersInfo = null;
        Set loadBalancingMembersInfo = null;
        Set replicationMembersInfo = null;
		if (failOverPolicy != null)
		{
			failOverMembersInfo = toMemberInfos(failOverPolicy.failOverGroupMembersURLs,
					failOverPolicy.failOverGroupMembersNames);
			clusterMembersInfo.addAll(failOverMembersInfo);
		}

		if (loadBalancingPolicy != null)
		{
			loadBalancingMembersInfo = toMemberInfos(loadBalancingPolicy.loadBalanceGroupMembersURLs,
					loadBalancingPolicy.loadBalanceGroupMembersNames);
			clusterMembersInfo.addAll(loadBalancingMembersInfo);
		}

		if (replicationPolicy != null)
		{
			replicationMembersInfo = toMemberInfos(replicationPolicy.m_ReplicationGroupMembersURLs,
					replicationPolicy.m_ReplicationGroupMembersNames);
			clusterMembersInfo.addAll(replicationMembersInfo);
		}

		return clusterMembersInfo;
	}

	/**
	 * Pairs the i-th URL with the i-th name, so the name list must be at least as long as the URL
	 * list or get throws IndexOutOfBoundsException; a null URL list gives an empty set.
	 */
	private static Set toMemberInfos(List url, List names)
	{
		if (url == null)
			return new HashSet(1);

		Set clusterMemberInfo = new HashSet(url.size());
		int i = 0;
		int urlSize = url.size();
		while (i < urlSize)
		{
			SpaceURL spaceURL = (SpaceURL) url.get(i);
			String containerName = (String) names.get(i);
			ClusterMemberInfo memberInfo = new ClusterMemberInfo(containerName, spaceURL, null,
					null, null, false);
			clusterMemberInfo.add(memberInfo);
			i++;
		}
		return clusterMemberInfo;
	}

	/**
	 * The item has a null service ID and a single Name attribute, taken from the proxy when no
	 * name is given.
	 */
	public static ServiceItem createSpaceServiceItem(IJSpace proxy,String name)
	{
		if(name == null )
			name = proxy.getName();
		
		Entry[] attrSetTemplates = new Entry[1];
		attrSetTemplates[0] = new Name(name);

		return new ServiceItem(null, proxy, attrSetTemplates);
	}
}
