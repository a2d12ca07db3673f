/*
 * Runs an administrative shell against a Jini service grid. main reads an optional configuration
 * file and sets up discovery, the shared settings and an HTTP code server. It then either runs one
 * command taken from its arguments or loops reading commands from standard input. Commands are
 * dispatched by their first word through optionMap, whose descriptors create a fresh OptionHandler
 * by reflection for every call. Handlers share state only through the static fields (the
 * ServiceFinder, settings, current directory and Webster instance), so main must fill these before
 * any handler runs. onExit tears down discovery and the HTTP server before ending the JVM.
 */
package com.mileren.admin.cli;

import com.mileren.admin.discovery.ReggieStat;
import com.mileren.management.entry.JMXConnection;
import com.mileren.start.Locator;
import com.mileren.start.SystemConfig;
import com.sun.jini.admin.DestroyAdmin;
import com.torvelio.support.LogConfigLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.rmi.RMISecurityManager;
import java.rmi.RemoteException;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.admin.Administrable;
import net.jini.config.Configuration;
import net.jini.config.ConfigurationException;
import net.jini.core.discovery.LookupLocator;
import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceItem;
import net.jini.discovery.DiscoveryGroupManagement;
import net.jini.discovery.DiscoveryLocatorManagement;
import net.jini.discovery.DiscoveryManagement;
import java.util.Arrays;

import org.jini.rio.resources.util.StreamRedirector;
import org.jini.rio.resources.util.TimeUtil;
import org.jini.rio.tools.webster.Webster;

/**
 * All shell state lives in static fields, because handlers are created anew for each command and
 * reach shared data only through this class.
 */
public class GS {
    /**
     * Captured when the class is loaded. stats reports login time and elapsed time from this
     * value, and lookup statistics with no base time fall back to it.
     */
    private static final long startTime = System.currentTimeMillis();
    final static String COMPONENT = "com.mileren.admin.cli";

    /**
     * Set in main, or lazily by getServiceFinder, and used by every handler that discovers
     * services. onExit assumes it is non-null.
     */
    static ServiceFinder finder;
    static ServiceProvisionNotification provisionNotifier;
    static String hostName;
    static String hostAddress;
    /**
     * Stays true until main sees no command arguments. initSettings writes the session banner to
     * the log only when this is false, that is, for interactive sessions.
     */
    static boolean commandLine = true;

    final static String DISCOVERY_TIMEOUT = "disco-timeout";
    final static String GROUPS = "groups";
    final static String LOCATORS = "locators";
    final static String SYS_PROPS = "system-props";
    final static String LIST = "list-props";
    final static String DEPLOY_BLOCK = "wait-on-deploy";
    final static String DEPLOY_WAIT = "deploy-timeout";
    /**
     * Session settings keyed by the constants above. initSettings seeds it with groups, locators,
     * system properties, a 5000 discovery timeout, deploy blocking on and a 5000 deploy wait. The
     * set command changes and prints these values.
     */
    public static final Map<String, Object> settings = new HashMap<String, Object>();
    /**
     * Maps command names to descriptors. loadOptionHandlers fills it once; validCommand and
     * getOptionHandler look names up here with case-sensitive matching.
     */
    private static final Map<String, OptionHandlerDesc> optionMap = new HashMap<String, OptionHandlerDesc>();
    static String homeDir;
    /**
     * Holds the arguments left after main strips configuration file names and the homeDir option;
     * the interactive log banner records them.
     */
    static String[] commandArgLine;
    static File currentDir;

    /**
     * The running HTTP server, or null when none runs. createWebster assigns it and stopWebster
     * terminates it and resets it to null.
     */
    static Webster webster;
    private static SystemConfig sysConfig;
    static String overrideFile;

    /** Installs a permissive RMISecurityManager if none is set */
    static synchronized void ensureSecurityManager() {
        // A manager is installed only when none exists, so one already set for the JVM stays in
        // place.
        if (System.getSecurityManager() == null) {
            System.setSecurityManager(new RMISecurityManager() {
                public void checkPermission(Permission perm) {
                }
                public void checkPermission(Permission perm, Object context) {
                }
            });
        }
    }

    static void printUsage() {
        String msg =
        "Usage :\n" +
        "\tcom.mileren.admin.cli.GS [ list | destroy | pudeploy | deploy | redeploy | undeploy | task ]";
        System.out.println(msg);
    }

    /**
     * Lays out command names in rows. Index 0 from getOptionNames is an empty string, so the first
     * row holds that entry plus names 1 to 5, and each later row is flushed at every multiple of
     * 5. With the 18 default handlers the rows hold 5, 5, 5 and 3 names. getOutput then
     * re-tokenizes each row, so the empty entry and trailing spaces vanish.
     */
    static String getInteractiveUsage() {
        StringBuffer buffer = new StringBuffer();

        String[] optionNames = getOptionNames();
        StringBuffer buff = new StringBuffer();
        for(int i=0; i<optionNames.length; i++) {
            buff.append(optionNames[i]);
            if(i>0 && i%5 == 0) {
                buffer.append(getOutput(buff.toString()));
                buff.delete(0, buff.length());
            } else {
                buff.append(' ');
            }
        }
        buffer.append(getOutput(buff.toString()));

        return(buffer.toString());
    }

    /**
     * Splits on whitespace and rejoins the words with tabs, ending with a newline; a blank input
     * yields just "\n".
     */
    private static String getOutput(String s) {
        StringBuffer buffer = new StringBuffer();
        String[] array = toArray(s);
        for(int i=0; i<array.length; i++) {
            if(i>0) {
                buffer.append('\t');
            }
            buffer.append(array[i]);
        }
        buffer.append('\n');
        return(buffer.toString());
    }

    private static String[] toArray(final String s) {
        StringTokenizer tok = new StringTokenizer(s);
        String[] array = new String[tok.countTokens()];
        int i=0;
        while(tok.hasMoreTokens()) {
            array[i++] = tok.nextToken();
        }
        return(array);
    }

    /**
     * Names follow HashMap iteration order, so the listing does not match the order in which
     * commands were registered.
     */
    private static String[] getOptionNames() {
        Set<String> keys = optionMap.keySet();
        String[] names = new String[keys.size()+1];
        int i = 1;
        names[0] = "";
        for(String key : keys) {
            names[i++] = key;
        }
        return(names);
    }

    /**
     * Stops discovery and the HTTP server before System.exit(0). print selects the farewell line,
     * which only the interactive shell asks for.
     */
    static void onExit(boolean print) {
        finder.terminate();
        HttpHandler.stopWebster();
        if(print) {
            System.out.println(
            "\nThank you for using the GS Interactive Shell Program\n");
        }
        System.exit(0);
    }

    /**
     * The two hidden words are matched case-insensitively ahead of the map, which is
     * case-sensitive, so "list" is accepted while "LIST" is rejected.
     */
    static boolean validCommand(final String command) {
        boolean valid;
        if(command.equalsIgnoreCase("nati") || command.equalsIgnoreCase("owen")) {
            valid = true;
        } else {
            valid = optionMap.containsKey(command);
        }
        return(valid);
    }

    /**
     * Returns null both for an unknown name and when the descriptor cannot instantiate its class,
     * and callers skip the command in either case. A new handler comes back on every call, so
     * handlers keep no state between commands apart from the static fields here.
     */
    static OptionHandler getOptionHandler(final String option) {
        OptionHandler handler = null;
        if(option.equalsIgnoreCase("nati")) {
            handler = new EasterEggHandler();
        } else if(option.equalsIgnoreCase("owen")) {
            handler = new EasterEggHandler();
        } else {
            OptionHandlerDesc desc = optionMap.get(option);
            if(desc == null) {
                System.out.println(
                    "unknown option ["+option+"]");
            } else {
                handler = desc.getOptionHandler();
            }
        }
        return(handler);
    }

    /**
     * The defaults list every built-in command. A configuration entry optionHandlers replaces that
     * whole list, and addOptionHandlers is appended after it. Names go into optionMap in array
     * order, so a later descriptor with an existing name overrides the earlier one; for example,
     * an added "list" entry replaces ListHandler.
     */
    static void loadOptionHandlers(final Configuration config)
                                            throws ConfigurationException {
        // The array size must equal the number of assignments below, since an unfilled slot would
        // leave a null that the getName loop at the end would dereference.
        OptionHandlerDesc[] descs = new OptionHandlerDesc[18];
        descs[0] = new OptionHandlerDesc("list", ListHandler.class.getName());
        descs[1] = new OptionHandlerDesc("destroy", StopHandler.class.getName());
        descs[2] = new OptionHandlerDesc("deploy", GSMControl.DeployHandler.class.getName());
        descs[3] = new OptionHandlerDesc("redeploy", GSMControl.RedeployHandler.class.getName());
        descs[4] = new OptionHandlerDesc("undeploy", GSMControl.UndeployHandler.class.getName());
        descs[5] = new OptionHandlerDesc("task", TaskHandler.class.getName());
        descs[6] = new OptionHandlerDesc("set", SettingsHandler.class.getName());
        descs[7] = new OptionHandlerDesc("ls", DirHandler.class.getName());
        descs[8] = new OptionHandlerDesc("dir", DirHandler.class.getName());
        descs[9] = new OptionHandlerDesc("pwd", DirHandler.class.getName());
        descs[10] = new OptionHandlerDesc("cd", DirHandler.class.getName());
        descs[11] = new OptionHandlerDesc("jconsole", JConsoleHandler.class.getName());
        descs[12] = new OptionHandlerDesc("stats", StatsHandler.class.getName());
        descs[13] = new OptionHandlerDesc("http", HttpHandler.class.getName());
        descs[14] = new OptionHandlerDesc("help", HelpHandler.class.getName());
        descs[15] = new OptionHandlerDesc("pudeploy", PUDeployHandler.class.getName());
        descs[16] = new OptionHandlerDesc(SpaceHandler.OPERATION_NAME, SpaceHandler.class.getName());
        descs[17] = new OptionHandlerDesc(AdminHandler.OPERATION_NAME, AdminHandler.class.getName());

        OptionHandlerDesc[] defaultHandlers = descs;

        OptionHandlerDesc[] optionHandlers = (OptionHandlerDesc[])config.getEntry(COMPONENT,
                                                                                  "optionHandlers",
                                                                                  OptionHandlerDesc[].class,
                                                                                  defaultHandlers);
        OptionHandlerDesc[] addOptionHandlers =
                       (OptionHandlerDesc[])config.getEntry(COMPONENT,
                                                            "addOptionHandlers",
                                                            OptionHandlerDesc[].class,
                                                            new OptionHandlerDesc[0]);

        // Additions are logged at CONFIG and merged only when some exist; otherwise optionHandlers
        // is used as returned from configuration.
        if(addOptionHandlers.length>0) {
            if(logger.isLoggable(Level.CONFIG)) {
                StringBuffer buffer = new StringBuffer("addOptionHandlers\n");
                for(int i=0; i<addOptionHandlers.length; i++) {
                    if(i>0) {
                        buffer.append('\n');
                    }
                    buffer.append("    ").append(addOptionHandlers[i].toString());
                }
                logger.config(buffer.toString());
            }
            ArrayList<OptionHandlerDesc> list =
                new ArrayList<OptionHandlerDesc>(optionHandlers.length+
                                              addOptionHandlers.length);
            for(int i = 0; i<optionHandlers.length; i++) {
                list.add(optionHandlers[i]);
            }
            for(int i = 0; i<addOptionHandlers.length; i++) {
                list.add(addOptionHandlers[i]);
            }
            optionHandlers = list.toArray
                (new OptionHandlerDesc[list.size()]);
        }

        for(int i = 0; i<optionHandlers.length; i++) {
            optionMap.put(optionHandlers[i].getName(), optionHandlers[i]);
        }
    }

    /**
     * Main method for interacting with the MileRen service grid.
     */
    static void manageInteraction() {
        // Reads lines until q, quit or end of input. Each non-empty line is dispatched by its
        // first whitespace-separated token. The handler gets the whole line plus this same reader,
        // so handlers that prompt for a choice read from the same stream.
        String prompt = "gs> ";
        BufferedReader br = new BufferedReader(new InputStreamReader(System.in)); //NOSONAR
        System.out.println(
            "Welcome to the MileRen Interactive Shell Program. You can interact\n" +
            "with the MileRen Service Grid using the following commands : \n"   +
            getInteractiveUsage()                                  + "\n\n" +
            "For help on any of these commands type "     +
            "help [command].\n"                                    +
            "To leave this program type quit\n");
        System.out.print(prompt);
        // The outer loop resumes reading after any exception escapes a handler, after printing its
        // stack trace, so one failing command does not end the session.
        while(true) {
            try {
                while(true) {
                    String input = br.readLine();
                    if (input == null) // end of input ends the shell, as quit does
                        onExit(true);
                    if (input != null && input.length() > 0) {
                        if(input.equals("q") || input.equals("quit")) {
                            try {
                                br.close();
                            } catch (IOException ignore) {
                            }
                            onExit(true);
                        }
                        // "!!" replays the last line typed. previous starts as "", so "!!" before
                        // any other input yields no command token and is reported as invalid. Any
                        // other line, valid or not, becomes the new previous.
                        if(input.equals("!!")) {
                            input = previous;
                        } else {
                            previous = input;
                        }
                        String command = input;
                        StringTokenizer tok = new StringTokenizer(command);
                        if(tok.countTokens()>0) {
                            command = tok.nextToken();
                        }
                        if(!validCommand(command)) {
                            System.out.println("? Invalid command");
                            System.out.println(getInteractiveUsage());
                        } else {
                            OptionHandler handler = getOptionHandler(command);
                            if(handler != null) {
                                String response = handler.process(input, br);
                                // Handlers return "" when they have already printed their own
                                // output, so only non-empty responses are echoed.
                                if(response.length()>0) {
                                    System.out.println(response);
                                }
                            }
                        }
                    }
                    System.out.print(prompt);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Pairs a command name with the fully qualified name of its handler class. Instances come from
     * loadOptionHandlers' defaults or from the configuration entries it reads.
     */
    public static class OptionHandlerDesc {
        String name;
        String optionHandlerClass;

        /**
         * Both values are required, so a null fails here at construction rather than later during
         * dispatch.
         */
        public OptionHandlerDesc(String name, String optionHandlerClass) {
            if(name == null) {
                throw new NullPointerException("name is null");
            }
            if(optionHandlerClass == null) {
                throw new NullPointerException("optionHandlerClass is null");
            }
            this.name = name;
            this.optionHandlerClass = optionHandlerClass;
        }

        public String getName() {
            return(name);
        }

        /**
         * Loads the class by name and calls its no-argument constructor on every call. Any
         * failure, such as a missing class, a class that is not an OptionHandler, or no usable
         * constructor, is printed and yields null.
         */
        public OptionHandler getOptionHandler() {
            OptionHandler oh = null;
            try {
                oh =
                    (OptionHandler)Class.forName(optionHandlerClass).newInstance();
            } catch(Exception e) {
                e.printStackTrace();
                System.out.println(
                    "Exception ["+e.getClass().getName()+"] "  +
                    "creating "+optionHandlerClass);
            }
            return(oh);
        }

        public String toString() {
            return("name="+name+", "+"OptionHandler="+optionHandlerClass);
        }
    }

    /**
     * Destroys discovered services through their DestroyAdmin. With "all" as the second token
     * every discovered service is destroyed without prompting; otherwise the user picks one by
     * number.
     */
    static class StopHandler implements OptionHandler {
        public String process(String input, BufferedReader br) {
            if(br == null) {
                br = new BufferedReader(new InputStreamReader(System.in));
            }
            StringTokenizer tok = new StringTokenizer(input);
            tok.nextToken(); // skip the command
            // Null template arguments ask the finder for every discovered service, so the list
            // covers all services known when the command runs.
            ServiceItem[] items = finder.find(null, null);
            if(items.length == 0) {
                return("No services discovered\n");
            }
            if(tok.hasMoreTokens()) {
                String option = tok.nextToken();
                if(option.equals("all")) {
                    destroyAll(items);
                    return("");
                }
            }
            System.out.println(Formatter.asChoices(items)+"\n");
            printRequest();
            String response;
            while(true) {
                try {
                    response = br.readLine();
                    if(response != null) {
                        if(response.equals("c")) {
                            return("");
                        }
                        try {
                            int num = Integer.parseInt(response);
                            // Valid choices run from 1 to items.length + 1, and the number one
                            // past the last service destroys all of them. For example, with 3
                            // services "4" destroys all and "2" destroys items[1].
                            if(num < 1 || num > items.length+1) {
                                printRequest();
                                continue;
                            }
                            if(num == items.length+1) {
                                destroyAll(items);
                                return("");
                            }
                            destroyService(items[num-1]);
                            return("");
                        } catch(NumberFormatException e) {
                            System.out.println("Invalid choice [" + response + "]");
                            printRequest();
                        }
                    }
                } catch(IOException e) {
                    e.printStackTrace();
                }
            }
        }

        void printRequest() {
            System.out.print(
            "Enter service to destroy or \"c\" to cancel : ");
        }

        void destroyAll(ServiceItem[] items) {
            for(int i=0; i<items.length; i++) {
                destroyService(items[i]);
            }
        }

        /**
         * Casts the service to Administrable and its admin to DestroyAdmin. A RemoteException at
         * either step is printed with the service name and stops work on that service only, so
         * destroyAll continues with the next one.
         */
        void destroyService(ServiceItem item) {
            Object admin = null;
            try {
                admin = ((Administrable)item.service).getAdmin();
            } catch(RemoteException e) {
                e.printStackTrace();
                System.out.println(
                    "Unable to acquire Administrable interface for ["     +
                    ServiceFinder.getName(item.attributeSets) +
                    "], Exception :"                                                  +
                    e.getMessage());
                return;
            }
            try {
                ((DestroyAdmin)admin).destroy();
            } catch(RemoteException e) {
                e.printStackTrace();
                System.out.println(
                    "Unable to destroy ["+ServiceFinder.getName(item.attributeSets) +
                    "], Exception :"                                                +
                    e.getMessage());
            }
        }

        public String getUsage() {
            return("usage: destroy [all]\n");
        }
    }

    /**
     * ls, cd and pwd share DirHandler, and quit and ? have no handler at all, which is why their
     * usage lines are answered here.
     */
    static class HelpHandler implements OptionHandler {
        public String process(String input, BufferedReader br) {
            StringTokenizer tok = new StringTokenizer(input);
            if(tok.countTokens()>1) {
                tok.nextToken(); // skip the command
                String option = tok.nextToken();
                // primary reason for doing this here is so that we
                // can override help for quit, ls, cd, pwd, and ?
                if(option.equals("quit")) {
                    return("usage: quit\n");
                } else if(option.equals("?")) {
                    return("usage: ?\n");
                } else if(option.equals("ls")) {
                    return("usage: ls [-l]\n");
                } else if(option.equals("cd")) {
                    return("usage: cd [directory-name]\n");
                } else if(option.equals("pwd")) {
                    return("usage: pwd\n");
                }

                // Any other name goes through getOptionHandler, which builds a throwaway handler
                // just to read its usage. For an unknown name getOptionHandler prints its own
                // message before this method returns another one.
                OptionHandler handler = getOptionHandler(option);
                if(handler != null) {
                    return(handler.getUsage());
                } else {
                    return("unknown handler for "+option+"\n");
                }
            } else {
                // With no argument, help prints the same command table as the startup banner.
                return(getInteractiveUsage());
            }
        }

        public String getUsage() {
            return("usage: help [command]\n");
        }
    }

    /**
     * Without arguments, prints the current settings. With arguments, consumes name and value
     * pairs left to right and skips any "set" token, so "set disco-timeout 3000 wait-on-deploy no"
     * applies both. An invalid number or property definition returns at once, leaving the pairs
     * already processed applied.
     */
    static class SettingsHandler implements OptionHandler {
        public String process(String input, BufferedReader br) {
            StringBuffer buffer = new StringBuffer();
            StringTokenizer tok = new StringTokenizer(input);
            // if only the command is given then the user wants to see the settings
            if(tok.countTokens()>1) {
                for( ; tok.hasMoreTokens(); ) {
                    /* skip "set" */
                    String token = tok.nextToken();
                    if(token.equals("set")) {
                        continue;
                    }
                    // A name with no value prints a message and stops the loop; earlier pairs stay
                    // applied.
                    if(!tok.hasMoreTokens()) {
                        System.out.println(
                           "You must specify a value for "+token);
                        break;
                    }
                    if(token.equals(DEPLOY_BLOCK)) {
                        String block = tok.nextToken();
                        // Only true or yes, in any case, turns blocking on; any other word turns
                        // it off.
                        if(block.equalsIgnoreCase("true") ||
                           block.equalsIgnoreCase("yes")) {
                            settings.put(DEPLOY_BLOCK, Boolean.TRUE);
                        } else {
                            settings.put(DEPLOY_BLOCK, Boolean.FALSE);
                        }
                    } else if(token.equals(DEPLOY_WAIT)) {
                        String timeout = tok.nextToken();
                        try {
                            long l = Long.parseLong(timeout);
                            settings.put(DEPLOY_WAIT, l);
                        } catch(NumberFormatException e) {
                            return("Invalid deploy-wait "+timeout);
                        }
                    } else if(token.equals(GROUPS)) {
                        String value = tok.nextToken();
                        // all_groups maps to DiscoveryGroupManagement.ALL_GROUPS, which Jini
                        // defines as null; other values go through Formatter.toArray. The groups
                        // are also pushed to the finder's live discovery manager when it supports
                        // group management, so discovery changes at once.
                        if(value.equalsIgnoreCase("all_groups")) {
                            settings.put(GROUPS,
                                         DiscoveryGroupManagement.ALL_GROUPS);
                        } else {
                            settings.put(GROUPS,
                                         Formatter.toArray(value));
                        }
                        DiscoveryManagement dMgr =
                            finder.getDiscoveryManagement();
                        if(dMgr instanceof DiscoveryGroupManagement) {
                            try {
                                ((DiscoveryGroupManagement)dMgr).setGroups
                                                    ((String[])settings.get(GROUPS));
                            } catch(Throwable t) {
                                System.out.println(
                                    "Exception setting groups : "+
                                         t.getMessage());
                            }
                        }
                    } else if(token.equals(LOCATORS)) {
                        // Locators are not stored in settings here; the discovery manager is
                        // changed directly. The word null clears all locators, and any other value
                        // is parsed as one LookupLocator and added to the existing ones.
                        String locator = tok.nextToken();
                        DiscoveryManagement dMgr =
                              finder.getDiscoveryManagement();
                        if(dMgr instanceof DiscoveryLocatorManagement) {
                            if(locator.equalsIgnoreCase("null")) {
                                ((DiscoveryLocatorManagement)dMgr).setLocators
                                                     (new LookupLocator[0]);
                            } else {
                                try {
                                    ((DiscoveryLocatorManagement)dMgr).addLocators
                                                              (new LookupLocator[] {
                                        new LookupLocator(locator)});
                                } catch(MalformedURLException e) {
                                    System.out.println("Bad locator format");
                                }
                            }
                        }
                    } else if(token.equals(SYS_PROPS)) {
                        // The value must be written as one token such as foo=bar, which sets foo
                        // to bar both in the shared properties object and in the JVM's system
                        // properties. A token with fewer than two parts returns an error. The
                        // object is the one initSettings stored, so later listings show the
                        // change.
                        String property = tok.nextToken();
                        StringTokenizer tok1 = new StringTokenizer(property, "= ");
                        if(tok1.countTokens()<2) {
                            return("Invalid system property definition "+property);
                        }
                        String name = tok1.nextToken();
                        String value = tok1.nextToken();
                        Properties props = (Properties)settings.get(SYS_PROPS);
                        props.put(name, value);
                        System.setProperty(name, value);
                        settings.put(SYS_PROPS, props);
                    } else if(token.equals(DISCOVERY_TIMEOUT)) {
                        String timeout = tok.nextToken();
                        try {
                            long l = Long.parseLong(timeout);
                            settings.put(DISCOVERY_TIMEOUT, l);
                        } catch(NumberFormatException e) {
                            return("Invalid discovery-timeout "+timeout);
                        }
                    } else {
                        System.out.println("Invalid property "+token);
                    }
                }
            } else {
                // ALL_GROUPS is null, so this identity test also catches a null groups entry and
                // shows it as ALL_GROUPS.
                String[] groups = (String[])settings.get(GROUPS);
                if(groups == DiscoveryGroupManagement.ALL_GROUPS) {
                    groups = new String[] {"ALL_GROUPS"};
                }
                buffer.append(GROUPS).append("\t\t").append(Formatter.fromArray(groups));
                buffer.append('\n');
                DiscoveryManagement dMgr = finder.getDiscoveryManagement();
                LookupLocator[] locators = null;
                // Locators are read live from the discovery manager rather than from settings, so
                // they reflect set locators changes. If the manager lacks locator management the
                // line shows null.
                if(dMgr instanceof DiscoveryLocatorManagement) {
                    locators = ((DiscoveryLocatorManagement)dMgr).getLocators();
                }
                String sLocators = null;
                if(locators != null) {
                    String[] sLocs = new String[locators.length];
                    for(int i = 0; i<sLocs.length; i++) {
                        sLocs[i] = locators[i].toString();
                    }
                    sLocators = Formatter.fromArray(sLocs);
                }
                buffer.append(LOCATORS).append('\t').append(sLocators);
                Properties props = (Properties)settings.get(SYS_PROPS);
                buffer.append('\n');
                int i = 0;
                Enumeration en = props.keys();
                while(en.hasMoreElements()) {
                    String key = (String)en.nextElement();
                    String value = props.getProperty(key);
                    // The first property shares the system-props heading line, and the rest are
                    // indented beneath it.
                    if(i==0) {
                        buffer.append(SYS_PROPS).append('\t').append(key).append('=').append(value);
                    } else {
                        buffer.append("\t\t").append(key).append('=').append(value);
                    }
                    buffer.append('\n');
                    i++;
                }
                buffer.append(DISCOVERY_TIMEOUT+"\t"+settings.get(DISCOVERY_TIMEOUT));
                buffer.append("\n");
                buffer.append(DEPLOY_BLOCK+"\t"+settings.get(DEPLOY_BLOCK));
                buffer.append("\n");
                buffer.append(DEPLOY_WAIT+"\t"+settings.get(DEPLOY_WAIT));
            }
            return(buffer.toString());
        }

        public String getUsage() {
            return("usage: set [groups | locators | system-props | "+
                              "disco-timeout| "                      +
                              "wait-on-deploy | "                    +
                              "deploy-timeout]\n");
        }
    }

    /**
     * Tokens after the command are read in order. stop acts immediately, port=N sets the port, and
     * any other token becomes the roots, with the last one winning. For example, "http port=8080
     * /a;/b" serves "/a;/b" on port 8080.
     */
    static class HttpHandler implements OptionHandler {
        public String process(String input, BufferedReader br) {
            StringTokenizer tok = new StringTokenizer(input);
            if(tok.countTokens() < 1) {
                return(getUsage());
            }
            int port = 0;
            String roots = null;
            tok.nextToken(); // get rid of command name
            while(tok.hasMoreTokens()) {
                String value = tok.nextToken();
                if(value.equals("stop")) {
                    if(webster == null) {
                        return("No HTTP server running\n");
                    }
                    stopWebster();
                    return("Command successful\n");
                }
                if(value.startsWith("port")) {
                    StringTokenizer tok1 = new StringTokenizer(value, " =");
                    if(tok1.countTokens() < 2) {
                        return(getUsage());
                    }
                    tok1.nextToken();
                    String sPort = tok1.nextToken();
                    try {
                        port = Integer.parseInt(sPort);
                    } catch(NumberFormatException e) {
                        e.printStackTrace();
                        return("Bad port-number value : "+sPort+"\n");
                    }
                    continue;
                }
                roots = value;
            }
            // When a server already runs, the user must confirm with a reply starting with y or Y.
            // Any other reply, or end of input, leaves the old server running and returns "".
            if(webster != null) {
                System.out.print(
                    "An HTTP server is already running on port ["          +
                    webster.getPort()                         +
                    "], "                                                     +
                    "serving ["                                             +
                    webster.getRoots()                          +
                    "], stop this "                                         +
                    "and continue [y/n] ? ");
                if(br == null) {
                    br = new BufferedReader(new InputStreamReader(System.in));
                }
                try {
                    String response = br.readLine();
                    if(response != null) {
                        if(response.startsWith("y") || response.startsWith("Y")) {
                            stopWebster();
                            if(createWebster(port, roots)) {
                                System.out.println("Command successful\n");
                            }
                        }
                    }
                } catch(IOException e) {
                    e.printStackTrace();
                    return("Problem reading user input, Exception :"       +
                                  e.getClass().getName()                   +
                                  ": "                                     +
                                  e.getLocalizedMessage()                  +
                                  "\n");
                }
            } else {
                if(createWebster(port, roots)) {
                    System.out.println("Command successful\n");
                }
            }
            return("");
        }

        public String getUsage() {
            return("usage: http [[port=port-num] | [roots]] | [stop]\n\n" +
                          "    roots\tsemicolon separated list of directories.\n" +
                          "         \tIf not provided the root directory will be:\n" +
                          "         \t["                                             +
                          getDefaultRoots()               +
                          "]");
        }

        /**
         * Delegates with quiet off, so the address and roots are printed.
         */
        static boolean createWebster(final int port, final String roots) {
            return(createWebster(port, roots, false));
        }

        /**
         * Builds the same default roots as createWebster below: a semicolon-separated list of the
         * deploy directory under com.gs.home and the two library directories. The two copies must
         * change together. A missing property appears as the text null through string
         * concatenation.
         */
        static String getDefaultRoots() {
            String deployDir =
                    System.getProperty("com.gs.home") +
                    "deploy" + File.separator;
            String gsLibDir =
                    System.getProperty("com.mileren.lib");
            String sgLibDir =
                    System.getProperty("com.mileren.grid.lib");
            String systemRoots =
                deployDir+";"+gsLibDir+";"+sgLibDir;
            return(systemRoots);
        }

        static boolean createWebster(final int port,
                                     final String roots,
                                     final boolean quiet) {
            try {
                String deployDir =
                    System.getProperty("com.gs.home") +
                    "deploy" + File.separator;
                String gsLibDir =
                    System.getProperty("com.mileren.lib");
                String sgLibDir =
                    System.getProperty("com.mileren.grid.lib");
                String systemRoots =
                    deployDir+";"+gsLibDir+";"+sgLibDir;
                String realRoots = ((roots == null) ? systemRoots : roots);
                webster = new Webster(port,
                                      realRoots,
                                      hostAddress);
            } catch(Exception e) {
                e.printStackTrace();
                System.out.println("Problem creating HTTP server, Exception :" +
                                   e.getClass().getName()                         +
                                   ": "                                           +
                                   e.getLocalizedMessage()                        +
                                    "\n");
                return(false);
            }
            System.setProperty("com.mileren.system.codeserver",
                                        "http://"          +
                                        webster.getAddress() +
                                        ":"                +
                                        webster.getPort());
            if(!quiet) {
                System.out.println("Address : http://"+
                                                   webster.getAddress()+":"+
                                                   webster.getPort());
                System.out.println("Root(s) : "      +
                                                   webster.getRoots());
            }
            return(true);
        }

        /**
         * Only clears the field when no server runs, so onExit can call it unconditionally.
         */
        static void stopWebster() {
            if(webster != null) {
                webster.terminate();
            }
            webster = null;
        }
    }

    /**
     * Prints everything directly to standard output and returns "".
     */
    static class StatsHandler implements OptionHandler {
        public String process(String input, BufferedReader br) {
            long currentTime = System.currentTimeMillis();
            System.out.println();
            System.out.println("MileRen version : "+getOfficialVersion());
            System.out.println("User : "+System.getProperty("user.name"));
            System.out.println("Home directory : "+homeDir);
            System.out.println("Login time : "+
                                            new Date(startTime).toString());
            System.out.println("Time logged in : "+
                                            TimeUtil.format(currentTime-startTime));
            if(webster == null) {
                System.out.println("http : No HTTP server started");
            } else {
                System.out.println("http : Address : http://"+
                                                   webster.getAddress()+":"+
                                                   webster.getPort()+"\n"+
                                   "       Root(s) : "     +
                                                   webster.getRoots());
            }
            // 0 selects discovered lookup services
            ReggieStat[] rStats = finder.getReggieStats(0);
            System.out.println("Lookup Service Discovery Statistics");
            if(rStats.length == 0) {
                System.out.println("\tNo lookup services discovered");
            }
            long t, baseTime;
            for(int i=0; i<rStats.length; i++) {
                // Discovery time is the seconds between the stat's base time and its event time,
                // using integer division. A zero base time falls back to startTime. For example,
                // base 10000 ms and event 22500 ms print 12 secs.
                baseTime = rStats[i].getBaseTime()==0?startTime:rStats[i].getBaseTime();
                t = (rStats[i].getEventTime() - baseTime)/1000;
                System.out.println("\t"+
                                              rStats[i].getMachine()+"\t"+
                                              Formatter.fromArray(rStats[i].getGroups())+"\t"+
                                              t+" secs");
            }
            // 1 selects discarded lookup services
            rStats = finder.getReggieStats(1);
            System.out.println("Lookup Service Discarded Statistics");
            if(rStats.length == 0) {
                System.out.println("\tNo lookup services discarded");
            }
            for(int i=0; i<rStats.length; i++) {
                System.out.println("\t"+
                                              rStats[i].getMachine()+"\t"+
                                              Formatter.fromArray(rStats[i].getGroups())+"\t"+
                                              new Date(rStats[i].getEventTime()).toString());
            }
            System.out.println("Service Information Statistics");
            Map<Thread, ServiceFinder.InfoFetchStat> poolables = finder.getPoolables();
            if(poolables.size() == 0) {
                System.out.println("\tNo pending information requests");
            } else {
                System.out.println("\tNum pending : "+poolables.size());
                int i = 1;
                long pending;
                for(ServiceFinder.InfoFetchStat ifs : poolables.values()) {
                    // Every pending time is measured against the currentTime captured at the start
                    // of process, so all entries share one reference point.
                    pending = currentTime - ifs.startTime;
                    System.out.println("\t  ["+i+"] "+ifs.name+
                                       " blocked : "+TimeUtil.format(pending));
                    i++;
                }
            }
            return("");
        }

        public String getUsage() {
            return("usage: stats");
        }
    }

    /**
     * Loads the version class by name through this class's loader and calls its no-argument
     * getOfficialVersion reflectively, so the shell still runs without that class. Any Throwable
     * prints its trace and leaves the placeholder text as the result.
     */
    static String getOfficialVersion() {
        String version = "<system error>";
        try {
            final String versionClass = "com.torvelio.kernel.PlatformVersion";
            ClassLoader cl = GS.class.getClassLoader();
            Class theClass = cl.loadClass(versionClass);
            Object versionInstance = theClass.newInstance();
            Method m = theClass.getMethod("getOfficialVersion",
                                          (Class[])null);
            version = (String)m.invoke(versionInstance,
                                       (Object[])null);
        } catch(Throwable t) {
            if(logger.isLoggable(Level.FINE)) {
                logger.fine("Unable to determine version of MileRen");
            }
            t.printStackTrace();
        }
        return(version);
    }

    /**
     * Echoes the input followed by a fixed notice, with empty usage. It is not among the default
     * descriptors, so only a configuration entry can bind a command to it.
     */
    static class EmptyHandler implements OptionHandler {
        public String process(String input, BufferedReader br) {
            return(input+" not implemented yet");
        }

        public String getUsage() {
            return("");
        }
    }

    static class JConsoleHandler implements OptionHandler {

        public String process(String input, BufferedReader br) {

            try {
                StringTokenizer tok = new StringTokenizer(input);
                String jmxServiceURL = null;
                // With only the command word, services are looked up using a default JMXConnection
                // entry as the template. A single match is used directly; several matches prompt
                // for a choice.
                if (tok.countTokens() == 1) {
                    ServiceItem[] items =
                            finder.find(null, new Entry[]{new JMXConnection()});
                    if (items.length == 0)
                        return("No service instances with a " +
                                "JMXConnection entry discovered.\n" +
                                "Try "+getUsage());
                    if (items.length == 1) {
                        Entry[] attrs = items[0].attributeSets;
                        jmxServiceURL = ServiceFinder.getJMXConnection(attrs);
                    } else {
                        if (br == null)
                            br = new BufferedReader(new InputStreamReader(System.in));
                        System.out.println(Formatter.asList(items)+"\n");
                        printRequest();
                        String response;
                        while (true) {
                            try {
                                response = br.readLine();
                                if (response != null) {
                                    // Entering c leaves the URL null, which falls through to the
                                    // failure message below.
                                    if (response.equals("c")) break;
                                    try {
                                        int num = Integer.parseInt(response);
                                        if (num < 1 || num > items.length+1) {
                                            printRequest();
                                            continue;
                                        }
                                        Entry[] attrs = items[num-1].attributeSets;
                                        jmxServiceURL = ServiceFinder.getJMXConnection(attrs);
                                        break;
                                    } catch (NumberFormatException e) {
                                        System.out.println("Invalid choice ["+response+"]");
                                        printRequest();
                                    }
                                }
                            } catch(IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (jmxServiceURL != null) {
                        execJConsole(jmxServiceURL);
                        return onSuccess();
                    }
                    return "Command failed, no JMXConnection entry\n";
                }
                // With an argument, the second token is taken as the connection string without
                // contacting discovery, and any further tokens are ignored.
                if (tok.countTokens() > 1) {
                    tok.nextToken(); //command name.
                    jmxServiceURL = tok.nextToken();
                    execJConsole(jmxServiceURL);
                    return onSuccess();
                }
                return getUsage();
            } catch (IOException e) {
                System.out.println("Command failed, "+
                                   e.getClass().getName()+
                                   ": "+
                                   e.getLocalizedMessage());
                return "";
            }
        }

        String onSuccess() {
            return "Launching jconsole, command successful\n";
        }

        /**
         * The process is started but not waited on, so the prompt returns while jconsole runs.
         */
        void execJConsole(String jmxServiceURL) throws IOException {
           // pass the URL as a single argument so it cannot add further options
           Runtime.getRuntime().exec(new String[] {"jconsole", jmxServiceURL});
        }

        void printRequest() {
            System.out.print(
            "Choose a service for jconsole support or \"c\" to cancel : ");
        }

        public String getUsage() {
            return("usage: jconsole [jmx-connection-string]\n"+
                          " For example: jconsole service:jmx:rmi:///jndi/rmi://203.0.113.10:10098/jmxrmi");
        }
    }

    /**
     * Compares the whole input line, so a hidden word gets its reply only when typed alone;
     * anything else, including extra arguments, gets the default reply.
     */
    static class EasterEggHandler implements OptionHandler {
        public String process(String input, BufferedReader br) {
            if(input.equalsIgnoreCase("nati")) {
                return("Shalom");
            } else if(input.equalsIgnoreCase("owen")) {
                return("O-Where, O-Why, O-Who, O-What, O-How");
            }
            return("I want an easter egg");
        }

        /**
         * Starts a separate JVM using the running JVM's java binary, with a fixed 256 MB heap.
         * Each required jar is checked in turn and the first missing one is reported through
         * locateFailed. The classpath joins them with the platform path separator. More than one
         * input token returns the usage text instead.
         */
        String startbrowser(String input, BufferedReader br) {
            try {
                StringTokenizer tok = new StringTokenizer(input);
                if(tok.countTokens() > 1) {
                    return(getUsage());
                }
                Properties dirs = sysConfig.getSystemDirectories();
                String gsHome = dirs.getProperty("com.gs.home");
                String gsLib = dirs.getProperty("com.mileren.lib");
                String sgLib = dirs.getProperty(
                                                "com.mileren.grid.lib");
                String jiniLib = dirs.getProperty(
                                                "com.mileren.jini.lib");
                String uiLib = gsLib +
                               "ui" + File.separator;
                String configDir = gsHome +
                                   "config" + File.separator +
                                   "tools"  + File.separator;
                if(!exists(sgLib +
                                                "gs-adminui.jar")) {
                    return(locateFailed("gs-adminui.jar"));
                }
                if(!exists(uiLib   +
                                                "jgraph.jar")) {
                    return(locateFailed("jgraph.jar"));
                }
                if(!exists(uiLib   +
                                                "jgraphlayout.jar")) {
                    return(locateFailed("jgraphlayout.jar"));
                }
                if(!exists(uiLib   +
                                                "idw.jar")) {
                    return(locateFailed("idw.jar"));
                }
                if(!exists(jiniLib +
                                                "jsk-lib.jar")) {
                    return(locateFailed("jsk-lib.jar"));
                }
                if(!exists(jiniLib +
                                                "jsk-platform.jar")) {
                    return(locateFailed("jsk-platform.jar"));
                }
                String classPathJars =
                    sgLib    +
                    "gs-adminui.jar"           + File.pathSeparator +
                    uiLib    +
                    "jgraph.jar"               + File.pathSeparator +
                    uiLib    +
                    "jgraphlayout.jar"         + File.pathSeparator +
                    uiLib    +
                    "idw.jar"                  + File.pathSeparator +
                    jiniLib  +
                    "jsk-lib.jar"              + File.pathSeparator +
                    jiniLib  +
                    "jsk-platform.jar";
                String javaBin = System.getProperty("java.home") +
                                 File.separator +
                                 "bin"      +
                                 File.separator;
                String classPath = "-cp "           +
                                                     classPathJars;
                String memOptions = "-Xms256m -Xmx256m";
                String sysProps = "-Dcom.gs.jini_lus.groups="+
                                                     System.getProperty(
                                                                    "com.gs.jini_lus.groups")+
                                                     " "+
                                                     "-Djava.protocol.handler.pkgs=net.jini.url";
                String launchTarget = "com.mileren.admin.ui.MainUI";
                String commandline = javaBin   +
                                     "java "   +
                                                     classPath  + " "   +
                                                     memOptions + " "   +
                                                     sysProps   + " "   +
                                                     launchTarget + " " +
                                                     configDir +
                                                     "adminui.config";
                // The configuration file is checked after the command line is built but still
                // before anything is started.
                if(!exists(configDir   +
                                                "adminui.config")) {
                    return(locateFailed("adminui.config"));
                }
                Process process = Runtime.getRuntime().exec(commandline);
                // The child's output and error streams both go to browser.log in the shell's
                // current directory, and an existing log is deleted first so each launch starts a
                // fresh file. The redirectors are started and the method returns without waiting
                // for the child.
                File browserLog = new File(currentDir, "browser.log");
                if(browserLog.exists()) {
                    browserLog.delete();
                }
                FileOutputStream out = new FileOutputStream(browserLog);
                new StreamRedirector(process.getInputStream(), out).start();
                new StreamRedirector(process.getErrorStream(), out).start();
                System.out.println("Command successful\n");

            } catch(IOException e) {
                System.out.println("Command failed, "+
                                   e.getClass().getName()+
                                   ": "+
                                   e.getLocalizedMessage());
            }
            return("");
        }

        public String getUsage() {
            return("Jordan Example");
        }

        boolean exists(String fName) {
            File file = new File(fName);
            return(file.exists());
        }

        String locateFailed(String name) {
            return("Cannot locate "+name+", command failed\n");
        }
    }

    /**
     * Reads a flat name and value array from configuration; for example {"a","1","b","2"} gives
     * a=1 and b=2. An odd length is logged at FINE and the whole array is ignored, so empty
     * properties are returned.
     */
    private static Properties getConfiguredSystemProperties() throws ConfigurationException {
        Configuration config = SystemConfig.getInstance().getConfiguration();
        Properties sysProps = new Properties();
        String[] systemProperties =
                 (String[])config.getEntry("com.mileren.start",
                                           "systemProperties",
                                           String[].class,
                                           new String[0]);
        if(systemProperties.length>0) {
            if(systemProperties.length%2 != 0) {
                if(logger.isLoggable(Level.FINE)) {
                    logger.fine(
                        "systemProperties elements has odd length : " +
                        systemProperties.length);
                }
            } else {
                for(int i=0; i<systemProperties.length; i+=2) {
                    String name = systemProperties[i];
                    String value = systemProperties[i+1];
                    sysProps.setProperty(name, value);
                }
            }
        }
        return(sysProps);
    }

    private static void initSettings(final String[] groups,
                                     final LookupLocator[] locators)
                                                 throws ConfigurationException {
        // Order matters here. Directory properties derived from this class's location come first,
        // then the protocol handler package, then configured properties, which override both. The
        // merged set is copied into the JVM's system properties and also kept in settings so that
        // set system-props edits it later.
        settings.put(GROUPS, groups);
        settings.put(LOCATORS, locators);
        Properties props =
            Locator.deriveDirectories(GS.class);
        props.put("java.protocol.handler.pkgs", "net.jini.url");
        Properties addedProps = getConfiguredSystemProperties();
        props.putAll(addedProps);
        Properties sysProps = System.getProperties();
        sysProps.putAll(props);
        System.setProperties(sysProps);
        settings.put(SYS_PROPS, props);
        // These defaults are what set prints before any change and what other handlers read back
        // from settings.
        settings.put(DISCOVERY_TIMEOUT, 5000L);
        settings.put(DEPLOY_BLOCK, Boolean.TRUE);
        settings.put(DEPLOY_WAIT, 5000L);
        // main keeps the homeDir argument in a local variable, so the static field is normally
        // null here and the shell starts in user.dir; main changes directory afterwards.
        if(homeDir == null) {
            homeDir = System.getProperty("user.dir");
        }
        currentDir = new File(homeDir);
        // The banner is logged only for interactive sessions, and the added properties are listed
        // only when CONFIG is loggable.
        if(!commandLine) {
            logger.info(
                "\n==================================================\n" +
                "MileRen Interactive Shell Program using command <" +
                Arrays.toString(commandArgLine) + ">\n" +
                "Log created by <" + System.getProperty("user.name") +
                "> on " + new Date().toString() + "\n" +
                "==================================================");
            if(addedProps.size()>0) {
                StringBuffer buff = new StringBuffer();
                for(Map.Entry mapEntry : addedProps.entrySet()) {
                    String key = (String)mapEntry.getKey();
                    String value = (String)mapEntry.getValue();
                    buff.append('\n');
                    buff.append("    ").append(key).append('=').append(value);
                }
                if(logger.isLoggable(Level.CONFIG)) {
                    logger.config(
                        "Added System Properties {" +
                        buff.toString() + "\n" + "}");
                }
            }
        }
    }

    /**
     * Creates a finder for all groups with no locators when main has not made one. A construction
     * failure is printed and null is returned.
     */
    public static synchronized ServiceFinder getServiceFinder() {
        if(finder == null) {
            String[] groups = DiscoveryGroupManagement.ALL_GROUPS;
            try {
                finder = new ServiceFinder(groups, null);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        return(finder);
    }

    /**
     * Loads configuration with no arguments on first use, matching main's fallback when no file is
     * named.
     */
    public static synchronized SystemConfig getSystemConfig()
                                             throws ConfigurationException {
        if(sysConfig == null) {
            sysConfig = SystemConfig.getInstance(new String[0]);
        }
        return(sysConfig);
    }

    /**
     * The last non-"!!" line read by the interactive loop, replayed when "!!" is typed.
     */
    private static String previous = "";
    public static final String COM_GS_JINI_LUS_GROUPS = "com.gs.jini_lus.groups";
    private static Logger logger;

    public static void main(String[] args) {
        // The logger must exist before initSettings and loadOptionHandlers use it. A leading
        // .config or .xml argument names the configuration, and an immediately following .xml
        // argument names an override file; both are removed from the command arguments. For
        // example, "a.config b.xml list" leaves just "list".
        ensureSecurityManager();
        if(logger == null) {
            LogConfigLoader.getInstance();
            logger = Logger.getLogger(COMPONENT);
        }
        LinkedList<String> commandArgs = new LinkedList<String>();
        try {

            for(int i=0; i<args.length; i++) {
                commandArgs.add(args[i]);
            }


            if(args.length >= 1) {
                boolean createConfig = false;
                if(args[0].endsWith(".config") ||
                                            args[0].endsWith(".xml")) {
                    createConfig = true;
                    commandArgs.removeFirst();
                    if(args.length > 1) {
                        if(args[1].endsWith(".xml")) {
                            overrideFile = args[1];
                            commandArgs.removeFirst();
                        }
                    }
                }

                if(createConfig) {
                    if(overrideFile != null) {
                        sysConfig =
                            SystemConfig.getInstance(new String[]{args[0],
                                                                    overrideFile});
                    } else {
                        sysConfig = SystemConfig.getInstance(new String[] {args[0]});
                    }
                }
            }
            // A homeDir=path argument is removed from the command and applied after initSettings
            // through DirHandler.changeDir. This local variable shadows the static field, which is
            // set only if the change succeeds.
            String homeDir = null;
            for (int i=0; i<args.length; i++) {
                if (args[i].startsWith("homeDir")) {
                    String[] values = args[i].split("=");
                    homeDir = values[1].trim();
                    commandArgs.remove(args[i]);
                }
            }
            args = commandArgs.toArray(new String[commandArgs.size()]);
            commandArgLine = args;
            if(sysConfig == null) {
                sysConfig = SystemConfig.getInstance(new String[0]);
            }
            Configuration config = sysConfig.getConfiguration();
            // Groups come from configuration and default to ALL_GROUPS. The lookup groups property
            // is set from them only when it is not already a system property, joined with commas:
            // {"a","b"} gives "a,b", while ALL_GROUPS, being null, gives an empty string.
            String[] groups = DiscoveryGroupManagement.ALL_GROUPS;
            try {
                groups = (String[])config.getEntry("com.mileren.admin",
                                                   GROUPS,
                                                   String[].class,
                                                   DiscoveryGroupManagement.ALL_GROUPS);
            } catch(ConfigurationException e) {
                logger.log(Level.INFO, "Groups Not Set.  Defaulting to ALL_GROUPS.");
            }
            if(!System.getProperties().containsKey(COM_GS_JINI_LUS_GROUPS)) {
                StringBuffer groupBuffer = new StringBuffer();
                if(groups != null) {
                    for(int i = 0; i<groups.length; i++) {
                        String group = groups[i];
                        if(i>0) {
                            groupBuffer.append(',');
                        }
                        groupBuffer.append(group);
                    }
                }
                System.setProperty(COM_GS_JINI_LUS_GROUPS, groupBuffer.toString());
            }
            // The configuration default is null, so without a locators entry the array becomes
            // null despite its empty starting value.
            LookupLocator[] locators = new LookupLocator[0];
            try {
                locators = (LookupLocator[])config.getEntry("com.mileren.admin",
                                                            LOCATORS,
                                                            LookupLocator[].class,
                                                            null);
            } catch(ConfigurationException e) {
                logger.log(Level.INFO, "Locators Not Set");
            }
            // No command arguments means interactive mode. This must come before initSettings,
            // which decides from commandLine whether to log the banner.
            if(args.length == 0) {
                commandLine = false;
            }
            initSettings(groups, locators);
            if (homeDir != null) {
                if (DirHandler.changeDir(homeDir, false)) {
                    GS.homeDir = currentDir.getCanonicalPath();
                }
            }
            // The finder and provision notifier are built after settings exist and before handlers
            // load. The local host address must be known before createWebster binds the startup
            // HTTP server quietly with port 0 and the default roots.
            finder = new ServiceFinder(groups, locators);
            provisionNotifier =
                      new ServiceProvisionNotification(
                      sysConfig.getConfiguration());
            InetAddress inetAddress = InetAddress.getLocalHost();
            hostName = inetAddress.getHostName();
            hostAddress = inetAddress.getHostAddress();
            HttpHandler.createWebster(0, null, true);
            loadOptionHandlers(sysConfig.getConfiguration());
        } catch(Exception e) {
            e.printStackTrace();
            System.exit(1);
        }
        if(args.length == 0) {
            manageInteraction();
        } else {
            OptionHandler handler;
            if(validCommand(args[0])) {
                handler = getOptionHandler(args[0]);
                if(handler != null) {
                    BufferedReader br =
                        new BufferedReader(new InputStreamReader(System.in));
                    // The remaining arguments are rejoined with spaces, so the handler sees the
                    // same line it would get interactively, with the command as its first token;
                    // args {"destroy","all"} become "destroy all".
                    String response = handler.process(Formatter.fromArray(args,
                                                                          " "),
                                                                          br);
                    if(response.length()>0) {
                        System.out.println(response);
                    }
                }
            } else {
                printUsage();
            }
            // One-shot mode exits without the farewell line after its single command.
            onExit(false);
        }
    }

    /**
     * process receives the full input line with the command as first token, plus a reader that
     * handlers replace with one on standard input when it is null. It returns text for the caller
     * to print, or "" when the handler printed its own output.
     */
    public static interface OptionHandler {
        String process(final String input, final BufferedReader br);

        String getUsage();
    }
}
