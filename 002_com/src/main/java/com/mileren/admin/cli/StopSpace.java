/*
 * Stops running spaces from the admin shell, mirroring the start command but offering spaces in
 * the STARTED state. process either takes a selection from the shared base class or looks up a
 * -url. A container found there lists its spaces for the user to pick, a clustered space stops all
 * members (with -c/-cluster) or a chosen subset, and a plain space is stopped directly. Each stop
 * goes through the remote admin's stop call, and the batch loops print a per-space result and log
 * failures while continuing with the next space.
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
import com.torvelio.core.exception.SpaceAlreadyStoppedException;
import com.torvelio.kernel.JSpaceUtilities;

import java.io.BufferedReader;
import java.rmi.RemoteException;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import net.jini.core.lookup.ServiceItem;

/**
 * Stop a running space or a space cluster.
 */
public class StopSpace extends AbstractSpaceCommand {
    /**
     * Created in the constructor with the allowed flags and shared by all process calls.
     */
    private OptionHandler validOptions;

    public final static String OPERATION_NAME = "stop";

    /**
     * public StopSpace constructor
     */
    public StopSpace() {
        // The same flag set as the start command; unknown input surfaces as an
        // IllegalArgumentException handled in process.
        String[] validOptionsArray = {"h", "help", "url", "c", "cluster"};
        validOptions = new OptionHandler(Formatter.fromArray(validOptionsArray));
        operationName = OPERATION_NAME;
        // state of the spaces offered for selection
        searchedSpaceState = ISpaceState.STARTED;
    }

    /**
     * Returns usage instruction for the stop command.
     */
    public String getUsage() {
        // Shared base usage plus a closing separator line.
        StringBuffer stringBuffer = getBasicUsage();
        stringBuffer.append("\n*****************************************************\n");
        return stringBuffer.toString();
    }


    /**
     * Executes the specified command.
     *
     * @param input command to be executed
     * @return String that should be printed on the extended prompt.
     */
    public String process(String input, BufferedReader br) {
        try {
            // Parsing first means a bad option line reaches the IllegalArgumentException handler,
            // which prints the message and the usage.
            Map<String, String> args = validOptions.getOptions(input);

            if (!args.containsKey("h")
                    && !args.containsKey("help")) {
                if (!args.containsKey("url")) {
                    // The no-url path relies on the inherited selection; a null array is accepted
                    // by stopSpaces and stops nothing.
                    IJSpace[] spaces = getSelectedSpaceProxies(br);
                    stopSpaces(spaces); // stop all selected spaces or clusters
                } else {
                    String finderURL = args.get("url");
                    // A blank url value is reported and ends the command before any lookup.
                    if (JSpaceUtilities.isEmpty(finderURL, true)) {
                        CLIUtilities.printMissingValueMessage("url"); //"-url"
                        return "";
                    }
                    IJSpace spaceProxy = null; // space proxy received after successful find operation
                    Object foundObj = null;
                    try {
                        // A lookup failure returns an empty string at once, without a " fail."
                        // line or a log entry.
                        foundObj = find(finderURL);
                    } catch (FinderException e) {
                        return "";
                    }
                    // A null result from find is treated as a URL that points at nothing.
                    if (foundObj == null) {
                        CLIUtilities.printWrongServiceURLMessage(finderURL);
                        return "";
                    }

                    // For a container the protocol of the parsed URL picks which of its spaces are
                    // listed. The user selects from that list and only those spaces are stopped,
                    // never the container itself.
                    if (foundObj instanceof IJSpaceContainer) {
                        SpaceURL spaceURL = SpaceURLParser.parseURL(finderURL);
                        ServiceItem[] serviceItemsArray = getContainerSpaces((IJSpaceContainer) foundObj, spaceURL.getProtocol());
                        IJSpace[] spacesArray = getSelectedFromListSpaceProxies(serviceItemsArray, br);
                        stopSpaces(spacesArray); // stop all selected spaces or clusters
                        return "";
                    } else if (foundObj instanceof IJSpace) {
                        spaceProxy = (IJSpace) foundObj;
                    }


                    // Cluster membership is judged only by whether a policy comes back; null means
                    // a standalone space.
                    ClusterPolicy clusterPolicy = getClusterPolicy(spaceProxy);
                    String spaceName = spaceProxy.getName();

                    if (clusterPolicy != null) { // in case received space is a cluster space
                        // The flag form stops every member without asking; without it the user
                        // chooses members from getAllClusterMembers.
                        if (args.containsKey("cluster") || args.containsKey("c")) {
                            System.out.println("Attempting to receive cluster members...");
                            stopClusterMembers(clusterPolicy);  // stop all members of the cluster
                            return "";
                        } else {
                            IJSpace[] selectedClusterMembers = getAllClusterMembers(clusterPolicy, br);
                            // A null array means no members were found and is turned into the
                            // returned message.
                            if (selectedClusterMembers == null) {
                                return "No cluster members found.";
                            }
                            stopSpaces(selectedClusterMembers); // stop all selected cluster members
                            return "";
                        }
                    }

                    System.out.print("Stop <" + spaceName + "> space ... "); //stop regular space

                    // Any error, from a failed cast to SpaceAlreadyStoppedException, goes to the
                    // generic catch, which prints " fail." after the pending text and logs the
                    // error.
                    stopSpace((IRemoteJSpaceAdmin) spaceProxy.getAdmin());

                    System.out.println(" successful.");
                }
            } else {
                return getUsage();
            }
        } catch (IllegalArgumentException e) {
            // Falls back to toString when the exception carries no message.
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
     * Stop all spaces or clusters in the provided IJSpace array.
     *
     * @param spaces array of IJSpace spaces to stop.
     */
    private void stopSpaces(IJSpace[] spaces) {
        // Nothing happens for a null array.
        if (spaces != null) {
            int selSpacesAmount = spaces.length;
            for (int i = 0; i < selSpacesAmount; i++) {
                String spaceName = spaces[i].getName();
                // Numbered from 1, so two spaces print 1 of 2 and 2 of 2.
                System.out.print("Started to stop <" + spaceName + "> space (" + (i + 1) + " of " + selSpacesAmount + ")...");
                try {
                    // A try block per space keeps one failed stop from aborting the others.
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
     * Stop space using the provided space admin.
     *
     * @param spaceAdmin IRemoteJSpaceAdmin of the space.
     */
    private void stopSpace(IRemoteJSpaceAdmin spaceAdmin)
            throws SpaceAlreadyStoppedException, RemoteException {
        // Single call site for a stop; SpaceAlreadyStoppedException and RemoteException are left
        // to the caller.
        spaceAdmin.stop();
    }


    /**
     * stop all members of the cluster policy.
     *
     * @param clusterPolicy policy of the cluster whose members are stopped
     */
    private void stopClusterMembers(ClusterPolicy clusterPolicy)
            throws RemoteException, FinderException,
            NoSuchNameException {
        // The map's keys are the member names used in the output, and its values are the admins
        // that receive stop.
        Map<String, IRemoteJSpaceAdmin> spaceAdminsMap = getClusterMembersAdminSpaces(clusterPolicy);
        Set<Map.Entry<String, IRemoteJSpaceAdmin>> entriesSet = spaceAdminsMap.entrySet();
        System.out.println("There are " + spaceAdminsMap.size() + " cluster spaces to be stopped.");
        int counter = 0;
        for (Map.Entry<String, IRemoteJSpaceAdmin> mapEntry : entriesSet) {
            IRemoteJSpaceAdmin adminSpace = mapEntry.getValue();
            String memberName = mapEntry.getKey();
            try {
                // The label starts at 0 here, unlike the 1-based count in stopSpaces.
                System.out.print(counter + " Stop <" + memberName + "> cluster member... ");
                // Calls stop directly rather than through stopSpace, with the same effect.
                adminSpace.stop();
                System.out.println(" successful");
            } catch (Exception e) {
                System.out.println(" fail");
                _logger.log(Level.SEVERE, e.toString(), e);
            } finally {
                // Runs in finally so numbering advances after both successes and failures.
                counter++;
            }
        }
    }
}
