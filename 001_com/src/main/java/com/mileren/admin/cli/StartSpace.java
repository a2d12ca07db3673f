/*
 * Starts spaces by calling start on each target's IRemoteJSpaceAdmin. Without a url option the
 * targets come from getSelectedSpaceProxies. With a url, find resolves it to a container, whose
 * spaces are offered for selection, or to a single space. A clustered space starts either all
 * members from getClusterMembersAdminSpaces or those from getAllClusterMembers, depending on the
 * c/cluster option. Inside the loops one target's failure is printed and logged and the rest
 * continue. An IllegalArgumentException prints its message and the usage text.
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
import com.torvelio.core.exception.SpaceAlreadyStartedException;
import com.torvelio.core.exception.SpaceAlreadyStoppedException;
import com.torvelio.kernel.JSpaceUtilities;

import java.io.BufferedReader;
import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

public class StartSpace extends AbstractSpaceCommand {
    private OptionHandler optionHandler;
    public static final String OPERATION_NAME = "start";

    /**
     * Sets the accepted option names and assigns operationName and searchedSpaceState before
     * process can run.
     */
    public StartSpace() {
        String[] names = new String[]{"h", "help", "url", "c", "cluster"};
        optionHandler = new OptionHandler(Formatter.fromArray(names));

        operationName = OPERATION_NAME;
        // only spaces in the stopped state are offered for starting
        searchedSpaceState = 0;
    }

    public String getUsage() {
        StringBuffer result = getBasicUsage();
        result.append("\n*****************************************************\n");
        return result.toString();
    }

    public String process(String commandArgs, BufferedReader reader) {
        try {
            Map options = optionHandler.getOptions(commandArgs);
            if (options.containsKey("h") || options.containsKey("help")) {
                return getUsage();
            } else if (!options.containsKey("url")) {
                // With no url option, the targets come from getSelectedSpaceProxies, which is
                // given the reader.
                startSpaces(getSelectedSpaceProxies(reader));
            } else {
                String spaceURLValue = (String) options.get("url");
                if (JSpaceUtilities.isEmpty(spaceURLValue, true)) {
                    CLIUtilities.printMissingValueMessage("url");
                    return "";
                }

                Object foundObj = null;
                try {
                    // A FinderException ends the command with an empty result, and nothing is
                    // printed at this level.
                    foundObj = find(spaceURLValue);
                } catch (FinderException e) {
                    return "";
                }
                if (foundObj == null) {
                    CLIUtilities.printWrongServiceURLMessage(spaceURLValue);
                    return "";
                }

                IJSpace space = null;
                // For a container url, the container's spaces are listed for the url's protocol
                // and the chosen ones are started. The method then returns, skipping the cluster
                // logic below.
                if (foundObj instanceof IJSpaceContainer) {
                    SpaceURL spaceURL = SpaceURLParser.parseURL(spaceURLValue);

                    IJSpace[] spaces = getContainerSpaces((IJSpaceContainer) foundObj, spaceURL.getProtocol());
                    startSpaces(getSelectedFromListSpaceProxies(spaces, reader));
                    return "";
                } else if (foundObj instanceof IJSpace) {
                    space = (IJSpace) foundObj;
                }

                ClusterPolicy clusterPolicy = getClusterPolicy(space);
                String spaceName = space.getName();
                // A non-null policy marks a clustered space. With the c or cluster option every
                // member from getClusterMembersAdminSpaces is started; otherwise the members from
                // getAllClusterMembers are. Without a policy only this space is started.
                if (clusterPolicy != null) {
                    if (options.containsKey("c") || options.containsKey("cluster")) {
                        System.out.println("Attempting to receive cluster members...");
                        startClusterSpaces(clusterPolicy);
                    } else {
                        IJSpace[] clusterSpaceProxies = getAllClusterMembers(clusterPolicy, reader);
                        if (clusterSpaceProxies == null) {
                            String message = "No cluster members found.";
                            // This path returns its message to the caller instead of printing it;
                            // the other paths return an empty string or the usage text.
                            return message;
                        }

                        startSpaces(clusterSpaceProxies);
                    }
                } else {
                    System.out.print("Start <" + spaceName + "> space ... ");
                    startSpace((IRemoteJSpaceAdmin) space.getAdmin());
                    System.out.println(" successful.");
                }
            }
        } catch (IllegalArgumentException e) {
            if (e.getMessage() != null)
                System.out.println(e.getMessage());
            else
                System.out.println(e.toString());
            System.out.println(getUsage());
        } catch (Exception e) {
            // When a single-space start throws, this bare " fail." completes the "Start <name>
            // space ... " line already printed.
            System.out.println(" fail.");
            _logger.log(Level.SEVERE, e.toString(), e);
        }

        return "";
    }


    /**
     * Members are numbered from 0 in the entry-set order of the returned map, unlike the 1-based
     * "i of n" count in startSpaces. One member's failure is logged and the loop goes on.
     */
    private void startClusterSpaces(ClusterPolicy clusterPolicy) throws RemoteException, FinderException, NoSuchNameException {
        Map clusterAdminSpaces = getClusterMembersAdminSpaces(clusterPolicy);
        Set temp = clusterAdminSpaces.entrySet();
        int i = 0;
        System.out.println("There are " + clusterAdminSpaces.size() + " cluster spaces to be started.");
        for (Iterator adminSpacesIterator = temp.iterator(); adminSpacesIterator.hasNext(); i++) {
            Map.Entry curr = (Map.Entry) adminSpacesIterator.next();
            IRemoteJSpaceAdmin admin = (IRemoteJSpaceAdmin) curr.getValue();
            String curName = (String) curr.getKey();

            try {
                System.out.print(i + " Start <" + curName + "> cluster member... ");
                startSpace(admin);
                System.out.println(" successful");
            } catch (Exception e) {
                System.out.println(" fail");
                _logger.log(Level.SEVERE, e.toString(), e);
            }
        }
    }

    /**
     * A null array is ignored. Each space is started in its own try, so a failure is printed and
     * logged while the rest still run.
     */
    private void startSpaces(IJSpace[] spaces) {
        if (spaces != null) {
            int size = spaces.length;
            for (int i = 0; i < size; i++) {
                String spaceName = spaces[i].getName();
                System.out.print("Started to start <" + spaceName + "> space (" + (i + 1) + " of " + size + ")...");
                try {
                    startSpace((IRemoteJSpaceAdmin) spaces[i].getAdmin());
                    System.out.println(" successful");
                } catch (Exception e) {
                    System.out.println(" fail");
                    _logger.log(Level.SEVERE, e.toString(), e);
                }
            }
        }
    }

    /**
     * Every start in this class, single, listed or cluster-wide, goes through this call.
     */
    private void startSpace(IRemoteJSpaceAdmin admin) throws SpaceAlreadyStoppedException, SpaceAlreadyStartedException, RemoteException {
        admin.start();
    }
}
