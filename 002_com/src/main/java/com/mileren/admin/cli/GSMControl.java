package com.mileren.admin.cli;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.StringTokenizer;

import net.jini.core.lookup.ServiceItem;

/**
 * Commands sent to the grid manager (GSM): deploy, redeploy and undeploy of an operational
 * string, and checks of the HTTP addresses handed to remote services. The grid manager is not
 * part of this program: the commands look for one and say when none is discovered.
 */
public class GSMControl {

    private GSMControl() {
    }

    /**
     * Whether the HTTP address answers (a HEAD request gets a 2xx code).
     */
    public static boolean checkHttpURL(URL url) {
        try {
            // A URL of another scheme opens a non-HTTP connection; the cast then throws
            // ClassCastException, which is caught below as false.
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("HEAD");
            // Five-second limits on connecting and on reading keep an unresponsive server from
            // holding up the shell for long.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            int code = connection.getResponseCode();
            connection.disconnect();
            // Only a 2xx code counts, so 404 or 500 gives false.
            return code >= 200 && code < 300;
        } catch (IOException e) {
            return false;
        } catch (ClassCastException e) {
            return false;
        }
    }

    /**
     * Prints a warning and returns true when the file is an HTTP address that cannot be read,
     * so a remote service could not load it either.
     */
    public static boolean httpdWarning(String file) {
        if (!file.startsWith("http://"))
            return false;
        URL url;
        try {
            url = new URL(file);
        } catch (IOException e) {
            System.out.println("Bad URL [" + file + "] : " + e.getMessage());
            return true;
        }
        if (checkHttpURL(url))
            return false;
        System.out.println("Warning: cannot read [" + file + "], check that its HTTP server is " +
                "running (see the http command)");
        return true;
    }

    /**
     * Common part of the three commands: the operational string argument, its HTTP check and
     * the grid manager lookup.
     */
    abstract static class GSMHandler implements GS.OptionHandler {
        abstract String action();

        public String process(String input, BufferedReader br) {
            StringTokenizer tok = new StringTokenizer(input);
            // The first word is the command itself and the opstring is the second; any further
            // words are ignored.
            tok.nextToken(); // command word
            if (!tok.hasMoreTokens())
                return getUsage();
            String opString = tok.nextToken();
            if (httpdWarning(opString))
                return "Unable to complete command\n";
            // No machine or attribute filter is passed. The lookup may block until discovery finds
            // a lookup service or its timeout passes.
            ServiceItem[] items = GS.finder.findGSMs(null, null);
            if (items.length == 0)
                return "No GSM instances discovered, cannot " + action() + " [" + opString + "]\n";
            return "Cannot " + action() + " [" + opString + "]: the discovered GSM is not " +
                    "supported by this shell\n";
        }

        public String getUsage() {
            return "usage: " + action() + " opstring\n";
        }
    }

    public static class DeployHandler extends GSMHandler {
        String action() {
            return "deploy";
        }
    }

    public static class RedeployHandler extends GSMHandler {
        String action() {
            return "redeploy";
        }
    }

    public static class UndeployHandler extends GSMHandler {
        String action() {
            return "undeploy";
        }
    }
}
