/*
 * Restarts spaces through their remote admin interface. process resolves the targets like the
 * other space commands: spaces picked interactively when no url is given, spaces chosen from a
 * container, all or chosen members of a clustered space, or the single space at the URL. Each
 * target's admin restart is called in turn. In the loops a failure is printed as fail and logged,
 * and the next target is tried.
 */
package com.mileren.admin.cli;

import com.torvelio.core.IJSpace;
import com.torvelio.core.IJSpaceContainer;
import com.torvelio.core.NoSuchNameException;
import com.torvelio.core.admin.IRemoteJSpaceAdmin;
import com.torvelio.core.client.FinderException;
import com.torvelio.core.client.SpaceURL;
import com.torvelio.core.client.SpaceURLParser;
import com.torvelio.core.cluster.ClusterPolicy;
import com.torvelio.kernel.JSpaceUtilities;

import java.io.BufferedReader;
import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

/**
 * Restart space or spaces using Finder URL or list of spaces
 */
public class RestartSpace extends AbstractSpaceCommand {
	
	private OptionHandler optionHandler;
	public static final String OPERATION_NAME = "restart";
	
	public RestartSpace() {
		// Accepted options: help, url, and c/cluster to restart every cluster member without
		// prompting.
		String [] registeredOptions = {"h", "help", "url", "c", "cluster"};
		optionHandler = new OptionHandler(Formatter.fromArray(registeredOptions));
		this.operationName = OPERATION_NAME;
		this.searchedSpaceState = 1;
	}
	
	public String getUsage() {
		StringBuffer usage = getBasicUsage();
		usage.append("\n*****************************************************\n");
		return usage.toString();
	}

	public String process(String line, BufferedReader reader) {
		try {		
			Map options = optionHandler.getOptions(line);
			
			if(options.containsKey("h") || options.containsKey("help"))
				return getUsage();
			if(!options.containsKey("url")) {
				IJSpace[] spaces = getSelectedSpaceProxies(reader);
				restartSpaces(spaces);
				return "";
			}

			String url = (String)options.get("url");
			
			if(JSpaceUtilities.isEmpty(url, true)) {
				CLIUtilities.printMissingValueMessage("url");
				return "";
			}
		
			Object space = null;
			try {
				space = find(url);
			} catch (FinderException e) {
				return "";
			}
			if(space == null) {
				CLIUtilities.printWrongServiceURLMessage(url);
				return "";
			}
			
			IJSpace origSpace = null;
			// For a container the user picks which of its spaces to restart; a null selection
			// restarts nothing.
			if(space instanceof IJSpaceContainer) {
				SpaceURL spaceURL = SpaceURLParser.parseURL(url);
				IJSpace[] spacesList = getContainerSpaces((IJSpaceContainer)space, spaceURL.getProtocol());
				IJSpace[] selectedSpaces = getSelectedFromListSpaceProxies(spacesList, reader);
				restartSpaces(selectedSpaces);
				return "";
			}
			else if (space instanceof IJSpace)
				origSpace =  (IJSpace)space;
			
			ClusterPolicy cp = getClusterPolicy(origSpace);
			String name = origSpace.getName();
			
			// Clustered spaces restart through their members: all of them with c/cluster,
			// otherwise the ones the user selects.
			if(cp != null) {
				if(options.containsKey("c") || options.containsKey("cluster")) {
					System.out.println("Attempting to receive cluster members...");
					restartClusterMembers(cp);
					return "";
				}
				
				IJSpace[] activeSpaces = getAllClusterMembers(cp, reader);
				if(activeSpaces == null)
					return "No cluster members found.";
				
				restartSpaces(activeSpaces);
				return "";
			}
			
			// The single-space line is printed without a newline. If the restart throws, the outer
			// catch completes the line with fail and logs the error.
			System.out.print("Restart space <" + name + "> ... ");
			IRemoteJSpaceAdmin admin = (IRemoteJSpaceAdmin)origSpace.getAdmin();
			restartSpace(admin);
			System.out.println(" successful.");
			return "";
		}catch (IllegalArgumentException e) {
			if(e.getMessage() != null)
			   System.out.println(e.getMessage());
			else
				System.out.println(e.toString());
			System.out.println(getUsage());
			return "";
		}
		catch (Exception e) {
			System.out.println(" fail.");
			_logger.log(Level.SEVERE, e.toString(), e);
			return "";
		}
	}
	
	/**
	 * Restarts each member admin from the finder's map, keyed by member URL. Numbering starts at 0
	 * and advances on success and failure alike.
	 */
	private void restartClusterMembers(ClusterPolicy cp) throws RemoteException, FinderException, NoSuchNameException {
		Map activeSpaces = getClusterMembersAdminSpaces(cp);
		Set entries = activeSpaces.entrySet();
		System.out.println("There are " + activeSpaces.size() + " cluster spaces to be restarted.");
		int i = 0;
		for (Iterator iter = entries.iterator(); iter.hasNext();) {
			Map.Entry entry = (Map.Entry) iter.next();
			IRemoteJSpaceAdmin admin = (IRemoteJSpaceAdmin)entry.getValue();
			String url = (String) entry.getKey();
			try {
				System.out.print((i) + " Restart <" + url + "> cluster member... ");
				restartSpace(admin);
				System.out.println(" successful");
				i++;
			} catch (Exception e) {
				System.out.println(" fail");
				_logger.log(Level.SEVERE, e.toString(), e);
				i++;
			}
		}
	}
	
	/**
	 * A null array is ignored. Each space's admin is fetched and restarted separately, so one
	 * failure does not stop the rest.
	 */
	private void restartSpaces(IJSpace[] spaces) {
		if(spaces != null) {
			int size = spaces.length;
			for (int i = 0; i < size; i++) {
				String name = spaces[i].getName();
				System.out.print("Started to restart <" + name + "> space (" + (i+1) + " of " + size + ")...");
				try {
					restartSpace((IRemoteJSpaceAdmin)spaces[i].getAdmin());
					System.out.println(" successful");
				} catch (Exception e) {
					System.out.println(" fail");
					_logger.log(Level.SEVERE, e.toString(), e);
				}
			}
		}
	}
	
	/**
	 * Sends the restart request to the remote admin; a RemoteException propagates to the caller's
	 * catch.
	 */
	private void restartSpace(IRemoteJSpaceAdmin admin) throws RemoteException {
		admin.restart();
	}
}
