/*
 * Runs the shell's "list" command. It reads an optional type word and option words, then either
 * prints what GS.finder returns through Formatter or, for "lus", runs lookup discovery for a fixed
 * time and prints every service each discovered lookup service holds. process strips the command
 * word, then the type word, and turns the remaining words into a bitmask of Formatter flags and an
 * optional timeout. For "lus", the ListLUSs callbacks do the printing on discovery threads while
 * the calling thread sleeps, and the discovery manager is terminated afterwards.
 */
package com.mileren.admin.cli;

import com.mileren.management.entry.JMXConnection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InvalidClassException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.discovery.LookupLocator;
import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceMatches;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.core.lookup.ServiceTemplate;
import net.jini.discovery.DiscoveryEvent;
import net.jini.discovery.DiscoveryGroupManagement;
import net.jini.discovery.DiscoveryListener;
import net.jini.discovery.LookupDiscoveryManager;
import java.util.Arrays;

import org.jini.rio.entry.ComputeResourceUtilization;

/**
 * This class implements a command line operation that executes service discovery
 * in order to locate GS-Managers, GS-Containers and Lookup Services in a MileRen'
 * Grid
 */
public class ListHandler
        implements GS.OptionHandler {
    private static final Logger _logger = java.util.logging.Logger.getLogger("com.mileren.admin.cli");
    private final static String OPERATION_NAME = "list";
    private final static String PARAM_NAME_GSM = "gsm";
    private final static String PARAM_NAME_GSC = "gsc";
    private final static String PARAM_NAME_LUS = "lus";
    private final static String PARAM_NAME_ALL = "all";
    private final static String OPTION_NAME_JMX = "jmx";
    private final static String OPTION_NAME_CPU = "cpu";
    private final static String OPTION_NAME_CODESERVER = "codeserver";
    private final static String OPTION_NAME_TIMEOUT = "timeout";
    /**
     * Wait time in milliseconds for lookup service discovery, used when no positive timeout option
     * was given.
     */
    private final long DEFAULT_TIMEOUT = 30L * 1000L;

    /**
     * Returns the usage text or an error message for bad input. Otherwise it prints the results
     * itself and returns an empty string.
     */
    public String process(String input, BufferedReader br) {
        int options = 0;

        // first, check if all is ok
        StringTokenizer tok = new StringTokenizer(input);
        String cmd = tok.nextToken();
        // Drops the command word and one following separator character, so "list gsc cpu" becomes
        // "gsc cpu". When the input is exactly the command word, substring(length) leaves an empty
        // string.
        input = input.substring(input.length() == cmd.length() ?
                cmd.length() : cmd.length() + 1);
        // Null means the first remaining word is neither a type keyword nor a known option.
        String lookfor = getWhatToLookFor(input);
        if (lookfor == null)
            return getUsage();

        // With "all" the first word, if any, is an option rather than a type, so it must stay in
        // the input. For example, "list cpu" keeps "cpu" to be parsed below.
        if (!lookfor.equals(PARAM_NAME_ALL))
            input = input.substring(input.length() == lookfor.length() ?
                    lookfor.length() :
                    lookfor.length() + 1);

        // now, let's get all 'extra' arguments
        tok = new StringTokenizer(input);
        // A value of -1 marks that no timeout option was given, and listLookupServices then falls
        // back to DEFAULT_TIMEOUT.
        long timeout = -1;

        while (tok.hasMoreTokens()) {
            String option = tok.nextToken();
            if (option.equals(OPTION_NAME_JMX)) {
                options |= Formatter.JMX;
            } else if (option.equals(OPTION_NAME_CPU)) {
                options |= Formatter.CPU;
            } else if (option.equals(OPTION_NAME_CODESERVER)) {
                options |= Formatter.CODESERVER;
            } else if (option.startsWith(OPTION_NAME_TIMEOUT)) {
                // Splits on '=' and space, so "timeout=20000" yields the tokens "timeout" and
                // "20000". A bare "timeout" yields one token and is rejected.
                StringTokenizer tok1 = new StringTokenizer(option, "= ");
                if (tok1.countTokens() < 2)
                    return "Bad discovery timeout option : " +
                            option;

                tok1.nextToken();
                String value = tok1.nextToken();
                try {
                    timeout = Long.parseLong(value);
                    // The parsed value is also recorded in the shared GS.settings map under
                    // "disco-timeout".
                    GS.settings.put("disco-timeout", new Long(timeout));
                } catch (NumberFormatException e) {
                    return "Bad discovery timeout value : " +
                            value;
                }
            } else {
                // Any word that is not a known option aborts the whole command, after printing the
                // offending word.
                System.out.println("Unknown option : " +
                        option);
                return getUsage();
            }
        }

        ServiceItem[] items = null;

        // now, everything seems ok, let's list everything asked
        ArrayList attrList = new ArrayList();
        // The JMX and CPU flags also add attribute entries that are passed to the finder along
        // with the search. CODESERVER only changes formatting.
        if ((options & Formatter.JMX) != 0)
            attrList.add(new JMXConnection());
        if ((options & Formatter.CPU) != 0)
            attrList.add(new org.jini.rio.entry.ComputeResourceUtilization());

        Entry[] attrs = (Entry[]) attrList.toArray(new Entry[attrList.size()]);
        // Only the "all" case prints through the generic list at the end. The gsc and gsm cases
        // print through their own Formatter listers, and lus prints from discovery callbacks.
        boolean genericLister = true;

        if (lookfor.equals(PARAM_NAME_ALL)) {
            items = GS.finder.find(null, attrs);
        } else if (lookfor.equals(PARAM_NAME_GSC)) {
            items = GS.finder.findGSCs(null, attrs);
            genericLister = false;
            Formatter.gscLister(items, options);
        } else if (lookfor.equals(PARAM_NAME_GSM)) {
            items = GS.finder.findGSMs(null, attrs);
            genericLister = false;
            Formatter.gsmLister(items, options);
        } else if (lookfor.equals(PARAM_NAME_LUS)) {
            genericLister = false;
            listLookupServices(timeout);
        }

        // Nothing is printed for "all" when the finder returns null or an empty array.
        if ((items != null) && (items.length > 0) && (genericLister))
            System.out.println(Formatter.asList(items, options) +
                    "\n");
        return "";
    }

    /**
     * Looks only at the first word. It returns that word if it is gsm, gsc or lus, returns "all"
     * if the input is empty or the word is a valid option, and returns null otherwise.
     */
    String getWhatToLookFor(String input) {
        String lookFor = PARAM_NAME_ALL;

        StringTokenizer tok = new StringTokenizer(input);
        if (tok.countTokens() > 0) {
            String value = tok.nextToken();
            if (value.equals(PARAM_NAME_GSM)) {
                lookFor = value;
            } else if (value.equals(PARAM_NAME_GSC)) {
                lookFor = value;
            } else if (value.equals(PARAM_NAME_LUS)) {
                lookFor = value;
            } else if (!isValidOption(value)) {
                // the parameter is neither a type keyword nor a valid option
                return null;
            }
        }

        return lookFor;
    }

    /**
     * True when every whitespace-separated word is a known option, and also true for empty input.
     * Timeout words are matched by prefix only; their value is checked later in process.
     */
    boolean isValidOption(String input) {
        boolean valid = true;
        StringTokenizer tok = new StringTokenizer(input);
        while (tok.hasMoreTokens()) {
            String option = tok.nextToken();
            if (!(option.equals(OPTION_NAME_JMX) ||
                    option.equals(OPTION_NAME_CPU) ||
                    option.equals(OPTION_NAME_CODESERVER) ||
                    option.startsWith(OPTION_NAME_TIMEOUT))) {
                valid = false;
                break;
            }
        }

        return valid;
    }

    public String getUsage() {
        return "usage: list [type] [options]\n\n" +
                "type:\n" +
                "  gsm | gsc | lus\t\tOnly one allowed, default is to list \"all\" except " +
                "lus \n\n" +
                "options:\n" +
                "   cpu | jmx | codeserver\tUse when the type is either \"gsc\" or \"gsm\", " +
                "can be combined\n" +
                "   timeout\t\t\tDiscovery timeout(msec), usage example: timeout=20000. Default " +
                "value is 30000 msec \n\n" +
                "Example: \tgs> list gsc cpu\n" +
                "\t\tgs> list lus timeout=20000";
    }

    /**
     * Constructing ListLUSs starts discovery at once. Results are printed by its callbacks while
     * this thread only sleeps for the wait time.
     */
    private void listLookupServices(long timeout) {
        System.out.println("Searching for available Jini Lookup Services...");
        ListLUSs listLuss = new ListLUSs();

        // wait/sleep for duration
        try {
            // A timeout of zero or less, including the -1 default, means 30000 milliseconds.
            if (timeout > 0)
                Thread.sleep(timeout);
            else
                Thread.sleep(DEFAULT_TIMEOUT);
        } catch (InterruptedException e) {
            // An interrupt ends the wait early, and the finally block below still terminates
            // discovery.
            return;
        } finally {
            // close the connections to the Lookup Services
            if (listLuss != null) {
                // ldm stays null when creating the discovery manager threw an IOException, which
                // was only logged.
                if (listLuss.ldm != null)
                    listLuss.ldm.terminate();
            }
        }
    }

    /**
     * Discovery listener that prints, for each lookup service found, its host and port, its
     * groups, and all services registered on it with their attributes.
     */
    public static class ListLUSs
            implements DiscoveryListener {
        ServiceTemplate template;
        LookupDiscoveryManager ldm = null;

        public ListLUSs() {
            // A template with no service ID, no types and no attribute entries, used to match
            // every service in a registrar.
            template = new ServiceTemplate(null, new Class[0], new Entry[0]);

            try {
                // Discovers lookup services of every group, with no unicast locators given.
                // Passing this listener means discovered may be called as soon as the manager
                // exists.
                ldm = new LookupDiscoveryManager(DiscoveryGroupManagement.ALL_GROUPS, null, this);
            } catch (IOException e) {
                _logger.log(Level.SEVERE, e.toString(), e);
            }
        }

        public void discovered(DiscoveryEvent evt) {
            ServiceRegistrar[] registrars = evt.getRegistrars();

            for (int n = 0; n < registrars.length; ++n) {
                ServiceRegistrar registrar = registrars[n];
                try {
                    LookupLocator ll = registrar.getLocator();
                    System.out.println("\n-----------------------------------------------------------------------" +
                            "\n-- Discovered Lookup Service at host [ " +
                            ll.getHost() + ":" + ll.getPort() + " ].");

                    // get all the services registered on this
                    // Lookup Service, and print them out to the screen
                    long t0 = System.currentTimeMillis();
                    // Integer.MAX_VALUE as the match limit asks for every registered service, and
                    // the calls around it time the lookup.
                    ServiceMatches matches = registrar.lookup(template, Integer.MAX_VALUE);
                    long t1 = System.currentTimeMillis();

                    // get information about the groups this lookup service is registered to
                    String[] groups = registrar.getGroups();
                    if (groups != null) {
                        System.out.println("-- Lookup Service registered to the following jini groups: ");
                        for (int i = 0; i < groups.length; i++) {
                            System.out.println("\t\t Group [ " + groups[i] + " ]");
                        }
                    }

                    // now print out the services
                    if (matches != null) {
                        // The seconds figure uses integer division, so a 1500 millisecond lookup
                        // shows as 1 second.
                        System.out.println("-- Lookup Service has [" + matches.items.length + "] " +
                                "services, lookup took [" + (t1 - t0) + "] millis, " +
                                "[" + (t1 - t0) / 1000 + "] seconds: ");
                        for (int i = 0; i < matches.items.length; i++) {
                            Object serviceItem = matches.items[i];
                            // Null entries are skipped, and an item whose service object is null
                            // prints nothing, not even its ID.
                            if (serviceItem == null)
                                continue;
                            Object serviceObj = ((ServiceItem) serviceItem).service;
                            ServiceID serviceId = ((ServiceItem) serviceItem).serviceID;
                            if (serviceObj != null) {
                                System.out.println("\t\t Service Class: " + serviceObj.getClass().getName() +
                                        " | " + serviceId);

                                // now, get the attributes set for this Service
                                Entry[] attributesSet = ((ServiceItem) serviceItem).attributeSets;
                                if (attributesSet != null) {
                                    // Arrays.toString prints each Entry using its own toString
                                    // inside brackets.
                                    String str = Arrays.toString(attributesSet);
                                    System.out.println("\t\t Service Attributes Set: " + str + "\n");
                                }
                            }
                        }
                    }
                } catch (RemoteException e) {
                    // A remote failure on one registrar is logged, and the loop continues with the
                    // next registrar in the event.
                    _logger.log(Level.SEVERE, e.toString(), e);
                } catch (Exception ice) {
                    // An InvalidClassException is only printed to the console, while any other
                    // exception is logged as severe.
                    if (ice instanceof InvalidClassException)
                        System.out.println(ice.toString());
                    else
                        _logger.log(Level.SEVERE, ice.toString(), ice);
                }
            }
        }

        /**
         * Discarded lookup services are ignored, so nothing already printed is taken back.
         */
        public void discarded(DiscoveryEvent evt) {
        }
    }
}
