/*
 * Creates a space inside a running container from the command line. main checks that a container
 * name and a space name are given, parses the options into a map and hands it to execute. execute
 * prints a summary of the chosen options, finds the container through a URL built from the same
 * map, fills a JSpaceAttributes from the options and asks the container to create the space. Any
 * exception after the summary is printed becomes a CommandException carrying the full stack trace
 * text, which main logs.
 */
package com.torvelio.cli;

import com.torvelio.core.Constants;
import com.torvelio.core.IJSpaceContainer;
import com.torvelio.core.JSpaceAttributes;
import com.torvelio.core.client.SpaceFinder;
import com.torvelio.kernel.PlatformVersion;
import com.torvelio.kernel.ResourceLoader;
import com.torvelio.support.OptionParser;
import com.torvelio.support.SpaceUrlBuilder;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Creates a space in an existing container, optionally with a schema,
 * custom properties, a cluster configuration, a port or persistency options.
 * The space is marked to be loaded on container startup.
 */
public class CreateSpace implements ICommand {
    /**
     * Positional container and space names set by the two-argument constructor; they stay null
     * when the no-argument constructor is used, which main does only to print usage.
     */
    private String containerName;

    private String spaceName;
    /**
     * Rebuilt on each execute run and then passed to the container; it holds the schema, cluster
     * URL, port, custom properties and persistency settings.
     */
    private JSpaceAttributes spaceAttributes;

    private static Logger logger = Logger.getLogger("com.mileren.admin");

    /**
     * Option names as given to OptionParser and looked up as keys of the parsed map; port, schema
     * and properties are full words while the rest are single letters.
     */
    private static final String HELP_OPTION = "h";
    private static final String PERSISTENCY_OPTION = "p";
    private static final String CLUSTER_OPTION = "c";
    private static final String MISC_OPTION = "m";
    private static final String PORT_OPTION = "port";
    private static final String SCHEMA_OPTION = "schema";
    private static final String PROPERTIES_OPTION = "properties";

    public CreateSpace() {
    }

    public CreateSpace(String containerName, String spaceName) {
        this.containerName = containerName;
        this.spaceName = spaceName;
    }

    public void usage(PrintWriter w) {
        System.out.println("\n*****************************************************\n");
        System.out.println("Usage: createSpace [container name] [space name] <options>");
        System.out.println("options:");
        System.out.println("           -h    prints help");
        System.out.println("           -schema\t    create space using the schema template");
        System.out.println("           -properties    properties file name " +
                           "used to overwrite default configuration " +
                           "properties. ");
        System.out.println("           -c    create cluster space " +
                           "[URL to cluster configuration file]");
        System.out.println("           -l    lookup service hostname");
        System.out.println("           -r    RMI registry hostname");
        System.out.println("           -g    lookup groups");
        System.out.println("           -port container binding the space on this port");
        System.out.println("           -p    persistency options [SA-class] " +
                           "SA-url");

        System.out.println("\n* Usage example with creating Persistent space: \n" +
                           "createSpace [container name] [space name] -p " +
                           "com.torvelio.sadapter.GenericJDBC.JDBCStorageAdapter " +
                           "c:/MileRen" + PlatformVersion.V_NUM +
                           "/GenericJDBCProperties/CloudscapeProperties"
                           +
                           "\n\n* Usage example with LookupService: \n" +
                           "createSpace [container name] [space name] -l lookuphost -g group1 group2"
                           +
                           "\n\n* Usage example with RMIRegistry: \n" +
                           "createSpace [container name] [space name] -r rmiRegistryHost ");
        System.out.println("\n* Usage example creating clustered space: \n" +
                           "createSpace [container name] [space name] -c " +
                           "http://webhost:8087/clusterConfigFile.xml");
        System.out.println("\n*****************************************************\n");
    }


    public void execute(Map map, PrintWriter w) throws CommandException {

        StringBuffer sb = new StringBuffer();

        String portString = null;
        String clusterConfigURL = null;
        String schemaName = null;
        String propertiesFileName = null;
        String saClass = null;
        String saURL = null;

        // Help wins over every other option: nothing is looked up or created when -h is present.
        if (map.containsKey(HELP_OPTION)) {
            usage(w);
            return;
        }

        // The summary is gathered first and printed before any remote call, so it appears even
        // when the container lookup later fails.
        sb.append("\nSpace Name: " + spaceName);
        sb.append("\nContainer: " + containerName);

        if (map.containsKey(SCHEMA_OPTION)) {
            schemaName = (String) map.get(SCHEMA_OPTION);
            sb.append("\nSchema: true");
            sb.append("\nSchema name: " + schemaName);
        }

        if (map.containsKey(PROPERTIES_OPTION)) {
            propertiesFileName = ( String)map.get(PROPERTIES_OPTION);
            sb.append("\nCustom Properties: true");
            sb.append("\nCustom Properties file name: " + propertiesFileName);
        }


        if (map.containsKey(CLUSTER_OPTION)) {
            clusterConfigURL = (String) map.get(CLUSTER_OPTION);
            sb.append("\nCluster: true");
            sb.append("\nCluster configuration file: " + clusterConfigURL);
        }

        if (map.containsKey(PORT_OPTION)) {
            portString = (String) map.get(PORT_OPTION);

            sb.append("\nPort: " + portString);
        }

        if (map.containsKey(PERSISTENCY_OPTION)) {
            // Expects the adapter class and URL separated by a space. With "-p a.b.Adapter
            // jdbcUrl" the two tokens give that class and URL. With a single token such as "-p
            // propsFile" the second nextToken throws, so the default storage adapter class is used
            // and the whole value becomes the URL.
            StringTokenizer st = new StringTokenizer(
                (String) map.get(PERSISTENCY_OPTION), " ");

            try {
                saClass = st.nextToken();
                saURL = st.nextToken();
            } catch (NoSuchElementException e) {
                saClass = Constants.StorageAdapter.DEFAULT_STORAGE_ADAPTER_CLASS;
                saURL = (String) map.get(PERSISTENCY_OPTION);
            }

            sb.append("\nSA class:" + saClass);
            sb.append("\nSA URL:" + saURL);
        }

        sb.append("\n");

        System.out.println(sb.toString());

        /*
         * find the container using the url built from the command line options
         */
        try {

            // The container URL is built from the same option map, so the lookup, RMI and group
            // options decide where the container is searched.
            String spaceURL = SpaceUrlBuilder.buildUrl(containerName, map);

            IJSpaceContainer container = ( IJSpaceContainer) SpaceFinder.find(spaceURL);

            // A missing container ends the JVM with status -1 instead of throwing, so the
            // CommandException path is not taken.
            if (container == null) {
                System.out.println(containerName + " container could not be found.");
                System.exit(-1);
            }

            Properties customProperties = null;
            // Custom properties are loaded only when -properties was given, and the file name is
            // also stored in them under the key "properties". If loading returns null, the
            // attributes later get null custom properties.
            if (propertiesFileName != null) {
                customProperties = ResourceLoader.findCustomPropertiesObj(propertiesFileName);
                if (customProperties != null) {
                    customProperties.setProperty("properties", propertiesFileName);
                }
            }

            if (schemaName == null) {
                schemaName = "default";
                System.out.println("Since schema name was not passed, " +
                                   "the 'default' schema will be used.");
            }

            // Port 0 is passed when -port is absent. A non-numeric port makes parseInt throw
            // NumberFormatException, which ends up as a CommandException.
            spaceAttributes = new JSpaceAttributes(schemaName,
                                                      clusterConfigURL,
                                                      portString == null ? 0 :
                                                          Integer.parseInt(portString));

            if (propertiesFileName != null && customProperties != null) {
                customProperties.setProperty("properties", propertiesFileName);
            }
            spaceAttributes.setCustomProperties(customProperties);

            // Persistency is switched on only when both adapter values are set, which happens
            // exactly when -p was given.
            if (saClass != null && saURL != null) {
                spaceAttributes.setStorageAdapterClass(saClass);
                spaceAttributes.setStorageAdapterURL(saURL);
                spaceAttributes.setPersistent(true);
            }

            // The space is always marked to be loaded again when the container starts.
            spaceAttributes.setLoadOnStartup(true);

            // Clustering follows solely from whether -c supplied a configuration URL.
            if (clusterConfigURL != null) {
                spaceAttributes.setClustered(true);
            } else {
                spaceAttributes.setClustered(false);
            }

            System.out.println("Start to create a space...");
            container.createSpace(spaceName, spaceAttributes);
            System.out.println(" Space was created.");

        } catch (Exception e) {
            // Every exception from the lookup and creation steps, runtime ones included, is
            // wrapped with its printed stack trace as the message.
            throw new CommandException(stackTraceToWriter(e).toString());
        }
    }

    /**
     * Prints the stack trace into an in-memory writer; the flush makes sure all text has reached
     * the StringWriter before it is returned.
     */
    private static StringWriter stackTraceToWriter(Exception e) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        pw.flush();
        return sw;
    }

    /**
     * @param args command line options
     */
    public static void main(String[] args) {
        // The comma-separated list names every option the parser accepts. execute does not read l,
        // g, r, d or m itself; they reach SpaceUrlBuilder through the parsed map.
        OptionParser options = new OptionParser(
            HELP_OPTION + "," +
            "l," +
            "g," +
            "r," +
            PERSISTENCY_OPTION + "," +
            CLUSTER_OPTION + "," +
            PORT_OPTION + "," +
            "d," +
            MISC_OPTION + "," +
            SCHEMA_OPTION + "," +
            PROPERTIES_OPTION);

        try {
            // At least two arguments are needed because args[0] and args[1] are taken as the
            // container and space names. With fewer, usage is printed and the process exits with
            // status 1.
            if (args.length < 2) {
                new CreateSpace().usage(new PrintWriter(System.out));
                System.exit(1);
            }

            else {
                CreateSpace createSpace = new CreateSpace(args[0], args[1]);
                createSpace.execute(options.parse(args),
                                    new PrintWriter(System.out));
            }
        } catch (CommandException e) {
            // The failure is logged at SEVERE and main then returns normally.
            logger.log(Level.SEVERE,e.toString(), e);
        }
    }

}
