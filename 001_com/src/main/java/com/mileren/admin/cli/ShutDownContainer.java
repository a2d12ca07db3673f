/*
 * Shuts down a space container named by the required url option. The URL is parsed, the container
 * is located through the finder, its name is printed, and then its shutdown is called. Lookup
 * errors, a null result, or a result that is not a container are all reported as a wrong container
 * URL.
 */
package com.mileren.admin.cli;

import com.torvelio.core.IJSpaceContainer;
import com.torvelio.core.client.SpaceURL;
import com.torvelio.core.client.SpaceURLParser;
import com.torvelio.kernel.JSpaceUtilities;

import java.io.BufferedReader;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Shutdown container from the command line
 */
public class ShutDownContainer implements GS.OptionHandler, Constants {
    /**
     * This class has its own logger because it implements the handler interface directly rather
     * than extending the shared space command base.
     */
    private static Logger logger = Logger.getLogger("com.mileren.admin");
    private OptionHandler optionHandler;
    public static final String OPERATION_NAME = "shutdownContainer";

    public ShutDownContainer() {
        String[] accessableOptions = {"h", "help", "url"};
        optionHandler = new OptionHandler(Formatter.fromArray(accessableOptions));
    }

    public String getUsage() {
        StringBuffer usage = new StringBuffer();
        usage.append("\n*****************************************************\n");
        usage.append("Usage: space shutdownContainer [options]\n");
        usage.append("options:\n");
        usage.append("\t-h/-help    prints help\n");
        usage.append("\t-url    space url, mandatory option\n");
        usage.append("\n*****************************************************\n\n");
        return usage.toString();
    }

    public String process(String line, BufferedReader reader) {
        try {
            Map options = optionHandler.getOptions(line);
            if (options.containsKey("h") || options.containsKey("help"))
                return getUsage();
            String url = (String) options.get("url");
            // A missing or blank url prints a notice and returns the usage text instead of
            // proceeding.
            if (JSpaceUtilities.isEmpty(url, true)) {
                CLIUtilities.printMissingParameterMessage("url");
                return getUsage();
            }
            SpaceURL spaceURL = SpaceURLParser.parseURL(url);
            Object space = null;
            IJSpaceContainer container = null;
            try {
                space = CLIFinder.find(spaceURL, -1);
                // The cast sits inside the try, so a found object that is not a container throws
                // ClassCastException and is reported the same way as a failed lookup.
                container = (IJSpaceContainer) space;
            } catch (Exception e) {
                CLIUtilities.printWrongContainerURLMessage(url);
                return "";
            }
            // A null result passes the cast above, so it is checked here separately.
            if (space == null) {
                CLIUtilities.printWrongContainerURLMessage(url);
                return "";
            }
            String name = container.getName();
            System.out.println("Started to shutdown <" + name + "> container...");
            container.shutdown();
            System.out.println("The <" + name + "> container has been shutdown successfully.");
        } catch (IllegalArgumentException e) {
            if (e.getMessage() != null)
                System.out.println(e.getMessage());
            else
                System.out.println(e.toString());

            System.out.println(getUsage());
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.toString(), e);
        }
        // Every path except help and a missing url returns an empty string; results go to standard
        // output instead.
        return "";
    }
}
