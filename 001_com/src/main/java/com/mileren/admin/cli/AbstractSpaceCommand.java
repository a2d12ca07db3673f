/*
 * Shared base for space admin commands: finds space proxies through CLIFinder, filtered by the
 * searchedSpaceState field, and lets the user pick among the services it discovers.
 * getSelectedSpaceProxies and getAllClusterMembers pass the discovered service items to
 * getSelectedFromListSpaceProxies, which prompts on a reader and keeps only IJSpace proxies. find
 * parses a URL before resolving it, and getContainerSpaces lists a container's spaces by rmi: or
 * jini:. Set operationName and searchedSpaceState before calling these methods, since the usage
 * text, the prompt and every lookup read them.
 */
package com.mileren.admin.cli;

import com.torvelio.core.IJSpace;
import com.torvelio.core.IJSpaceContainer;
import com.torvelio.core.NoSuchNameException;
import com.torvelio.core.admin.IJSpaceContainerAdmin;
import com.torvelio.core.admin.IRemoteJSpaceAdmin;
import com.torvelio.core.client.FinderException;
import com.torvelio.core.client.IDirectSpaceProxy;
import com.torvelio.core.client.SpaceURL;
import com.torvelio.core.client.SpaceURLParser;
import com.torvelio.core.cluster.ClusterPolicy;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.lookup.ServiceItem;

public abstract class AbstractSpaceCommand implements GS.OptionHandler , Constants
{
	/**
	 * Appears in the usage text and the selection prompt; if it is never set, string concatenation
	 * prints "null" in both.
	 */
	public String operationName;

	/**
	 * The letter offered in the selection prompt built by buildSelectionPrompt for cancelling.
	 */
	public static final String CANCEL_OPTION = "c";
	public static final String YES_OPTION = "y";
	public static final String NO_OPTION = "n";

	public static final Logger _logger = Logger.getLogger("com.mileren.admin");

	/**
	 * A negative value means any state, otherwise only spaces whose state equals it are kept; as
	 * an int field it defaults to 0, so lookups filter for state 0 until it is set.
	 */
	public int searchedSpaceState;
	
	/**
	 * Maps member name to the admin of that member's proxy. Members whose proxy is null (not found
	 * or in another state) are left out, so the map can hold fewer entries than the cluster has
	 * members.
	 */
	public Map getClusterMembersAdminSpaces(ClusterPolicy clusterPolicy)
		throws RemoteException, FinderException, NoSuchNameException
	{
		Map spaces = CLIFinder.getClusterMembersSpaceProxies(clusterPolicy, searchedSpaceState);
		Map admins = new HashMap(spaces.size());
		for (Iterator iter = spaces.entrySet().iterator(); iter.hasNext(); )
		{
			Map.Entry entry = (Map.Entry) iter.next();
			if (entry.getValue() != null)
				admins.put((String) entry.getKey(), (IRemoteJSpaceAdmin) ((IJSpace) entry.getValue()).getAdmin());
		}

		return admins;
	}

	public StringBuffer getBasicUsage()
	{
		StringBuffer usage = new StringBuffer();
		usage.append("\n*****************************************************\n");
		usage.append("Usage: space "+operationName+"[options]\n");
		usage.append("options:\n");
		usage.append("\t-h/-help    prints help\n");
		usage.append("\t-url    space url\n");
		usage.append("\t-c/-cluster    cluster operation\n");
		return usage;
	}

	/** 
	 * Searches, chooses, and returns the selected JSpace proxies
	 * 
	 * @return the selected JSpace proxies
	 * */
	public IJSpace[] getSelectedSpaceProxies(BufferedReader in)
	{
		ServiceItem[] foundItems = CLIFinder.findSpaceServices(searchedSpaceState);

		return getSelectedFromListSpaceProxies(foundItems,in);
	
	}
	
	public IJSpace[] getAllClusterMembers(ClusterPolicy clusterPolicy,BufferedReader in)
	{

		ServiceItem[] foundItems = CLIFinder.findClusterMembers(clusterPolicy,searchedSpaceState);

		return getSelectedFromListSpaceProxies(foundItems,in);
	
	}
	
	
	public IJSpace[] getSelectedFromListSpaceProxies(ServiceItem[] foundItems,BufferedReader in)
	{
		
		
		// Nothing found prints a notice and returns null, the same result a cancelled or empty
		// selection gives, so callers must check for null; a null array here would throw
		// NullPointerException.
		if (foundItems.length == 0)
		{
			System.out.println("No space instances discovered\n");
			return null;
		}

		// With no reader given, the choice is read from standard input.
		if ( in == null) {
			in = new BufferedReader(new InputStreamReader(System.in));
		}

		ServiceItem[] selectedItems = Formatter.selectItems(foundItems, buildSelectionPrompt(operationName), in);
		if (selectedItems == null || selectedItems.length == 0)
			return null;

		// Every item reaches this loop only after a non-empty selection.
		int len = selectedItems.length;
		List selectedSpaceProxies = new LinkedList();
		for (int i = 0; i < len; i++)
		{
			Object proxy = selectedItems[i].service;
			// Non-space services such as containers are skipped silently, so the array returned
			// can be empty even though items were selected.
			if (proxy instanceof IJSpace)
				selectedSpaceProxies.add(proxy);
		}

		return (IJSpace[]) selectedSpaceProxies.toArray(new IJSpace[selectedSpaceProxies.size()]);

	
	}
	
	/**
	 * A malformed URL prints a message, is logged and yields null without throwing; a
	 * FinderException is printed, logged and rethrown, and a RemoteException propagates unchanged.
	 */
	public Object find(String url)
		throws RemoteException, FinderException
	{
		Object foundObject = null;
		try
		{
			SpaceURL spaceURL = SpaceURLParser.parseURL(url);
			foundObject = CLIFinder.find(spaceURL,searchedSpaceState);
		}
		catch (MalformedURLException mue)
		{
			CLIUtilities.printWrongServiceURLMessage(url);
			if(_logger.isLoggable(Level.SEVERE))
				_logger.log(Level.SEVERE, mue.toString(), mue);
		}
		catch (FinderException fe)
		{
			CLIUtilities.printWrongServiceURLMessage(url);
			if(_logger.isLoggable(Level.SEVERE))
				_logger.log(Level.SEVERE, fe.toString(), fe);
			throw fe;
		}

		return foundObject;
	}

	private String buildSelectionPrompt(String action)
	{
		// For example, with action "clean" the prompt reads: Enter a comma-separated list to clean
		// or "c" to cancel :
		return "Enter a comma-separated list to " +
				action +
				" or \"" + CANCEL_OPTION + "\" to cancel : ";
	}

	public ClusterPolicy getClusterPolicy( IJSpace spaceProxy) throws RemoteException
	{
		IRemoteJSpaceAdmin spaceAdmin = (IRemoteJSpaceAdmin) spaceProxy.getAdmin();
		return spaceAdmin.getClusterPolicy();
	}

	/**
	 * The protocol must carry its colon and be non-null: "rmi:" asks the container for each of its
	 * spaces, "jini:" queries the lookup by container name and configured host, and anything else,
	 * such as "rmi", returns null.
	 */
	public ServiceItem[] getContainerSpaces( IJSpaceContainer container, String protocol) throws RemoteException, NoSuchNameException
	{
		if (protocol.equals("rmi:"))
		{
			String[] spaceNames = container.getSpaceNames();
			List spaceItems = new ArrayList(spaceNames.length);
	
			for (int i = 0; i < spaceNames.length; i++)
			{
				String spaceName = spaceNames[i];
				IJSpace proxy = container.getSpace(spaceName, false);
				// A negative state skips the remote getState call, so every named space is kept.
				if (searchedSpaceState < 0 || // Lookup unknown state
					((IRemoteJSpaceAdmin) ((IDirectSpaceProxy)proxy).getRemoteJSpace()).getState() == searchedSpaceState)	
					spaceItems.add(CLIFinder.createSpaceServiceItem(proxy,spaceName));
			}
	
			return (ServiceItem[]) spaceItems.toArray(new ServiceItem[spaceItems.size()]);
		}
		else if (protocol.equals("jini:"))
		{
			// A null space name adds no name criterion, so all spaces of the container on that
			// host that match the state are returned.
			return CLIFinder.findSpacesByJini(container.getName(), null, ((IJSpaceContainerAdmin) container).getConfig().containerHostName, searchedSpaceState);
		}
		return null;
	}
}
