/*
 * Stops spaces by calling stop on each target's IRemoteJSpaceAdmin, choosing targets the same way
 * as the start command. Without a url option the targets come from getSelectedSpaceProxies. With a
 * url, find resolves it to a container, whose spaces are offered for selection, or to a single
 * space. For a clustered space, the c/cluster option selects every member from
 * getClusterMembersAdminSpaces; without it the members come from getAllClusterMembers. Failures
 * inside the loops are printed and logged per target without ending the loop.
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
import com.torvelio.core.exception.SpaceAlreadyStoppedException;
import com.torvelio.kernel.JSpaceUtilities;

import java.io.BufferedReader;
import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

public class StopSpace extends AbstractSpaceCommand {
    private OptionHandler optionHandler;
    public static final String OPERATION_NAME = "stop";

    /**
     * Sets the accepted option names and assigns operationName and searchedSpaceState before
     * process can run; searchedSpaceState is 1 here and 0 in StartSpace.
     */
    public StopSpace() {
        String[] names = new String[]{"h", "help", "url", "c", "cluster"};
        optionHandler = new OptionHandler(Formatter.fromArray(names));

        operationName = OPERATION_NAME;
        // only spaces in the started state are offered for stopping
        searchedSpaceState = 1;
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
                stopSpaces(getSelectedSpaceProxies(reader));
            } else {
                String spaceURLValue = (String) options.get("url");
                if (JSpaceUtilities.isEmpty(spaceURLValue, true)) {
                    CLIUtilities.printMissingValueMessage("url");
                    return "";
                }

                IJSpace space = null;
                Object foundObj = null;
                try {
                    // A FinderException ends the command with an empty result, and nothing is
                    // printed here.
                    foundObj = find(spaceURLValue);
                } catch (FinderException e) {
                    return "";
                }
                if (foundObj == null) {
                    CLIUtilities.printWrongServiceURLMessage(spaceURLValue);
                    return "";
                }


                // For a container url, the spaces listed for the url's protocol are offered for
                // selection and stopped. The method then returns before the cluster check.
                if (foundObj instanceof IJSpaceContainer) {
                    SpaceURL spaceURL = SpaceURLParser.parseURL(spaceURLValue);

                    IJSpace[] spaces = getContainerSpaces((IJSpaceContainer) foundObj, spaceURL.getProtocol());
                    stopSpaces(getSelectedFromListSpaceProxies(spaces, reader));
                    return "";
                } else if (foundObj instanceof IJSpace) {
                    space = (IJSpace) foundObj;
                }

                ClusterPolicy clusterPolicy = getClusterPolicy(space);
                String spaceName = space.getName();

                // A non-null policy means a clustered space. The c or cluster option stops every
                // member from getClusterMembersAdminSpaces; otherwise the members from
                // getAllClusterMembers are stopped. Without a policy only this space is stopped.
                if (clusterPolicy != null) {
                    if (options.containsKey("c") || options.containsKey("cluster")) {
                        System.out.println("Attempting to receive cluster members...");
                        stopClusterSpaces(clusterPolicy);
                    } else {
                        IJSpace[] clusterSpaceProxies = getAllClusterMembers(clusterPolicy, reader);
                        if (clusterSpaceProxies == null) {
                            String message = "No cluster members found.";
                            // This path returns its message rather than printing it; the other
                            // paths return an empty string or the usage text.
                            return message;
                        }

                        stopSpaces(clusterSpaceProxies);
                    }
                } else {
                    System.out.print("Stop <" + spaceName + "> space ... ");
                    stopSpace((IRemoteJSpaceAdmin) space.getAdmin());
                    System.out.println(" successful.");
                }
            }
        } catch (IllegalArgumentException e) {
            // Prints the exception's message, or its toString when there is no message, then the
            // usage text.
            if (e.getMessage() != null)
                System.out.println(e.getMessage());
            else
                System.out.println(e.toString());
            System.out.println(getUsage());
        } catch (Exception e) {
            // When a single-space stop throws, the bare " fail." finishes the "Stop <name> space
            // ... " line printed before it.
            System.out.println(" fail.");
            _logger.log(Level.SEVERE, e.toString(), e);
        }

        return "";
    }

    /**
     * A null array is skipped. Each stop runs in its own try, so one failure is printed and logged
     * and the remaining spaces are still stopped.
     */
    private void stopSpaces(IJSpace[] spaces) {
        if (spaces != null) {
            int size = spaces.length;
            for (int i = 0; i < size; i++) {
                String spaceName = spaces[i].getName();
                System.out.print("Started to stop <" + spaceName + "> space (" + (i + 1) + " of " + size + ")...");
                try {
                    stopSpace((IRemoteJSpaceAdmin) spaces[i].getAdmin());
                    System.out.println(" successful.");
                } catch (Exception e) {
                    System.out.println(" fail.");
                    _logger.log(Level.SEVERE, e.toString(), e);
                }
            }
        }
    }


    /**
     * Used by process and stopSpaces; stopClusterSpaces calls admin.stop() directly.
     */
    private void stopSpace(IRemoteJSpaceAdmin admin) throws SpaceAlreadyStoppedException, RemoteException {
        admin.stop();
    }

    /**
     * Members are counted from 0 in the map's entry-set order, unlike the 1-based count in
     * stopSpaces, and each failure is logged without ending the loop.
     */
    private void stopClusterSpaces(ClusterPolicy clusterPolicy) throws RemoteException, FinderException, NoSuchNameException {
        Map clusterAdminSpaces = getClusterMembersAdminSpaces(clusterPolicy);
        Set temp = clusterAdminSpaces.entrySet();
        int i = 0;
        System.out.println("There are " + clusterAdminSpaces.size() + " cluster spaces to be stopped.");
        for (Iterator adminSpacesIterator = temp.iterator(); adminSpacesIterator.hasNext(); i++) {
            Map.Entry curr = (Map.Entry) adminSpacesIterator.next();
            IRemoteJSpaceAdmin admin = (IRemoteJSpaceAdmin) curr.getValue();
            String curName = (String) curr.getKey();

            try {
                System.out.print(i + " Stop <" + curName + "> cluster member... ");
                admin.stop();
                System.out.println(" successful");
            } catch (Exception e) {
                System.out.println(" fail");
                _logger.log(Level.SEVERE, e.toString(), e);
            }
        }
    }
}
