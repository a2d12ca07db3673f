/*
 * Prints the configuration of one or more spaces, fetched from each space's remote admin, to
 * standard output and to the log at INFO level. Targets are resolved like the other space
 * commands: interactive selection with no url, a choice among a container's spaces, cluster
 * members, or the single space at the URL. Per-space failures inside the loops are reported and
 * skipped. Other failures print a general message and are logged.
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
import java.util.logging.Logger;

public class SpaceConfiguration extends AbstractSpaceCommand {
	private OptionHandler optionHandler;
	public static final String OPERATION_NAME = "config";
	/**
	 * Within this class, _logger refers to this field, which logs under the admin logger name.
	 */
	public static final Logger _logger = Logger.getLogger("com.mileren.admin");
	public static final String YES_OPTION = "Yes";
	public static final String NO_OPTION = "No";
	
	public SpaceConfiguration() {
		// Accepted options: help, url, and c/cluster to print every cluster member's configuration
		// without prompting.
		String [] optionNames = {"h", "help", "url", "c", "cluster"};
		optionHandler = new OptionHandler(Formatter.fromArray(optionNames));
		this.operationName = OPERATION_NAME;
		this.searchedSpaceState = -1;
	}
    
    public String getUsage() {
    	StringBuffer usage = getBasicUsage();
    	return usage.toString();
    }
    
    public String process(String line, BufferedReader reader) {
        try {
        	Map options = optionHandler.getOptions(line);
        	if(options.containsKey("h") || options.containsKey("help"))
        		return getUsage();
        	if(!options.containsKey("url")) {
        		printSpacesConfig(getSelectedSpaceProxies(reader));
        		return "";
        	}
        	
        	String url = (String)options.get("url");
        	
			if(JSpaceUtilities.isEmpty(url, true)) {
				CLIUtilities.printMissingValueMessage("url");
				return "";
			}
			IJSpace origSpace = null;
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
			if(space instanceof IJSpaceContainer) {
				SpaceURL spaceURL = SpaceURLParser.parseURL(url);
				IJSpace[] spacesList = getContainerSpaces((IJSpaceContainer)space, spaceURL.getProtocol());
				IJSpace[] selectedSpaces = getSelectedFromListSpaceProxies(spacesList, reader);
				printSpacesConfig(selectedSpaces);
				return "";
			}
			else if (space instanceof IJSpace)
				origSpace =  (IJSpace)space;

			
			String name = origSpace.getName();
			// The start message is printed before the cluster check, so it appears even when
			// member configurations follow instead of this space's own.
			System.out.println("Started to print <" + name + "> space configuration..." );
			
			ClusterPolicy cp = getClusterPolicy(origSpace);
			// For a clustered space the members are printed rather than the space itself: all of
			// them with c/cluster, otherwise those the user selects.
			if(cp != null){
				if(options.containsKey("c") || options.containsKey("cluster")) {
					System.out.println("Attempting to receive cluster members...");
					printClusterConfig(cp);
					return "";
				}
				
				IJSpace[] clusterMembers = getAllClusterMembers(cp, reader);
				if(clusterMembers == null)
					return "No cluster members found.";
				
				printSpacesConfig(clusterMembers);
				return "";
			}
			printConfig(origSpace);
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
			System.out.println("Failed to print configuration." );
			_logger.log(Level.SEVERE, e.toString(), e);
			return "";
		}
    }
    
    /**
     * Prints each member from the finder's map, keyed by URL, and a null proxy gets a wrong-member
     * message. The finally block advances the counter in every case, so the position shown as i+1
     * of size stays in step with the iteration.
     */
    private void printClusterConfig(ClusterPolicy cp) throws RemoteException, FinderException, NoSuchNameException {
		Map clusterSpaces = CLIFinder.getClusterMembersSpaceProxies(cp);
		Set entries = clusterSpaces.entrySet();
		int size = clusterSpaces.size();
		System.out.println("There are " + size + " cluster space configurations to be printed.");
		int i = 0;
		for (Iterator iter = entries.iterator(); iter.hasNext();) {
			Map.Entry entry = (Map.Entry) iter.next();
			IJSpace space = (IJSpace)entry.getValue();
			String url = (String) entry.getKey();
			try {
				if(space == null) {
					CLIUtilities.printWrongClusterMemberMessage(url);
				}
				else {
					System.out.println(" " + operationName + " of <" + url + "> cluster member (" + (i+1) + " of " + size + "): ");
					printConfig(space);
				}
			}
			catch (Exception e) {
				System.out.println("Failed to print configuration of \"" + url + "\" member");
				_logger.log(Level.SEVERE, e.toString(), e);
			} 
			finally{
				i++;
			}
		}
	}
    
	/**
	 * A null array prints nothing. A failure on one space prints a generic message and moves on to
	 * the next.
	 */
	private void printSpacesConfig(IJSpace[] spaces) {
		if(spaces != null) {
			int size = spaces.length;
			for (int i = 0; i < size; i++) {
				try {
					printConfig(spaces[i]);
				} catch (Exception e) {
					System.out.println("Failed to print configuration of spaces list" );
					_logger.log(Level.SEVERE, e.toString(), e);
				}
			}
		}
	}
    
	private void printConfig(IJSpace space) throws Exception {
	    	// The text from getConfig's toString is both printed and logged at INFO. Any remote or
	    	// cast failure propagates to the caller's catch.
	    	String config = ((IRemoteJSpaceAdmin)space.getAdmin()).getConfig().toString();
	    	System.out.println(config);
	    	_logger.log(Level.INFO, config);
	    }


}
