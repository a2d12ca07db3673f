/*
 * Implements the CLI "destroy" command using the space listing, lookup and selection helpers
 * inherited from AbstractSpaceCommand. Without -url, the user picks spaces interactively. With
 * -url, the kind of service found decides the path: a container leads to choosing among its
 * spaces, and a clustered space leads to destroying all members (-c/-cluster) or chosen members. A
 * plain space is destroyed directly. Every destruction goes through destroySpace, which asks the
 * space's container to destroy it by name, and batch paths report each failure and move on to the
 * next space.
 */
package com.mileren.admin.cli;

import com.torvelio.core.IJSpace;
import com.torvelio.core.IJSpaceContainer;
import com.torvelio.core.ISpaceState;
import com.torvelio.core.NoSuchNameException;
import com.torvelio.core.client.FinderException;
import com.torvelio.core.client.SpaceURL;
import com.torvelio.core.client.SpaceURLParser;
import com.torvelio.core.cluster.ClusterPolicy;
import com.torvelio.kernel.JSpaceUtilities;

import java.io.BufferedReader;
import java.rmi.RemoteException;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import net.jini.core.lookup.ServiceItem;

/**
 * Remove space.
 */
public class DestroySpace extends AbstractSpaceCommand {
    private OptionHandler validOptions;
    public final static String OPERATION_NAME = "destroy";

    public DestroySpace() {
        String[] validOptionsArray = {"h", "help", "url", "c", "cluster"};
        validOptions = new OptionHandler(Formatter.fromArray(validOptionsArray));
        // searchedSpaceState limits searches to started spaces; destroyClusterMembers also passes
        // it to the cluster member lookup.
        operationName = OPERATION_NAME;
        searchedSpaceState = ISpaceState.STARTED;
    }


    /**
     * The usage text comes entirely from the base class's getBasicUsage.
     */
    public String getUsage() {
        StringBuffer strBuffer = getBasicUsage();
        return (strBuffer.toString());
    }

    /**
     * destroys space(s).
     *
     * @param input
     * @param br
     */
    public String process(String input, BufferedReader br) {
        // The options are parsed outside the try, so any exception thrown by the parser propagates
        // to the caller instead of being printed with the usage text.
        Map<String, String> args = validOptions.getOptions(input);

        if ((args.containsKey("h")) || (args.containsKey("help")))
            return getUsage();

        try {

            /** if URL not specified */
            if (!args.containsKey("url")) {
                //present spaces and ask for target space selection
                IJSpace[] spaces = getSelectedSpaceProxies(br);
                //destroy selected space
                destroySpaces(spaces);
                return "";
            }
            else {
                String finderURL = args.get("url");

                if (JSpaceUtilities.isEmpty(finderURL, true)) {
                    CLIUtilities.printMissingValueMessage("url");
                    return "";
                }

                Object foundObj = null;
                /** lookup for service */
                try {
                    // A FinderException ends the command with an empty string, and no message is
                    // printed at this level.
                    foundObj = find(finderURL);
                }
                catch (FinderException e) {
                    return "";
                }
                /** check if service found */
                if (foundObj == null) {
                    CLIUtilities.printWrongServiceURLMessage(finderURL);
                    return "";
                }

                IJSpace space = null;
                //if container url
                if (foundObj instanceof IJSpaceContainer) {
                    // The URL's protocol is used to list the spaces held by the container found.
                    SpaceURL spaceURL = SpaceURLParser.parseURL(finderURL);
                    ServiceItem[] serviceItemsArray = getContainerSpaces((IJSpaceContainer) foundObj, spaceURL.getProtocol());
                    //ask for target space
                    IJSpace[] spacesArray = getSelectedFromListSpaceProxies(serviceItemsArray, br);
                    //destroy selected spaces
                    destroySpaces(spacesArray);
                    return "";
                }
                // the case when space url is specified
                else if (foundObj instanceof IJSpace)
                    space = (IJSpace) foundObj;
                // if cluster policy exists
                ClusterPolicy clusterPolicy = getClusterPolicy(space);
                String spaceName = space.getName();
                if (clusterPolicy != null) {
                    //if "destroy all cluster members" option has been entered
                    if (args.containsKey("c") || args.containsKey("cluster")) {
                        System.out.println("Attempting to receive cluster members...");
                        destroyClusterMembers(clusterPolicy);
                        return "";
                    }
                    //choose which cluster member(s) to remove
                    else {
                        // A null result is reported through the returned string rather than
                        // printed.
                        IJSpace[] selectedClusterMembers = getAllClusterMembers(clusterPolicy, br);
                        if (selectedClusterMembers == null)
                            return "No cluster members found.";
                        destroySpaces(selectedClusterMembers);
                        return "";
                    }
                } // if clusterPolicy

                // Reached only for a space without a cluster policy; only that one space is
                // destroyed.
                System.out.println("Started to destroy <" + spaceName + "> ...");
                destroySpace(space, spaceName);
                System.out.println("The <" + spaceName + "> space destroyed successfully.");
            } //else

        } catch (IllegalArgumentException e) {
            if (e.getMessage() != null)
                System.out.println(e.getMessage());
            else
                System.out.println(e.toString());

            System.out.println(getUsage());
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, ex.toString(), ex);
        }
        return "";
    }

    /**
     * looks for all cluster members and destroy them
     *
     * @param clusterPolicy
     * @throws RemoteException
     * @throws FinderException
     * @throws NoSuchNameException
     */
    private void destroyClusterMembers(ClusterPolicy clusterPolicy) throws RemoteException, FinderException, NoSuchNameException {
        //receive cluster members
        Map<String, IJSpace> spacesMap = CLIFinder.getClusterMembersSpaceProxies(clusterPolicy, searchedSpaceState);
        // Members are destroyed in the map's iteration order, each prefixed by a 0-based counter,
        // for example "0 Destroying <a>..." then "1 Destroying <b>...". A failing member prints "
        // fail", is logged, and the loop continues with the next one.
        Set<Map.Entry<String, IJSpace>> entriesSet = spacesMap.entrySet();
        System.out.println("There are " + spacesMap.size() + " cluster spaces to be destroyed.");
        //remove cluster members
        String memberName;
        String spaceName;
        IJSpace spaceProxy;
        int counter = 0;
        for (Map.Entry<String, IJSpace> spaceEntry : entriesSet) {
            try {
                memberName = spaceEntry.getKey();
                spaceProxy = spaceEntry.getValue();
                try {
                    System.out.print(counter + " Destroying <" + memberName + "> cluster member...");
                    spaceName = spaceProxy.getName();
                    destroySpace(spaceProxy, spaceName);
                    System.out.println(" successful.");
                    counter++;
                } catch (Exception e) {
                    System.out.println(" fail");
                    _logger.log(Level.SEVERE, e.toString(), e);
                    counter++;
                }
            } catch (Throwable e) {
                // Anything thrown outside the inner handler still advances the counter before it
                // is rethrown and ends the loop.
                counter++;
                throw e;
            }
        }
    }

    /**
     * destroys selected spaces
     *
     * @param spaces IJSpace array to be destroyed
     */
    private void destroySpaces(IJSpace[] spaces) {
        String spaceName;
        // A null array is treated as nothing to destroy.
        if (spaces == null)
            return;
        int selSpacesAmount = spaces.length;
        for (int i = 0; i < selSpacesAmount; i++) {
            spaceName = spaces[i].getName();
            // Progress is numbered from 1, so the second of three spaces prints "(2 of 3)".
            // getName is called outside the try, so an exception there ends the whole loop instead
            // of being reported as a failure.
            System.out.print("Started to destroy <" + spaceName + "> space (" + (i + 1) + " of " + selSpacesAmount + ")...");
            try {
                destroySpace(spaces[i], spaceName);
                System.out.println(" successful");
            } catch (Exception e) {
                System.out.println(" fail");
                _logger.log(Level.SEVERE, e.toString(), e);
            }
        }
    }

    /**
     * destroys the space
     *
     * @param space
     * @param spaceName
     * @throws Exception
     */
    private void destroySpace(IJSpace space, String spaceName) throws Exception {
        // The space's own container performs the destroy by name. A missing container prints a
        // message and returns normally, so callers carry on as if the destroy had finished.
        IJSpaceContainer container = space.getContainer();
        if (container == null) {
            System.out.println("Space Container is not found.");
            return;
        }
        container.destroySpace(spaceName);
    }

}
