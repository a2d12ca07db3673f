/*
 * Starts stopped spaces from the admin shell, either picked from the spaces the shared selection
 * offers or reached through a -url lookup. process parses the options and then takes one of three
 * paths. A container found at the URL yields a list of its spaces to choose from. A clustered
 * space yields either every member (with -c/-cluster) or a user-chosen subset. A plain space is
 * started directly. Every path ends in startSpace, which calls start on the space's remote admin,
 * and the batch helpers report each space and log failures without breaking their loop.
 */
package com.mileren.admin.cli;

import com.torvelio.core.IJSpace;
import com.torvelio.core.IJSpaceContainer;
import com.torvelio.core.ISpaceState;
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
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import net.jini.core.lookup.ServiceItem;

/**
 * Start a stopped space or a space cluster.
 */

public class StartSpace extends AbstractSpaceCommand {
    /**
     * Flag parser built once in the constructor and reused by every process call.
     */
    private OptionHandler validOptions;

    public final static String OPERATION_NAME = "start";

    /**
     * public StartSpace constructor.
     */
    public StartSpace() {
        // Only these flag names are listed; an IllegalArgumentException raised while parsing is
        // reported in process together with the usage text.
        String[] validOptionsArray = {"h", "help", "url", "c", "cluster"};
        validOptions = new OptionHandler(Formatter.fromArray(validOptionsArray));
        operationName = OPERATION_NAME;
        // state of the spaces offered for selection
        searchedSpaceState = ISpaceState.STOPPED;
    }


    /**
     * Returns usage instruction for the start command.
     */
    public String getUsage() {
        // Reuses the usage text built by the base class and only appends a closing separator line.
        StringBuffer strBuffer = getBasicUsage();
        strBuffer.append("\n*****************************************************\n");
        return strBuffer.toString();
    }


    /**
     * Executes the specified command.
     *
     * @param input command to be executed
     * @return String that should be printed on the prompt.
     */
    public String process(String input, BufferedReader br) {
        try {
            // Parsing comes first so a malformed option line lands in the IllegalArgumentException
            // handler below, which prints the message and the usage.
            Map<String, String> args = validOptions.getOptions(input);
            if (!args.containsKey("h") &&
                    !args.containsKey("help")) {
                if (!args.containsKey("url")) {
                    // Without -url the user picks from the proxies the inherited selection
                    // returns; startSpaces tolerates a null result.
                    IJSpace[] spaces = getSelectedSpaceProxies(br);
                    startSpaces(spaces); // start all selected spaces or clusters
                } else {
                    String finderURL = args.get("url");
                    // An empty -url value returns right after the message, so find is never called
                    // with it.
                    if (JSpaceUtilities.isEmpty(finderURL, true)) {
                        CLIUtilities.printMissingValueMessage("url"); //"-url"
                        return "";
                    }

                    Object foundObj = null;
                    try {
                        // A FinderException ends the command with an empty result and no " fail."
                        // line.
                        foundObj = find(finderURL);
                    } catch (FinderException e) {
                        return "";
                    }
                    // A null lookup result means nothing answered at that URL, which is reported
                    // as a wrong service URL.
                    if (foundObj == null) {
                        CLIUtilities.printWrongServiceURLMessage(finderURL);
                        return "";
                    }
                    IJSpace spaceProxy = null;
                    // A container is not started itself. The URL is parsed again only for its
                    // protocol, which getContainerSpaces uses to list the container's spaces, and
                    // the user then chooses which of them to start.
                    if (foundObj instanceof IJSpaceContainer) {
                        SpaceURL spaceURL = SpaceURLParser.parseURL(finderURL);
                        ServiceItem[] serviceItemsArray = getContainerSpaces((IJSpaceContainer) foundObj, spaceURL.getProtocol());
                        IJSpace[] spacesArray = getSelectedFromListSpaceProxies(serviceItemsArray, br);
                        startSpaces(spacesArray); // start all selected spaces or clusters
                        return "";
                    } else if (foundObj instanceof IJSpace) {
                        spaceProxy = (IJSpace) foundObj;
                    }

                    // A non-null cluster policy marks the proxy as clustered, which switches to
                    // member handling below instead of starting the proxy itself.
                    ClusterPolicy clusterPolicy = getClusterPolicy(spaceProxy);
                    String spaceName = spaceProxy.getName();
                    if (clusterPolicy != null) { //space found is a remote cluster space
                        // With -c or -cluster every member found through the policy is started
                        // without a prompt; otherwise the user picks members.
                        if (args.containsKey("cluster") || args.containsKey("c")) {
                            System.out.println("Attempting to receive cluster members...");
                            startClusterMembers(clusterPolicy); // start all members of the selected cluster
                            return "";
                        } else {
                            IJSpace[] selectedClusterMembers = getAllClusterMembers(clusterPolicy, br);
                            // A null result signals that no members exist; an empty array would
                            // simply start nothing.
                            if (selectedClusterMembers == null) {
                                return "No cluster members found.";
                            }
                            startSpaces(selectedClusterMembers); // start all selected cluster members
                            return "";
                        }
                    }

                    System.out.print("Start <" + spaceName + "> space ... "); // start regular space
                    // The admin handle is cast to the remote admin type. Any exception here,
                    // including an already-started space, reaches the generic handler, which ends
                    // the pending line with " fail." and logs the error.
                    startSpace((IRemoteJSpaceAdmin) spaceProxy.getAdmin());

                    System.out.println(" successful.");
                }
            } else {
                return getUsage();
            }
        } catch (IllegalArgumentException e) {
            // Prints the exception message, or toString when there is no message, and then shows
            // the usage.
            if (e.getMessage() != null) System.out.println(e.getMessage());
            else System.out.println(e.toString());
            System.out.println(getUsage());
        } catch (Exception ex) {
            System.out.println(" fail.");
            _logger.log(Level.SEVERE, ex.toString(), ex);
        }

        return "";
    }

    /**
     * start all members of the cluster policy.
     *
     * @param clusterPolicy policy of the cluster whose members are started
     */
    private void startClusterMembers(ClusterPolicy clusterPolicy)
            throws RemoteException, FinderException,
            NoSuchNameException {
        // Members come back keyed by name, and each one is started in its own try block, so one
        // failure is logged and the loop moves on.
        Map<String, IRemoteJSpaceAdmin> adminSpacesMap = getClusterMembersAdminSpaces(clusterPolicy);
        Set<Map.Entry<String, IRemoteJSpaceAdmin>> entriesSet = adminSpacesMap.entrySet();
        System.out.println("There are " + adminSpacesMap.size() + " cluster spaces to be started.");
        int counter = 0;
        for (Map.Entry<String, IRemoteJSpaceAdmin> mapEntry : entriesSet) {
            IRemoteJSpaceAdmin adminSpace = mapEntry.getValue();
            String memberName = mapEntry.getKey();
            try {
                // The counter is printed before it is incremented, so the first member is numbered
                // 0.
                System.out.print(counter + " Start <" + memberName + "> cluster member... ");
                startSpace(adminSpace);
                System.out.println(" successful");
            } catch (Exception e) {
                System.out.println(" fail");
                _logger.log(Level.SEVERE, e.toString(), e);
            } finally {
                // Incrementing in finally keeps the numbering steady whether the start succeeded
                // or failed.
                counter++;
            }
        }
    }


    /**
     * Start all spaces or clusters in the provided IJSpace array.
     *
     * @param spaces array of IJSpace spaces to start.
     */
    private void startSpaces(IJSpace[] spaces) {
        // A null array starts nothing and prints nothing.
        if (spaces != null) {
            int selSpacesAmount = spaces.length;
            for (int i = 0; i < selSpacesAmount; i++) {
                String spaceName = spaces[i].getName();
                // Progress is counted from 1: with three spaces the lines read 1 of 3, 2 of 3 and
                // 3 of 3.
                System.out.print("Started to start <" + spaceName + "> space (" + (i + 1) + " of " + selSpacesAmount + ")...");
                try {
                    // A failure on one space is logged and does not stop the rest from being
                    // started.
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
     * Start space using the provided space admin.
     *
     * @param adminSpace IRemoteJSpaceAdmin of the space.
     */
    private void startSpace(IRemoteJSpaceAdmin adminSpace)
            throws SpaceAlreadyStoppedException,
            SpaceAlreadyStartedException,
            RemoteException {
        // The only place a start is issued. Declared exceptions such as
        // SpaceAlreadyStartedException pass to the caller, whose catch decides whether to log and
        // continue or to end the command.
        adminSpace.start();
    }
}
