/*
 * Implements the "list" command: it parses the options, picks the set of spaces to show, and
 * prints one fixed-width table row per space. The space set comes from a container's spaces, a
 * single space URL, the members of its cluster, or every space the finder can reach. process turns
 * the flags into option bits and a ServiceItem array, then hands both to spaceLister. spaceLister
 * asks each space's admin for its state, config, runtime counts and primary mode, then formats the
 * row through createLabel, using the m_tabs widths that pair by index with m_labels. If a field
 * cannot be fetched, the failure is logged and the row is still printed with "-" placeholders, but
 * a statistics failure skips that space completely.
 */
package com.mileren.admin.cli;

import com.mileren.cluster.activeelection.ISpaceModeListener;
import com.mileren.cluster.activeelection.SpaceMode;
import com.torvelio.core.IJSpace;
import com.torvelio.core.IJSpaceContainer;
import com.torvelio.core.JSpaceState;
import com.torvelio.core.SpaceSecurityException;
import com.torvelio.core.admin.IInternalRemoteJSpaceAdmin;
import com.torvelio.core.admin.IJSpaceContainerAdmin;
import com.torvelio.core.admin.IRemoteJSpaceAdmin;
import com.torvelio.core.admin.SpaceConfig;
import com.torvelio.core.admin.SpaceRuntimeInfo;
import com.torvelio.core.admin.StatisticsAdmin;
import com.torvelio.core.client.FinderException;
import com.torvelio.core.client.SpaceURL;
import com.torvelio.core.client.SpaceURLParser;
import com.torvelio.core.cluster.ClusterPolicy;
import com.torvelio.core.filters.FilterOperationCodes;
import com.torvelio.core.filters.StatisticsContext;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.lookup.entry.ContainerName;
import com.torvelio.lookup.entry.HostName;

import edu.emory.mathcs.backport.java.util.concurrent.atomic.AtomicLong;

import java.io.BufferedReader;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;

import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceItem;

/**
 * @see AbstractSpaceCommand
 */
public class ListSpaces extends AbstractSpaceCommand {
    /**
     * Distinct powers of two, so they can be OR-ed into one options int and tested one at a time
     * with AND.
     */
    final static int SPACE_STATS = 1;
    final static int NO_RUNTIME_INFO = 1 << 1;
    final static int SPACE_ENTRIES = 1 << 2;
    /**
     * Parses the raw input against the option names allowed in the constructor.
     */
    private OptionHandler validOptions;
    public final static String OPERATION_NAME = "list";

    public ListSpaces() {
        // Every option name process and getUsage rely on must be listed here to be accepted.
        String[] validOptionsArray = {"h", "help", "url", "c", "cluster", "stats", "noRTI", "noCount", "entry"};

        this.validOptions = new OptionHandler(Formatter.fromArray(validOptionsArray));
        // Passed unchanged to each CLIFinder lookup made in process.
        this.searchedSpaceState = -1;
    }

    /**
     * Returned for -h/-help and also printed after an IllegalArgumentException in process.
     */
    public String getUsage() {
        StringBuffer strBuffer = new StringBuffer();
        strBuffer.append("\n*****************************************************\n");
        strBuffer.append("Usage: space list [options]\n");
        strBuffer.append("options:\n");
        strBuffer.append("\t-h/-help    prints help\n");
        strBuffer.append("\t-url    space url\n");
        strBuffer.append("\t-c/-cluster    cluster operation\n");
        strBuffer.append("\t-stats\n");
        strBuffer.append("\t-noRTI/-noCount\n");

        return strBuffer.toString();
    }

    /**
     * @param input The user's arguments.
     */
    public String process(String input, BufferedReader br) {
        try {
            Map<String, String> args = validOptions.getOptions(input);
            if (args.containsKey("h") || args.containsKey("help"))
                return getUsage();

            int options = 0;
            // Set on every call, so per-class counts print whenever runtime info comes back with
            // classes.
            options |= SPACE_ENTRIES;
            // -stats takes precedence: "-stats -noRTI" gives SPACE_ENTRIES|SPACE_STATS = 5, so
            // runtime info is still fetched.
            if (args.containsKey("stats"))
                options |= SPACE_STATS;
            else if (args.containsKey("noRTI") || args.containsKey("noCount"))
                options |= NO_RUNTIME_INFO;

            ServiceItem[] items = null;
            String finderURL = args.get("url");
            if (args.containsKey("url")) {
                // An -url flag without a usable value stops the command after printing a
                // missing-value message.
                if (JSpaceUtilities.isEmpty(finderURL, true)) {
                    CLIUtilities.printMissingValueMessage("url");
                    return "";
                }
                Object foundObj = null;
                try {
                    // A FinderException ends the command silently, with no message printed here.
                    foundObj = find(finderURL);
                } catch (FinderException fe) {
                    return "";
                }

                if (foundObj == null) {
                    CLIUtilities.printWrongServiceURLMessage(finderURL);
                    return "";
                }

                IJSpace spaceProxy = null;

                // A container URL lists every space in that container, found through the URL's
                // protocol, and skips the cluster prompt.
                if (foundObj instanceof IJSpaceContainer) {
                    SpaceURL spaceURL = SpaceURLParser.parseURL(finderURL);
                    ServiceItem[] serviceItemsArray = getContainerSpaces((IJSpaceContainer) foundObj, spaceURL.getProtocol());
                    spaceLister(serviceItemsArray, options);
                    return "";
                }
                if (foundObj instanceof IJSpace) {
                    spaceProxy = (IJSpace) foundObj;
                }
                ClusterPolicy clusterPolicy = getClusterPolicy(spaceProxy);
                // For a clustered space, -c/-cluster lists all members at once; without it the
                // user is asked first.
                if (clusterPolicy != null) {
                    if (args.containsKey("c") || args.containsKey("cluster")) {
                        System.out.println("Attempting to receive cluster members...");
                        items = CLIFinder.findClusterMembers(clusterPolicy, searchedSpaceState);
                    } else {
                        String response = showClusterWarningMessageAndReadUserInput(br);
                        // Null (end of input) or "c" cancels, and "n" lists only this space; any
                        // other answer, including "y" or an empty line, lists all members.
                        if (response == null || response.equals("c"))
                            return "";
                        if (response.equals("n"))
                            items = CLIFinder.findSpaceServices(finderURL, searchedSpaceState);
                        else
                            items = CLIFinder.findClusterMembers(clusterPolicy, searchedSpaceState);
                    }
                } else
                    items = CLIFinder.findSpaceServices(finderURL, searchedSpaceState);

            } else {
                // With no -url, every space service the finder locates is listed.
                items = CLIFinder.findAllSpaceServices();
            }
            // print
            if (items != null)
                spaceLister(items, options);
        } catch (IllegalArgumentException iae) {
            // Prints the exception's message, or its toString when the message is null, and then
            // the usage text.
            if (iae.getMessage() != null)
                System.out.println(iae.getMessage());
            else
                System.out.println(iae.toString());
            System.out.println(getUsage());
        } catch (Exception ex) {
            // Any other failure is only logged; the command still returns an empty string.
            _logger.log(Level.SEVERE, ex.toString(), ex);
        }
        // Output goes straight to System.out, so apart from the help text the return value is
        // always empty.
        return "";
    }

    /**
     * Prints the prompt and reads one line; returns null when the reader is at end of stream.
     */
    protected String showClusterWarningMessageAndReadUserInput(BufferedReader br) throws IOException {
        String message = "The space is clustered." +
                "Do you want to display list of all the spaces members in this cluster?\n" +
                "Enter \"y\" for Yes, \"n\" for displaying list with only one space.";
        System.out.println(message);

        return br.readLine();
    }

    /**
     * Render in a descent format the found reggie service
     *
     * @param items Array of all found spaces
     * @param options bit flags of SPACE_STATS, NO_RUNTIME_INFO and SPACE_ENTRIES
     */
    private void spaceLister(ServiceItem[] items, int options) {
        // Decode the option bits into local switches for the loop below.
        boolean stats = false;
        boolean noRTI = false;
        boolean entry = false;

        if ((options & SPACE_STATS) != 0)
            stats = true;
        if ((options & NO_RUNTIME_INFO) != 0)
            noRTI = true;
        if ((options & SPACE_ENTRIES) != 0)
            entry = true;


        // Stays null unless -stats is on; then a fresh buffer is made for each space and printed
        // after that space's row.
        StringBuffer strBuff = null;
        String sep = "--------------------------------------------------------------------------------------------------------------------------------------------------------------" + JSpaceUtilities.LINE_SEPARATOR;
        String sep2 = "~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~" + JSpaceUtilities.LINE_SEPARATOR;

        System.out.print(sep);
        // The header goes through createLabel like the value rows, so the columns line up.
        System.out.println(createLabel(m_labels));
        System.out.println(sep);

        // The header and separator are printed even when there is nothing to list.
        if (items == null)
            return;

        for (int i = 0; i < items.length; i++) {
            // Each service is cast to IJSpace outside the try blocks, so a non-space item throws
            // out of this method and ends the listing.
            IJSpace space = (IJSpace) items[i].service;

            String spaceName = space.getName();

            SpaceURL spaceURL = space.getURL();

            try {
                if (stats) {
                    strBuff = new StringBuffer();

                    Object adminObj = space.getAdmin();

                    // Only an admin object that implements StatisticsAdmin yields statistics; any
                    // other leaves strBuff empty.
                    if (adminObj instanceof StatisticsAdmin) {
                        StatisticsAdmin statAdmin = (StatisticsAdmin) adminObj;


                        if (!statAdmin.isStatisticsAvailable()) {
                            String message = "Statistics for Space \"" + spaceName + "\" not Available. " + "Please Start the Statistics Filter.";
                            System.out.println(message);
                        } else {//statistics available
                            Map<Integer, StatisticsContext> statMap = statAdmin.getStatistics();

                            // Fold the multiple-operation counts in first, so READ and TAKE show
                            // the combined totals.
                            handleMultipleOperations(statMap);

                            // The statistics heading is written only when at least one operation
                            // has data.
                            if (statMap.size() > 0) {
                                strBuff.append("\n\tStatistics\n");
                                strBuff.append("\t--------------------------------------------------\n");
                            }

                            Map.Entry<Integer, StatisticsContext> statEntry;
                            for (Iterator<Map.Entry<Integer, StatisticsContext>> iterator = statMap.entrySet().iterator(); iterator.hasNext();) {
                                statEntry = iterator.next();
                                Integer statOper = statEntry.getKey();
                                String operStr = getOperationName(statOper.intValue());


                                // Codes that getOperationName does not map return null and are not
                                // printed.
                                if (operStr != null) {
                                    StatisticsContext statContext = statEntry.getValue();
                                    strBuff.append('\t').append(operStr).append(" : ");

                                    strBuff.append(statContext);
                                    strBuff.append('\n');
                                }
                            }
                        }
                    }
                } //stats
            } catch (Exception e) {
                // Any failure while gathering statistics skips this space completely: no row, no
                // separator.
                System.out.println("Exception thrown while fetching statistics for space " + spaceName);
                if (_logger.isLoggable(Level.SEVERE))
                    _logger.log(Level.SEVERE, e.toString(), e);

                continue;
            }

            // Placeholders shown for anything that cannot be fetched; secured is always
            // overwritten in the finally block.
            String clustered = "-";
            String secured = "false";
            String objectsCount = "-";
            String templatesCount = "-";
            String state = "-";
            String persistent = "-";
            String schema = "-";
            String jiniGroup = "-";
            String containerName = "-";
            String hostName = "-";
            String primary = "-";
            IRemoteJSpaceAdmin admin = null;

            SpaceRuntimeInfo info = null;
            StringBuffer additionalInfoBuffer = new StringBuffer();

            try {
                Entry[] entriesArray = items[i].attributeSets;
                try {
                    // When this throws SpaceSecurityException, admin stays null and state, counts
                    // and config columns keep their "-" placeholders.
                    admin = (IRemoteJSpaceAdmin) space.getAdmin();
                } catch (SpaceSecurityException ex) {
                    // can be valid case when we try running without user/password in case of secured space
                    _logger.log(Level.FINEST, "Unable to retrieve admin object from security space:"
                            + JSpaceUtilities.LINE_SEPARATOR + ex.toString(), ex);

                }

                if (admin != null) {
                    state = JSpaceState.convertToString(admin.getState());

                    // With -noRTI/-noCount, info stays null, so the counts stay "-" and the
                    // per-class listing is skipped.
                    if (!noRTI) {
                        try {
                            if (_logger.isLoggable(Level.FINEST))
                                _logger.finest("Before retrieve space runtime Info:"
                                        + space.getContainer().getName() + ":" +
                                        space.getName());
                            info = admin.getRuntimeInfo();
                            if (_logger.isLoggable(Level.FINEST))
                                _logger.finest("After retrieve space runtime Info");
                            // Both totals are sums over the per-class lists in the runtime info.
                            objectsCount = countObjects(info);
                            templatesCount = countTemplates(info);
                        } catch (Exception ex) {
                            if (_logger.isLoggable(Level.SEVERE))
                                _logger.log(Level.SEVERE, ex.toString(), ex);
                        }
                    }
                    SpaceConfig spaceConfig = admin.getConfig();

                    clustered = spaceConfig.isClustered() ? "Yes" : "No";
                    persistent = spaceConfig.isPersistent() ? "Yes" : "No";

                    // add spaceMode listener, to check if it's primary
                    if (spaceConfig.isClustered()) {
                        // Exports a temporary listener only to learn the current mode: registering
                        // it returns the mode, and it is removed at once. A ClassCastException
                        // from these casts is caught by the outer catch, which leaves the later
                        // columns as "-".
                        ISpaceModeListener remoteListener = (ISpaceModeListener) space.getStubHandler().exportObject(new SpaceModeListenerImpl());

                        SpaceMode mode = ((IInternalRemoteJSpaceAdmin) admin).addSpaceModeListener(remoteListener);
                        ((IInternalRemoteJSpaceAdmin) admin).removeSpaceModeListener(remoteListener);
                        // A null mode leaves the primary column as "-".
                        if (mode != null)
                            primary = mode.equals(SpaceMode.PRIMARY) ? "Yes" : "No";

                        if (spaceURL.getClusterSchema() != null) {
                            additionalInfoBuffer.append("Cluster schema: ").append(spaceURL.getClusterSchema()).append('\n');
                        }
                    }

                    // The schema is read whether or not the space is clustered.
                    schema = spaceConfig.getSchemaName();
                }
                SpaceURL spaceFinderURL = space.getURL();
                if (spaceFinderURL != null) {
                    String spaceURLStr = spaceFinderURL.getURL();
                    additionalInfoBuffer.append("\nSpaceURL: ").append(spaceURLStr);
                }

                ContainerName containerNameEntry = null;

                // A name from the lookup attributes is preferred; the remote getContainer call is
                // made only when it is missing.
                containerNameEntry = (ContainerName) CLIUtilities.getEntryClass(entriesArray, ContainerName.class);

                HostName hostNameEntry = null;

                hostNameEntry = (HostName) CLIUtilities.getEntryClass(entriesArray, HostName.class);

                IJSpaceContainer containerProxy = null;

                if (containerNameEntry != null)
                    containerName = containerNameEntry.name;
                else {
                    containerProxy = space.getContainer();
                    if (containerProxy != null)
                        containerName = containerProxy.getName();
                }

                if (hostNameEntry != null)
                    hostName = hostNameEntry.name;
                else {
                    // The container proxy is fetched at most once and reused if the container name
                    // step already fetched it.
                    if (containerProxy == null)
                        containerProxy = space.getContainer();

                    // The host name can only be read when the proxy implements
                    // IJSpaceContainerAdmin; otherwise it stays "-".
                    if (containerProxy instanceof IJSpaceContainerAdmin) {
                        IJSpaceContainerAdmin containerAdmin = ((IJSpaceContainerAdmin) containerProxy);
                        hostName = containerAdmin.getConfig().containerHostName;
                    }
                }

                // On RemoteException the assignment never happens, so jiniGroup keeps its "-"
                // placeholder.
                try {
                    jiniGroup = JSpaceUtilities.getJiniGroupRepresentation(admin);
                } catch (RemoteException e) {
                }

            } catch (Exception ex) {
                if (_logger.isLoggable(Level.SEVERE))
                    _logger.log(Level.SEVERE, ex.toString(), ex);
            } finally {
                // Runs after any failure above, so a row with whatever was gathered is still
                // printed.
                secured = space.isSecured() ? "Yes" : "No";

                // Value order must match m_labels and m_tabs index for index, or the columns
                // drift.
                System.out.println(createLabel (
                        new String[] { spaceName, objectsCount, templatesCount, secured, clustered, primary, persistent, state, schema, jiniGroup, containerName, hostName } ));

                System.out.println(additionalInfoBuffer.toString());

                if (entry) {
                    // The per-class listing needs runtime info that came back with at least one
                    // class.
                    if (info != null && info.m_ClassNames.size() > 0) {
                        System.out.println(sep2);
                        printClassNames(info);
                    }
                }


                if (strBuff != null && strBuff.length() > 0)
                    System.out.println(strBuff.toString());

                System.out.println(sep);
            }
        }

        // The total counts every item passed in, including spaces skipped after a statistics
        // failure.
        if (items.length > 0)
            System.out.println(JSpaceUtilities.LINE_SEPARATOR +
                    items.length + " space instance(s)" +
                    JSpaceUtilities.LINE_SEPARATOR);
    }

    /**
     * Changes the given map in place. Example: BEFORE_READ count 10 and AFTER_READ_MULTIPLE count
     * 4 leave a single BEFORE_READ entry with count 14. With no BEFORE_READ entry, the multiple
     * context is moved under the BEFORE_READ key instead.
     */
    private void handleMultipleOperations(Map<Integer, StatisticsContext> statMap) {
        //read: fold READ MULTIPLE (12) into READ (2)
        if (statMap.containsKey(FilterOperationCodes.AFTER_READ_MULTIPLE)) {
            StatisticsContext beforeReadStatContext = statMap.get(FilterOperationCodes.BEFORE_READ);
            StatisticsContext afterReadMultipleStatCOntext = statMap.get(FilterOperationCodes.AFTER_READ_MULTIPLE);
            if (beforeReadStatContext != null)
                beforeReadStatContext.setCurrentCount(new AtomicLong(beforeReadStatContext.getCurrentCount() + afterReadMultipleStatCOntext.getCurrentCount()));
            else
                statMap.put(FilterOperationCodes.BEFORE_READ, afterReadMultipleStatCOntext);
            // Removing the key keeps the multiple count from also being printed as its own line.
            statMap.remove(FilterOperationCodes.AFTER_READ_MULTIPLE);
        }

        //take: fold TAKE MULTIPLE (14) into TAKE (3)
        if (statMap.containsKey(FilterOperationCodes.AFTER_TAKE_MULTIPLE)) {
            StatisticsContext beforeTakeStatContext = statMap.get(FilterOperationCodes.BEFORE_TAKE);
            StatisticsContext afterTakeMultipleStatContext = statMap.get(FilterOperationCodes.AFTER_TAKE_MULTIPLE);
            if (beforeTakeStatContext != null)
                beforeTakeStatContext.setCurrentCount(new AtomicLong(beforeTakeStatContext.getCurrentCount() + afterTakeMultipleStatContext.getCurrentCount()));
            else
                statMap.put(FilterOperationCodes.BEFORE_TAKE, afterTakeMultipleStatContext);
            // Same in-place merge for take: the multiple entry is gone afterwards.
            statMap.remove(FilterOperationCodes.AFTER_TAKE_MULTIPLE);
        }
    }


    /**
     * @param operationType statistics operation code
     * @return display name of the operation, or null if it is not shown
     */
    private String getOperationName(int operationType) {
        // Returns null for any code not listed, and spaceLister then leaves that statistic out.
        String operStr = null;
        switch (operationType) {
            case FilterOperationCodes.BEFORE_NOTIFY:
                operStr = "Notify registration".toUpperCase();
                break;

            case FilterOperationCodes.BEFORE_NOTIFY_TRIGGER:
                operStr = "Notify sent".toUpperCase();
                break;

            case FilterOperationCodes.AFTER_NOTIFY_TRIGGER:
                operStr = "Notify ack.".toUpperCase();
                break;

            case FilterOperationCodes.BEFORE_UPDATE:
                operStr = "Update".toUpperCase();
                break;

            case FilterOperationCodes.BEFORE_WRITE:
                operStr = "Write".toUpperCase();
                break;

            // spaceLister folds these keys away before calling here, so on that path these cases
            // are never reached.
            case FilterOperationCodes.AFTER_READ_MULTIPLE:
                operStr = "READ MULTIPLE";
                break;

            case FilterOperationCodes.AFTER_TAKE_MULTIPLE:
                operStr = "TAKE MULTIPLE";
                break;

            case FilterOperationCodes.BEFORE_READ:
                operStr = "Read".toUpperCase();
                break;

            case FilterOperationCodes.BEFORE_TAKE:
                operStr = "Take".toUpperCase();
                break;
        }

        return operStr;
    }

    /**
     * The three lists are read by the same index, so the entry and template lists must be at least
     * as long as the class-name list. If one is shorter, the exception is logged after the lines
     * already printed.
     */
    private static void printClassNames(SpaceRuntimeInfo info) {
        try {
            int classesAmount = info.m_ClassNames.size();
            if (classesAmount <= 0)
                return;
            for (int i = 0; i < classesAmount; i++)
                System.out.println("Class Name: "
                        + info.m_ClassNames.get(i)
                        + "\tObjects count: "
                        + info.m_NumOFEntries.get(i)
                        + "\tTemplates count: "
                        + info.m_NumOFTemplates.get(i));

            System.out.println(JSpaceUtilities.LINE_SEPARATOR +
                    classesAmount + " class instance(s)" +
                    JSpaceUtilities.LINE_SEPARATOR);
        } catch (SecurityException se) {
            // A SecurityException gets a user-facing permission message as well as the log entry.
            System.out.println("No admin permission for anonymous user.");
            _logger.log(Level.SEVERE, se.toString(), se);
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, ex.toString(), ex);
        }
    }

    /**
     * Sums the per-class object counts, for example [3, 5] gives "8" and an empty list gives "0";
     * a null element fails on unboxing.
     */
    private static String countObjects(SpaceRuntimeInfo info) {
        int count = 0;

        for (Integer intObj : info.m_NumOFEntries) {
            count += intObj;
        }
        return String.valueOf(count);
    }

    /**
     * Same summation over the per-class template counts.
     */
    private static String countTemplates(SpaceRuntimeInfo info) {
        int count = 0;
        for (Integer intObj : info.m_NumOFTemplates)
            count += intObj;
        return String.valueOf(count);
    }

    /**
     * Pads each label to its m_tabs width; a label at least that long is cut to width-1 characters
     * plus ".". For example, with width 15 "Space name" (10 chars) gets 5 spaces, and a 20-char
     * value comes out as 14 chars plus ".". The array may not be longer than m_tabs, and every
     * entry must be non-null.
     */
    private static String createLabel(String[] labels) {

        String result = "";
        for (int j = 0; j < labels.length; j++) {
            if (labels[j].length() >= m_tabs[j]) {
                result += labels[j].substring(0, m_tabs[j] - 1).concat(".");
            } else {
                result += labels[j];
            }

            // For a truncated label the difference is zero or negative, so no padding is added.
            for (int s = 0; s < m_tabs[j] - labels[j].length(); s++)
                result += ' ';
        }
        return (result);
    }

    /**
     * offset in string labels and values
     */
    private static int[] m_tabs = {15, 15, 17, 8, 10, 9, 11, 10, 12, 21, 21, 15};
    /**
     * Header names, each paired by index with the m_tabs width just above.
     */
    private static String[] m_labels = {"Space name", "objects count", "templates count", "secured", "clustered", "primary", "persistent", "state", "schema", "jini group", "container name", "host name"};

    private final static String YES_VAL = "Yes", NO_VAL = "No";

    /**
     * Its callbacks do nothing, because it is exported only so that registering it returns the
     * current space mode.
     */
    class SpaceModeListenerImpl
            implements ISpaceModeListener {
        public void beforeSpaceModeChange(SpaceMode newMode)
                throws RemoteException {
        }

        public void afterSpaceModeChange(SpaceMode newMode)
                throws RemoteException {

        }
    }
}
