/*
 * Implements the CLI "create" command. process reads the options into locals, checks that -url and
 * -name are present, and prints a summary of the chosen schema, properties, cluster and
 * persistence settings. It then looks up a container by the -url value, builds a JSpaceAttributes
 * from those settings and asks the container to create the space named by -name. Missing mandatory
 * options return the usage text, lookup failures print a message and return an empty string, and
 * other failures are printed or logged.
 */
package com.mileren.admin.cli;

import com.torvelio.core.IJSpaceContainer;
import com.torvelio.core.JSpaceAttributes;
import com.torvelio.core.client.SpaceURL;
import com.torvelio.core.client.SpaceURLParser;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.kernel.ResourceLoader;

import java.io.BufferedReader;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Create space in the container.
 */
public class CreateSpace implements GS.OptionHandler, Constants {

    /**
     * Holds the attributes built by the latest process call; a fresh object is created on each
     * run.
     */
    private JSpaceAttributes m_spaceAttributes;

    private static Logger _logger = Logger.getLogger("com.mileren.admin.cli");

    private OptionHandler validOptions;
    public final static String OPERATION_NAME = "create";

    public CreateSpace() {
        // "p"/"persistent" and "c"/"cluster" are short and long forms of the same options.
        String[] validOptionsArray = {"h", "help", "url", "name",
                "p", "persistent", "c", "cluster", "schema", "properties"
        };

        validOptions = new OptionHandler(Formatter.fromArray(validOptionsArray));
    }


    /**
     * Prints the usage message.
     *
     * @return The usage message.
     */
    public String getUsage() {
        StringBuffer strBuffer = new StringBuffer();

        strBuffer.append("\n*****************************************************\n\n");

        strBuffer.append("Usage: space create [options]\n");
        strBuffer.append("options:\n");
        strBuffer.append("\t-h/-help    prints help\n");
        strBuffer.append("\t-url    container url, mandatory option\n");
        strBuffer.append("\t-name  space name, mandatory option\n");
        strBuffer.append("\t-schema    create space using the schema template\n");
        strBuffer.append("\t-properties    properties file name used to overwrite default configuration properties.\n");
        strBuffer.append("\t-c/-cluster    create cluster space [URL to cluster configuration file]\n");
        strBuffer.append("\t-p/-persistent    persistency options [SA-class] SA-url\n");

        strBuffer.append("\n*****************************************************\n");

        return (strBuffer.toString());
    }

    /**
     * Creates space in the container.
     *
     * @param input
     * @param br
     */
    public String process(String input, BufferedReader br) {
        StringBuffer msg = new StringBuffer();
        String clusterConfigURL = null;
        String schemaName = null;
        String customProperties = null;
        String saClass = null;
        String saUrl = null;
        String spaceName = null;

        try {
            Map<String, String> args = validOptions.getOptions(input);
            if ((args.containsKey("h")) || (args.containsKey("help")))
                return getUsage();

            // Only the presence of -url and -name is checked here; an empty -url value is caught
            // later, after the summary has been printed.
            if (!args.containsKey("url")) {
                CLIUtilities.printMissingParameterMessage("url");
                return getUsage();
            }

            if (!args.containsKey("name")) {
                CLIUtilities.printMissingParameterMessage("name");
                return getUsage();
            }

            if (args.containsKey("schema")) {
                schemaName = args.get("schema");
                msg.append("\nSchema: true");
                msg.append("\nSchema name: " + schemaName);
            }

            if (args.containsKey("properties")) {
                customProperties = args.get("properties");
                msg.append("\nCustom Properties: true");
                msg.append("\nCustom Properties file name: " + customProperties);
            }

            if (args.containsKey("c") || args.containsKey("cluster")) {
                // -c takes precedence over -cluster. For example, "-cluster cfg.xml" gives null
                // for "c", so the -cluster value is used.
                clusterConfigURL = args.get("c");
                if (clusterConfigURL == null)
                    clusterConfigURL = args.get("cluster");
                msg.append("\nCluster: true");
                msg.append("\nCluster configuration file: " + clusterConfigURL);
            }

            if (args.containsKey("p") || args.containsKey("persistent")) {
                // -p wins unless its value is empty as judged by JSpaceUtilities.isEmpty with
                // true, in which case the -persistent value is used.
                String persistent = JSpaceUtilities.isEmpty(args.get("p"), true) ? args.get("persistent") : args.get("p");

                // The value is split on spaces. "MyAdapter dbUrl" gives class MyAdapter and URL
                // dbUrl. A single token such as "dbUrl" makes the second nextToken throw, so the
                // default adapter class is used with the whole value as the URL. Tokens after the
                // second are ignored.
                StringTokenizer st = new StringTokenizer(persistent, " ");
                try {
                    saClass = st.nextToken();
                    saUrl = st.nextToken();
                }
                catch (NoSuchElementException ex) {
                    saClass = com.torvelio.core.Constants.StorageAdapter.DEFAULT_STORAGE_ADAPTER_CLASS;
                    saUrl = persistent;
                }
                msg.append("\nSA class:" + saClass);
                msg.append("\nSA URL:" + saUrl);
            }

            // The summary is printed before the lookup, so it appears even when the container
            // cannot be found.
            msg.append("\n");
            System.out.println(msg.toString());

            String spaceURL = args.get("url");
            // An empty -url value prints a missing-value message and ends with an empty string
            // instead of the usage text.
            if (JSpaceUtilities.isEmpty(spaceURL, true)) {
                CLIUtilities.printMissingValueMessage("url");
                return "";
            }

            SpaceURL finderURL = SpaceURLParser.parseURL(spaceURL);

            spaceName = args.get("name");

            IJSpaceContainer conProxy = null;

            /** lookup for container */
            try {
                // A thrown exception and a null proxy both report a wrong container URL and end
                // the command.
                conProxy = (IJSpaceContainer) CLIFinder.find(finderURL, -1);
            } catch (Exception e) {
                CLIUtilities.printWrongContainerURLMessage(spaceURL);
                return "";
            }

            if (conProxy == null) {
                CLIUtilities.printWrongContainerURLMessage(spaceURL);
                return "";
            }

            Properties custProps = null;
            if (customProperties != null) {
                // The custom properties are loaded from the named resource, and when found, the
                // file name is recorded in them under the "properties" key. A null result leaves
                // no custom properties attached.
                custProps = ResourceLoader.findCustomPropertiesObj(customProperties);
                if (custProps != null)
                    custProps.setProperty("properties", customProperties);
            }

            // Without -schema, the "default" schema is used and the user is told so.
            if (schemaName == null) {
                schemaName = "default";
                System.out.println("Since schema name was not passed, the 'default' schema will be used.");
            }

            m_spaceAttributes = new JSpaceAttributes(schemaName, clusterConfigURL);

            if (custProps != null)
                custProps.setProperty("properties", customProperties);

            /** set persistency */
            if (saClass != null && saUrl != null) {
                m_spaceAttributes.setStorageAdapterClass(saClass);
                m_spaceAttributes.setStorageAdapterURL(saUrl);
                m_spaceAttributes.setPersistent(true);
            }

            m_spaceAttributes.setCustomProperties(custProps);
            // Load-on-startup is always set, and the clustered flag follows whether a cluster
            // configuration file was given.
            m_spaceAttributes.setLoadOnStartup(true);
            m_spaceAttributes.setClustered(clusterConfigURL != null);


            System.out.println("Start to create a space...");
            conProxy.createSpace(spaceName, m_spaceAttributes);
            System.out.println("Space <" + spaceName + "> was created.");

        } catch (IllegalArgumentException e) {
            if (e.getMessage() != null)
                System.out.println(e.getMessage());
            else
                System.out.println(e.toString());

            System.out.println(getUsage());
        } catch (Exception ex) {
            // spaceName is still null here when the failure happened before the -name value was
            // read, for example while parsing the persistence option.
            System.out.println("Failed to create space <" + spaceName + ">");
            _logger.log(Level.SEVERE, ex.toString(), ex);
        }

        return "";
    }
}
