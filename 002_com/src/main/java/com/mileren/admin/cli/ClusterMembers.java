package com.mileren.admin.cli;

import com.mileren.cluster.activeelection.ISpaceModeListener;
import com.mileren.cluster.activeelection.SpaceMode;
import com.torvelio.core.IJSpace;
import com.torvelio.core.IJSpaceContainer;
import com.torvelio.core.SpaceSecurityException;
import com.torvelio.core.admin.IInternalRemoteJSpaceAdmin;
import com.torvelio.core.admin.IRemoteJSpaceAdmin;
import com.torvelio.core.admin.SpaceConfig;
import com.torvelio.core.client.FinderException;
import com.torvelio.core.cluster.ClusterPolicy;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.lookup.entry.ContainerName;
import com.torvelio.tools.cluster.ClusterMemberInfo;

import java.io.BufferedReader;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceItem;

/**
 * implements ClusterMembers operation.
 */
public class ClusterMembers extends AbstractSpaceCommand {
    private OptionHandler validOptions;
    public static final String OPERATION_NAME = "cluster-members";
    /**
     * Column widths used by createLabel, one per label; every row passed to createLabel must have
     * at most four values or indexing fails.
     */
    private static int[] m_tabs = {37, 10, 105, 9};
    private static String[] m_labels = {"member name", "is alive", "member url", "primary"};

    private static final String YES_VAL = "Yes";
    private static final String NO_VAL = "No";

    /**
     * Constructor.
     */
    public ClusterMembers() {
        String validOptionsArray[] = {KEY_HELP1, KEY_HELP2, KEY_URL};
        validOptions = new OptionHandler(Formatter.fromArray(validOptionsArray));

        // Passed to CLIFinder.findClusterMembers when looking up members.
        searchedSpaceState = -1;
    }

    /*
     * overrides interface method
     */
    public String getUsage() {
        StringBuffer strBuff = new StringBuffer();

        String line = "\n*****************************************************\n";

        strBuff.append(line);

        strBuff.append("Usage: space " + OPERATION_NAME + " [options]\n");

        strBuff.append("options:\n");

        strBuff.append("\t-h/-help    prints help\n");
        strBuff.append("\t-url    space url\n");

        return strBuff.toString();
    }

    /*
     * parses command line and execute this operation
     */
    public String process(String input, BufferedReader br) {
        try {
            Map<String, String> args = validOptions.getOptions(input);

            if (args.containsKey(KEY_HELP1) || args.containsKey(KEY_HELP2))
                return getUsage();

            ServiceItem[] items = null;

            String finderURL = args.get(KEY_URL);
            // Without -url nothing is listed, since unlike clean there is no interactive selection
            // here.
            if (args.containsKey(KEY_URL)) {
                if (JSpaceUtilities.isEmpty(finderURL, true)) {
                    CLIUtilities.printMissingValueMessage(KEY_URL);
                    return "";
                }

                Object foundObj = null;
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

                IJSpace spaceProxy = null;
                // A container URL is rejected; only a clustered space URL can list members.
                if (foundObj instanceof IJSpaceContainer) {
                    System.out.println("Please provide URL for a clustered space."
                            + " URL of space container was provided.");
                    return "";
                } else if (foundObj instanceof IJSpace) {
                    spaceProxy = (IJSpace) foundObj;

                    ClusterPolicy clusterPolicy = getClusterPolicy(spaceProxy);
                    if (clusterPolicy != null) {
                        System.out.println("Attempting to receive cluster members...");

                        // Null items print nothing at all, not even the header.
                        items = CLIFinder.findClusterMembers(clusterPolicy,
                                searchedSpaceState);
                        if (items != null)
                            spaceLister(items);

                        return "";
                    }

                    System.out.println("Please provide URL for a clustered space. URL of not clustered space was provided.");
                    return "";
                }

                // Reached only when the found object is neither a container nor a space.
                System.out.println("Please provide URL for a clustered space.");
            } else {
                System.out.println("URL parameter is not passed. Please provide URL for a clustered space.");
                return "";
            }
        } catch (IllegalArgumentException e) {
            if (e.getMessage() != null) {
                System.out.println(e.getMessage());
            } else {
                System.out.println(e.toString());
            }
            System.out.println(getUsage());
            return "";
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, ex.toString(), ex);
            return "";
        }

        return "";
    }

    /**
     * Extracts all cluster member objects from lookup.
     *
     * @param items An array of cluster members in lookup services.
     */
    private void spaceLister(ServiceItem[] items) {
        StringBuffer strBuff = null;

        System.out.println("\n" + createLabel(m_labels));
        String sep = "---------------------------------------------------------------------------------------------------------------------------------------------------------------";

        System.out.println(sep);

        Set<ClusterMemberInfo> clusterMembersInfoSet = null;
        // Null or empty items print only the header and separator.
        if (items != null && items.length > 0) {

            /*
             * We'll use one of the proxies returned from lookup services to
             * get all defined (even not alive) cluster members.
             */
            try {
                // One alive proxy supplies the cluster policy, so the defined members listed
                // include those that are not alive.
                IJSpace space = (IJSpace) items[0].service;

                IRemoteJSpaceAdmin admin = (IRemoteJSpaceAdmin) space.getAdmin();
                ClusterPolicy clusterPolicy = admin.getClusterPolicy();

                clusterMembersInfoSet =
                        CLIFinder.getClusterMembersInfo(clusterPolicy);
            } catch (SpaceSecurityException e) {
                // On a secured space without admin access the set stays null, and the method
                // returns after the header.
                _logger.log(Level.FINEST, "Unable to retrieve admin object from security space:"
                        + JSpaceUtilities.LINE_SEPARATOR + e.toString(), e);
            } catch (Exception e) {
                if (_logger.isLoggable(Level.SEVERE))
                    _logger.log(Level.SEVERE, e.toString(), e);
                return;
            }

            if (clusterMembersInfoSet == null)
                return;

            /*
             * We'll query cluster members state to find which is primary.
             */
            Map<String, String> aliveClusterMembersMap = getSpacePrimaryIndication(items);

            for (Iterator<ClusterMemberInfo> iterator =
                         clusterMembersInfoSet.iterator();
                 iterator.hasNext(); ) {
                ClusterMemberInfo clusterMemberInfo =
                        iterator.next();

                String memberName = clusterMemberInfo.memberName;

                // A member is alive only if getSpacePrimaryIndication put its name in the map, so
                // that map's "container:space" keys must match memberName exactly.
                String isAlive = aliveClusterMembersMap.containsKey(memberName)
                        ? YES_VAL
                        : NO_VAL;

                String memberURL = clusterMemberInfo.memberURL.toString();
                String primaryIndication = aliveClusterMembersMap.containsKey(memberName)
                        ? aliveClusterMembersMap.get(memberName)
                        : "-";

                StringBuffer additionalInfoBuffer = new StringBuffer();

                System.out.println(createLabel(new String[]{memberName, isAlive,
                        memberURL, primaryIndication}));
                //add additional info
                System.out.println(additionalInfoBuffer.toString());

                if (strBuff != null && strBuff.length() > 0)
                    System.out.println(strBuff.toString());

                System.out.println(sep);
            }

            if (items.length > 0)
                System.out.println("");

            // The defined count comes from the policy and the alive count from lookup items, so
            // the two can differ.
            System.out.println(clusterMembersInfoSet.size() +
                    " defined cluster member instance(s)");
            System.out.println(items.length +
                    " alive cluster member instance(s)" +
                    JSpaceUtilities.LINE_SEPARATOR);
        }
    }

    /**
     * Gets all defined space members and queries which is primary.
     *
     * @param items An array of cluster members.
     * @return A map where key is space name and value is one of two
     *         in case member is alive <code>Yes</code> for primary and
     *         <code>No</code> for backup.
     */
    private Map<String, String> getSpacePrimaryIndication(ServiceItem[] items) {
        // A member whose query fails is logged and left out, so it is reported as not alive.
        Map<String, String> map = new HashMap<String, String>(items.length);

        for (int i = 0; i < items.length; i++) {
            try {
                IJSpace space = (IJSpace) items[i].service;
                Entry[] entriesArray = items[i].attributeSets;

                IRemoteJSpaceAdmin admin = null;

                try {
                    admin = (IRemoteJSpaceAdmin) space.getAdmin();
                } catch (SpaceSecurityException e) {
                    _logger.log(Level.FINEST, "Unable to retrieve admin object from security space:"
                            + JSpaceUtilities.LINE_SEPARATOR + e.toString(), e);
                }

                SpaceConfig spaceConfig = admin.getConfig();

                if (spaceConfig.isClustered()) {
                    // The listener is exported and registered only to read the current mode from
                    // the return value of addSpaceModeListener, then removed at once.
                    ISpaceModeListener remoteListener =
                            (ISpaceModeListener) space.getStubHandler().exportObject(
                                    new SpaceModeListenerImpl());

                    SpaceMode mode = ((IInternalRemoteJSpaceAdmin) admin).addSpaceModeListener(remoteListener);
                    ((IInternalRemoteJSpaceAdmin) admin).removeSpaceModeListener(remoteListener);

                    String primaryIndication = "-";

                    // A null mode gives "-", PRIMARY gives Yes, and any other mode gives No.
                    if (mode != null)
                        primaryIndication = mode.equals(SpaceMode.PRIMARY) ? YES_VAL : NO_VAL;

                    String spaceName = space.getName();
                    String containerName = getContainerName(entriesArray, space);

                    // The key format must match ClusterMemberInfo.memberName for the alive lookup
                    // in spaceLister.
                    String clusterMemberName = containerName + ":" + spaceName;
                    map.put(clusterMemberName, primaryIndication);
                }
            } catch (Exception e) {
                if (_logger.isLoggable(Level.SEVERE))
                    _logger.log(Level.SEVERE, e.toString(), e);
            }
        }


        return map;
    }

    /**
     * Extracts name of Container from space attributeSets.
     *
     * @param entriesArray An array of entries taken from an space attributeSets.
     * @param spaceProxy   IJSpace object.
     * @return A string represent container name.
     * @throws RemoteException
     */
    private String getContainerName(Entry entriesArray[], IJSpace spaceProxy)
            throws RemoteException {

        // The ContainerName lookup attribute is preferred and the container is asked remotely only
        // if it is absent; if both fail the name is empty, giving ":spaceName".
        ContainerName containerNameEntry = (ContainerName) CLIUtilities.getEntryClass(entriesArray, ContainerName.class);

        String containerName = "";
        if (containerNameEntry != null)
            containerName = containerNameEntry.name;
        else {
            IJSpaceContainer containerProxy = spaceProxy.getContainer();
            if (containerProxy != null)
                containerName = containerProxy.getName();
        }

        return containerName;
    }

    /**
     * <p>
     * This method creates "label" from given attribute values.<br>
     * Each attribute is cropped or filled with blanks in order
     * to fill <code>m_tab[index]</code> characters: if
     * the attribute is at least <code>m_tab[index]</code> long, then it is cropped
     * to <code>m_tab[index]</code>-1 characters and a dot is appended at end.
     *
     * @param attrsArr array of attribute values from which string to be built.
     * @return resulting string which represent a "label" aka display line.
     */
    private static String createLabel(String[] attrsArr) {
        String str = "";

        for (int j = 0; j < attrsArr.length; j++) {
            // With width 37, a 40-character value is cut to 36 characters plus a dot (37 in all);
            // a value of exactly 37 becomes 36 plus a dot as well.
            if (attrsArr[j].length() >= m_tabs[j])
				/*
                 * We crop the property if it is too long and add suffix
				 * of dot (".") telling user that cropping has been done
				 */
                str += attrsArr[j].substring(0, m_tabs[j] - 1).concat(".");
            else
                str += attrsArr[j];

            /*
             * Now we pad attribute (regardless cropped or not) with blanks
			 * up to allowed total length
			 */
            for (int s = 0; s < m_tabs[j] - attrsArr[j].length(); s++)
                str += ' ';
        }
        return str;
    }

    /**
     * This listener does nothing; it exists only so that it can be exported and passed to
     * addSpaceModeListener.
     */
    class SpaceModeListenerImpl implements ISpaceModeListener {
        public void afterSpaceModeChange(SpaceMode newMode) throws RemoteException {
        }

        public void beforeSpaceModeChange(SpaceMode newMode) throws RemoteException {
        }
    }
}
