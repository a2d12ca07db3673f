/*
 * Carries out the CLI "clean" command: it parses options, resolves the target spaces and removes
 * entries from each, either everything through clean() or only entries of one class through
 * clear() with a template. process picks the targets: spaces chosen interactively when no -url is
 * given, spaces chosen from a found container, every started cluster member when a clustered space
 * is given with -c/-cluster, members chosen from the live ones when it is given without it, or the
 * single space otherwise. All of these paths end in cleanSpace, and prepareEntryTemplate builds a
 * class template whenever -template is present. Progress goes to standard output; the returned
 * string is empty except for the help text and one message.
 */
package com.mileren.admin.cli;

import com.torvelio.core.IJSpace;
import com.torvelio.core.IJSpaceContainer;
import com.torvelio.core.ISpaceState;
import com.torvelio.core.NoSuchNameException;
import com.torvelio.core.admin.IRemoteJSpaceAdmin;
import com.torvelio.core.client.BasicTypeInfo;
import com.torvelio.core.client.ExternalEntry;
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

import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceItem;

/**
 * implements space clean operation.
 *
 */
public class CleanSpace extends AbstractSpaceCommand {
    /**
     * Accepts only the two help keys, url, template and the two cluster keys; built once in the
     * constructor and reused by every process call.
     */
    private OptionHandler validOptions;

    public static final String OPERATION_NAME = "clean";

    /**
     * Constructor.
     *
     */
    public CleanSpace() {
        String validOptionsArray[] = {KEY_HELP1, KEY_HELP2, KEY_URL,
                KEY_TEMPLATE, KEY_CLUSTER1, KEY_CLUSTER2};
        validOptions = new OptionHandler(Formatter.fromArray(validOptionsArray));

        operationName = OPERATION_NAME;
        // STARTED is the state passed to CLIFinder when cluster members are looked up, so
        // cleanClusterMembers targets only members in that state.
        searchedSpaceState = ISpaceState.STARTED;
    }

    /*
     * overrides interface method
     */
    @Override
    public String getUsage() {
        // Extends the base class's shared usage text with the one option specific to this command.
        StringBuffer strBuffer = getBasicUsage();
        strBuffer.append("\t-template    class template\n");
        strBuffer.append("\n*****************************************************\n");

        return strBuffer.toString();
    }

    /*
     * parses command line and execute this operation
     */
    @Override
    public String process(String input, BufferedReader br) {
        try {

            Map<String, String> args = validOptions.getOptions(input);

            // Help takes precedence over every other option: the usage text is returned and
            // nothing is cleaned.
            if (args.containsKey(KEY_HELP1) || args.containsKey(KEY_HELP2))
                return getUsage();

            // With no -url the user picks spaces from a prompt read through br, and each chosen
            // space is cleaned with the same options.
            if (!args.containsKey(KEY_URL)) {
                IJSpace[] spaces = getSelectedSpaceProxies(br);

                cleanSpaces(spaces, args);
                return "";
            }

            String finderURL = args.get(KEY_URL);

            // A -url given with no usable value prints a missing-value message instead of
            // attempting a lookup.
            if (JSpaceUtilities.isEmpty(finderURL, true)) {
                CLIUtilities.printMissingValueMessage(KEY_URL);
                return "";
            }

            Object foundObj = null;
            // A failed lookup ends the command with an empty result and no message; only a lookup
            // that returns nothing prints the wrong-URL message.
            try {
                foundObj = find(finderURL);
            } catch (FinderException e) {
                return "";
            }
            if (foundObj == null) {
                //there is no services satisfied this URL search
                CLIUtilities.printWrongServiceURLMessage(finderURL);
                return "";
            }

            IJSpace space = null;

            //check whether a container was found
            if (foundObj instanceof IJSpaceContainer) {
                // The URL's protocol is reused so that the container's spaces are listed through
                // the same protocol the user addressed; the user then chooses which of them to
                // clean.
                SpaceURL spaceURL = SpaceURLParser.parseURL(finderURL);
                ServiceItem[] serviceItemsArray =
                        getContainerSpaces((IJSpaceContainer) foundObj,
                                spaceURL.getProtocol());

                IJSpace[] spacesArray =
                        getSelectedFromListSpaceProxies(serviceItemsArray, br);

                cleanSpaces(spacesArray, args);
                return "";

            } else if (foundObj instanceof IJSpace) {
                space = (IJSpace) foundObj;
            }

            // A non-null policy means the space is clustered, and -c/-cluster then decides between
            // cleaning every member and cleaning interactively selected ones.
            ClusterPolicy clusterPolicy = getClusterPolicy(space);
            if (clusterPolicy != null) {
                if (args.containsKey(KEY_CLUSTER1)
                        || args.containsKey(KEY_CLUSTER2)) {
                    System.out.println("Attempting to receive cluster members...");

                    Entry template = null;
                    if (args.containsKey(KEY_TEMPLATE)) {

                        String className = args.get(KEY_TEMPLATE);

                        // The template is built once from this proxy's class metadata and reused
                        // for every member, whereas cleanSpaces builds one per space.
                        template = prepareEntryTemplate(className, space);

                    }

                    //clean cluster members
                    cleanClusterMembers(clusterPolicy, template);
                    return "";
                } else {
                    //get all alive cluster members
                    IJSpace[] selectedClusterMembers =
                            getAllClusterMembers(clusterPolicy, br);

                    // A null array, not an empty one, is what signals here that no members were
                    // found.
                    if (selectedClusterMembers == null)
                        return "No cluster members found.";

                    cleanSpaces(selectedClusterMembers, args);
                    return "";
                }
            } else {
                String spaceName = space.getName();
                System.out.println("Started to clean <" + spaceName + "> space...");

                Entry template = null;
                if (args.containsKey(KEY_TEMPLATE)) {

                    String className = args.get(KEY_TEMPLATE);

                    // A blank class name yields null, which falls back to a full clean rather than
                    // a clear; a class the space does not know ends the command unclean.
                    template = prepareEntryTemplate(className, space);

                }

                // Any failure here, including a remote one, skips the success line and falls into
                // the generic catch below, which only logs it.
                cleanSpace(space, template);

                System.out.println("The <" + spaceName + "> space cleaned successfully.");
            }
        } catch (IllegalArgumentException e) {
            // Covers both bad options and an unknown template class: the message, or toString when
            // the message is null, is printed, followed by the usage text.
            if (e.getMessage() != null) {
                System.out.println(e.getMessage());
            } else {
                System.out.println(e.toString());
            }
            System.out.println(getUsage());
            return "";
        } catch (Exception ex) {
            // Every other failure is logged at SEVERE and the command still returns an empty
            // string, so the caller receives no error value.
            _logger.log(Level.SEVERE, ex.toString(), ex);
            return "";
        }

        return "";
    }

    /**
     * Prepares clean operation for all cluster members.
     *
     * @param clusterPolicy Cluster configuration object.
     * @param template      Template object.
     * @throws RemoteException
     * @throws FinderException
     * @throws NoSuchNameException
     */
    private void cleanClusterMembers(ClusterPolicy clusterPolicy, Entry template)
            throws RemoteException,
            FinderException,
            NoSuchNameException {
        // Members are looked up by the state set in the constructor; the keys are member names and
        // are used only in the progress output.
        Map<String, IJSpace> proxySpacesMap =
                CLIFinder.getClusterMembersSpaceProxies(clusterPolicy,
                        searchedSpaceState);

        Set<Map.Entry<String, IJSpace>> entriesSet = proxySpacesMap.entrySet();

        int mapSize = proxySpacesMap.size();
        System.out.println("There are " + mapSize + " cluster spaces to be cleaned.");

        int counter = 0;

        // This is only a label: "Clear" when a template restricts removal to one class, "Clean"
        // when everything is removed.
        String operationName = (template == null) ? "Clean" : "Clear";

        for (Map.Entry<String, IJSpace> mapEntry : entriesSet) {
            IJSpace spaceProxy = mapEntry.getValue();
            String memberName = mapEntry.getKey();

            // A failure on one member is printed and logged, and the loop continues with the
            // remaining members.
            try {
                System.out.print(" " + operationName + " of <" + memberName +
                        "> cluster member (" + (counter + 1) + " of " +
                        mapSize + ")... ");
                cleanSpace(spaceProxy, template);

                System.out.println(" successful");

                // counter only drives the "(n of m)" progress text, so it advances whether or not
                // the member succeeded; with 3 members the lines read 1 of 3, 2 of 3, 3 of 3.
                counter++;
            } catch (Exception e) {
                System.out.println(" fail");
                _logger.log(Level.SEVERE, e.toString(), e);

                counter++;
            }
        }

    }

    /**
     * Extracts parameters and prepare space template object.
     *
     * @param spaces Array contains all space proxies.
     * @param args   Map contains all options.
     * @throws RemoteException
     */
    private void cleanSpaces(IJSpace[] spaces, Map<String, String> args)
            throws RemoteException {
        // A null array cleans nothing and prints nothing.
        if (spaces != null) {
            int selSpacesAmount = spaces.length;
            for (int i = 0; i < selSpacesAmount; i++) {
                Entry template = null;
                if (args.containsKey(KEY_TEMPLATE)) {
                    String className = args.get(KEY_TEMPLATE);

                    // This is built outside the try below, so an unknown class on any space stops
                    // the whole loop with an IllegalArgumentException that reaches process; spaces
                    // earlier in the array stay cleaned.
                    template = prepareEntryTemplate(className, spaces[i]);
                }

                String spaceName = spaces[i].getName();

                System.out.print("Started to clean <" + spaceName + "> space (" + (i + 1)
                        + " of " + selSpacesAmount + ")...");

                // A failure while cleaning one space, unlike a failure in template preparation, is
                // reported as fail and the next space is still processed.
                try {
                    cleanSpace(spaces[i], template);
                    System.out.println(" successful");
                } catch (Exception e) {
                    System.out.println(" fail");
                    _logger.log(Level.SEVERE, e.toString(), e);
                }
            }
        }
    }

    /**
     * Cleans the space according to entry type specified in entry template parameter.
     *
     * @param space    IJSpace object.
     * @param template Entry object used as template.
     * @throws Exception
     */
    private void cleanSpace(IJSpace space, Entry template)
            throws Exception {
        // A template removes only matching entries, with no transaction; without one, clean() is
        // asked to empty the whole space.
        if (template != null)
            space.clear(template, null);
        else
            space.clean();
    }

    /**
     * Tries to find class name represented by parameter <code>className</code> and
     * prepares object for template.
     *
     * @param className Template name
     * @param space     Proxy to space.
     * @return ExternalEntry object is use.
     * @throws IllegalArgumentException when the space does not know the class
     * @throws RemoteException
     */
    private ExternalEntry prepareEntryTemplate(String className, IJSpace space)
            throws RemoteException {
        ExternalEntry template = null;

        //check that className is not null and is class name
        if (className != null && className.trim().length() > 0) {
            // The class metadata comes from the space's admin proxy, so the cast assumes that
            // getAdmin returns an IRemoteJSpaceAdmin.
            BasicTypeInfo typeInfo = ((IRemoteJSpaceAdmin) space.getAdmin())
                    .getClassTypeInfo(className);
            if (typeInfo != null) {
                String[] names = typeInfo.getFieldsNames();
                // There is one null value per field name, so no field value narrows the match
                // beyond the class name.
                template = new ExternalEntry(className, new Object[names.length]);
                // Names and types come from the same type info, so they line up index by index
                // with the value array.
                template.m_FieldsNames = names;
                template.m_FieldsTypes = typeInfo.getFieldsTypes();
            } else {
                // This is thrown rather than returning null, so an unknown class is never taken as
                // a request to clean everything.
                throw new IllegalArgumentException("The <" + space.getName() + "> space has no class <"
                        + className + ">: nothing cleaned.");
            }
        }

        return template;
    }
}
