/*
 * Removes an existing space from a running container from the command line. main requires a
 * container name and a space name, parses the help, lookup, RMI and group options into a map and
 * passes it to execute. execute builds a container URL from that map, finds the container and
 * calls destroySpace with the space name. Errors during lookup or destruction become a
 * CommandException holding the stack trace text, which main logs at SEVERE.
 */
package com.torvelio.cli;

import com.torvelio.core.IJSpaceContainer;
import com.torvelio.core.client.SpaceFinder;
import com.torvelio.support.OptionParser;
import com.torvelio.support.SpaceUrlBuilder;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This command destroys a space that was already created in the container.
 */
public class DestroySpace implements ICommand {

    /**
     * Set by the two-argument constructor from args[0] and args[1]; they stay null when the
     * no-argument constructor is used only to print usage.
     */
    private String containerName;
    private String spaceName;

    private static Logger logger = Logger.getLogger("com.mileren.admin");

    /**
     * Option names handed to OptionParser. r, l and g are not read in this class but shape the URL
     * that SpaceUrlBuilder builds from the map.
     */
    private static final String HELP_OPTION = "h";
    private static final String RMI_OPTION = "r";
    private static final String LOOKUP_OPTION = "l";
    private static final String GROUPS_OPTION = "g";

    public DestroySpace() {
    }

    public DestroySpace(String containerName, String spaceName) {
        this.containerName = containerName;
        this.spaceName = spaceName;
    }

    public void usage(PrintWriter w) {
        System.out.println("\n*****************************************************\n");
        System.out.println("Usage: com.torvelio.cli.DestroySpace " +
                           "[container name] [space name]");
        System.out.println(" options:");
        System.out.println(" -h    prints help");
        System.out.println(" -l    lookup service hostname");
        System.out.println(" -r    RMI registry hostname");
        System.out.println(" -g    lookup groups");

        System.out.println(" Usage example with Lookup: " +
                           "com.torvelio.cli.DestroySpace [container name] " +
                           "[space name] -l lookuphost " +
                           "-g group1 group2" + " or \n" +
                           "Usage example with RMI registry: " +
                           "com.torvelio.cli.DestroySpace [container name] " +
                           "[space name] -r rmiRegistryHost ");
        System.out.println("\n*****************************************************\n");
    }

    public void execute(Map map, PrintWriter w) throws CommandException {
        // With -h the command only prints usage and contacts no container.
        if (map.containsKey(HELP_OPTION)) {
            usage(w);
            return;
        }

        try {
            // The URL is derived from the container name plus the lookup options in the map.
            String spaceURL = SpaceUrlBuilder.buildUrl(containerName, map);

            IJSpaceContainer container = ( IJSpaceContainer) SpaceFinder.find(spaceURL);

            // A missing container ends the JVM with status -1 instead of raising CommandException.
            if (container == null) {
                System.out.println(containerName + " container is not found.");
                System.exit(-1);
            }

            System.out.println("Started to destroy <" + spaceName +
                               "> space in <" + containerName +
                               "> container...");
            container.destroySpace(spaceName);
            System.out.println("The <" + spaceName +
                               "> space destroyed successfully.");

        } catch (Exception e) {
            // All exceptions, including a failure inside destroySpace, are wrapped with the
            // printed stack trace as the message.
            throw new CommandException(stackTraceToWriter(e).toString());
        }
    }

    /**
     * Renders the stack trace into a string buffer; flushing pushes all text into the StringWriter
     * before it is returned.
     */
    private static StringWriter stackTraceToWriter(Exception e) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        pw.flush();

        return sw;
    }

    public static void main(String[] args) {
        OptionParser options = new OptionParser(
            HELP_OPTION + "," +
            LOOKUP_OPTION + "," +
            GROUPS_OPTION + "," +
            RMI_OPTION);

        try {
            // Fewer than two arguments print usage and exit with status 1, since both names are
            // positional.
            if (args.length < 2) {
                new DestroySpace().usage(new PrintWriter(System.out));
                System.exit(1);
            }

            else {
                DestroySpace destroySpace = new DestroySpace(args[0], args[1]);
                destroySpace.execute(options.parse(args),
                                     new PrintWriter(System.out));
            }
        } catch (CommandException e) {
            // The error is logged and main then returns normally.
            logger.log(Level.SEVERE,e.toString(), e);
        }
    }

}
